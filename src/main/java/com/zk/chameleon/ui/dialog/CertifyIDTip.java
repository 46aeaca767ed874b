/*
 * setBaseInfo is expected before showing, since it supplies the token and the prefilled texts.
 * Submitting checks that both fields are non-empty, disables the button and posts through
 * AccountHttpHelper.post. Results come back on the network thread and are moved to the main looper
 * before any view or toast is touched. The optional dismiss listener is forwarded from onDismiss,
 * whichever way the form closed.
 */
package com.zk.chameleon.ui.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galratro.core.res.UIManager;
import com.zk.chameleon.httpserver.AccountHttpHelper;
import com.zk.chameleon.interfaces.UnionCallBack;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Real-name certification form: the player's name and ID-card number, submitted to the server for
 * the logged-in user. It closes on success or with its close view; a refusal shows the server's
 * message in the form.
 */
public class CertifyIDTip extends BaseDialogFragment {
    private static final String SUBMIT_URL = "https://ares.gamesdk.example/api/v1/user/certify/submit";

    /**
     * Stays null when setBaseInfo is not called before showing. In that case the request map gets
     * a null access_token.
     */
    private String mAccessToken;
    private String mName;
    private String mIdNumber;
    /**
     * Told about every dismissal: through the close view and after a successful submit.
     */
    private DialogInterface.OnDismissListener mDismissCallback;

    /** The user's access token and the name and ID number to prefill (may be empty). */
    public void setBaseInfo(String accessToken, String name, String idNumber) {
        mAccessToken = accessToken;
        mName = name;
        mIdNumber = idNumber;
    }

    /** Called once the form has closed; null for none. */
    public void setDismissCallback(DialogInterface.OnDismissListener dismissCallback) {
        mDismissCallback = dismissCallback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must come before the dialog's content is set, which happens after onCreateView returns.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back presses and outside touches do not close the form. Only the close view or a
        // successful submit does.
        setCancelable(false);
        View view = inflater.inflate(UIManager.getLayout(mContext, "zk_newui_account_certify_layout"), container, false);
        final EditText edtName = view.findViewById(UIManager.getID(mContext, "zk_new_main_edt_certify_name"));
        final EditText edtId = view.findViewById(UIManager.getID(mContext, "zk_new_main_edt_certify_id"));
        final TextView message = view.findViewById(UIManager.getID(mContext, "zk_res2_tv_message"));
        final Button sure = view.findViewById(UIManager.getID(mContext, "zk_res2_btn_certify_sure"));
        ImageView close = view.findViewById(UIManager.getID(mContext, "zk_new_main_iv_certify_tip_close"));
        // A null name or ID number shows as an empty field.
        edtName.setText(mName);
        edtId.setText(mIdNumber);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = edtName.getText().toString().trim();
                String idNumber = edtId.getText().toString().trim();
                // Values are trimmed first, so whitespace-only input counts as empty. No format
                // check is made here.
                if (name.isEmpty() || idNumber.isEmpty()) {
                    message.setText("请输入姓名和身份证号");
                    return;
                }
                // Disabled until the server answers, so repeated taps cannot send duplicate
                // requests. Only a failure enables it again.
                sure.setEnabled(false);
                Map<String, Object> params = new HashMap<>();
                params.put("access_token", mAccessToken);
                params.put("real_name", name);
                params.put("id_card", idNumber);
                // post answers on the network thread, which is why both branches hand their work
                // to a main-looper Handler.
                AccountHttpHelper.post(SUBMIT_URL, params, new UnionCallBack<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject data) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(mContext, "实名认证成功", Toast.LENGTH_LONG).show();
                                dismissAllowingStateLoss();
                            }
                        });
                    }

                    @Override
                    public void onFailure(final String msg) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                // Shows the server's msg, or one of the helper's fixed failure
                                // texts for network, status or parse errors.
                                message.setText(msg);
                                sure.setEnabled(true);
                            }
                        });
                    }
                });
            }
        });
        // Stored for the base class as well as returned.
        rootView = view;
        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The base dismissal runs first, and the listener is told afterwards.
        super.onDismiss(dialog);
        if (mDismissCallback != null) {
            mDismissCallback.onDismiss(dialog);
        }
    }
}
