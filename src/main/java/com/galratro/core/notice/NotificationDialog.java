/*
 * A non-focusable DialogFragment pinned to the top of the screen. It shows an HTML text banner
 * over an optional base64 background and closes itself after a set number of minutes or when the
 * close icon is tapped. A tap on the banner can open its link in an ActivityWebTip dialog. The
 * caller configures it before it is attached: show() stores the duration and the size, font and
 * screenshot options from a JSON object, while prepareLoadText, prepareLoadImage and
 * prepareLoadLink store the content. onCreateView and onStart read these values. onDestroy cancels
 * timers and calls InvokeUi.startNextNotification, so notifications appear one after another.
 */
package com.galratro.core.notice;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galratro.core.manager.SdkActivityStackManager;
import com.galratro.core.res.UIManager;
import com.galratro.core.utils.LogUtil;
import com.galratro.core.utils.UiUtil;
import com.zk.chameleon.configReport.ActivityWebTip;

import org.json.JSONObject;

public class NotificationDialog extends DialogFragment {

    private static NotificationDialog notificationTip = null;
    public View rootView;
    public Context mContext;
    /**
     * Created on the thread that constructs the fragment, so the dismiss timer runs on that
     * thread's looper.
     */
    private final Handler mHandler = new Handler();
    /**
     * Minutes before auto-dismiss. It is static, so the value last passed to show() applies to
     * every instance.
     */
    private static int mDuration = 0;
    private static int mRedirectType = 0;
    private TextView textView, tv_horse_two;
    private String text, btnurl, bgurl;
    private FrameLayout viewGroup;
    private static int instance = 0;

    /**
     * Banner width and height in dp, read from JSON. Zero or less in either one means the defaults
     * in onStart apply.
     */
    private int mNotificationDiaX;
    private int mNotificationDiaY;
    private int mFontSize;
    private boolean mIsForbiddenScreenshot;
    private RelativeLayout mFrameLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // FLAG_SECURE keeps this dialog window out of screenshots and screen recordings.
        if (mIsForbiddenScreenshot) {
            WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
            params.flags |= WindowManager.LayoutParams.FLAG_SECURE;
            getDialog().getWindow().setAttributes(params);
        }

        getDialog().getWindow().setGravity(Gravity.TOP);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not focusable: key input stays with the window behind, and Android also lets touches
        // outside the dialog pass through to that window.
        getDialog().getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        getDialog().setCanceledOnTouchOutside(true);
        // This Activity is later cast and used to show the link dialog.
        mContext = getActivity();
        rootView = inflater.inflate(UIManager.getLayout(mContext,
                        "zk_newui_user_notification_tip2"),
                container, false);
        textView = rootView.findViewById(UIManager.getID(mContext, "zk_new_tv_notification_tip"));
        zk_new_iv_notification = rootView.findViewById(UIManager.getID(mContext, "zk_new_iv_notification"));
        zk_new_iv_notification_close = rootView.findViewById(UIManager.getID(mContext, "zk_new_iv_notification_close"));
        mFrameLayout = rootView.findViewById(UIManager.getID(mContext, "zk_new_iv_notification_fl"));

        zk_new_iv_notification_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeFromView();
            }
        });
        if (textView != null) {
            LogUtil.d("===InvokeUi", "textView");
            if (!TextUtils.isEmpty(text)) {
                textView.setText(Html.fromHtml(text));
            }
            // TextView marquee scrolling runs only while the view is selected.
            textView.setSelected(true);
        }
        if (!TextUtils.isEmpty(bgurl)) {
            // bgurl holds base64 image data, which is decoded into the background drawable.
            mFrameLayout.setBackground(UiUtil.base64ToDrawable(bgurl));
        }
        LogUtil.d("===InvokeUi", "onCreateView");
        LogUtil.d("===InvokeUi", "prepareLoadLink");
        mFrameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(url)) {
                    InvokeUi.reportevent(2); //上报点击量
                    if (!TextUtils.isEmpty(url)) {
                        if (url.contains("http") && !url.contains("red_package") && !url.contains("red-packet") && !url.contains("person")) {
                            removeFromView();
                            showWebViewCenter(mContext, url);
                        }
                    }
                }
            }
        });
        autoScroll();
        LogUtil.d("===InvokeUi", "onCreateView");
        // The fragment is pushed each time its view is created, so a recreated view adds another
        // entry.
        SdkActivityStackManager.getInstance().pushDialogFragment(this);
        return rootView;
    }

    private ImageView zk_new_iv_notification;
    private ImageView zk_new_iv_notification_close;

    @Override
    public void onStart() {
        super.onStart();
        // With both sizes set, for example 300 by 50, the banner becomes dp2px(300) by dp2px(50)
        // and the close icon matches its height. Otherwise the banner keeps its layout size and
        // the close icon is 40dp tall. Both branches use a 30dp top margin.
        if (mNotificationDiaX > 0 && mNotificationDiaY > 0) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mFrameLayout.getLayoutParams();
            layoutParams.width = UiUtil.dp2px(getActivity(),mNotificationDiaX);
            layoutParams.height = UiUtil.dp2px(getActivity(),mNotificationDiaY);
            layoutParams.topMargin = UiUtil.dp2px(getActivity(), 30);
            mFrameLayout.setLayoutParams(layoutParams);
            FrameLayout.LayoutParams closeParams = (FrameLayout.LayoutParams) zk_new_iv_notification_close.getLayoutParams();
            closeParams.height = UiUtil.dp2px(getActivity(),mNotificationDiaY);
            closeParams.gravity = Gravity.RIGHT;
            zk_new_iv_notification_close.setLayoutParams(closeParams);
            zk_new_iv_notification_close.requestLayout();
        } else {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mFrameLayout.getLayoutParams();
            layoutParams.topMargin = UiUtil.dp2px(getActivity(), 30);
            mFrameLayout.setLayoutParams(layoutParams);
            FrameLayout.LayoutParams closeParams = (FrameLayout.LayoutParams) zk_new_iv_notification_close.getLayoutParams();
            closeParams.height = UiUtil.dp2px(getActivity(),40);
            closeParams.gravity = Gravity.RIGHT;
            zk_new_iv_notification_close.setLayoutParams(closeParams);
            zk_new_iv_notification_close.requestLayout();
        }

        if (mFontSize > 0) {
            // setTextSize with one argument uses sp units; 0 keeps the layout's size.
            textView.setTextSize(mFontSize);
        }
    }

    /**
     * Sets immersive full-screen flags on the given activity's decor view. On Android P and later
     * it also sets the short-edge cutout mode on the window attributes object.
     */
    protected void hideBottomUIMenu(Activity ac) {
        ac.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE  //保持Activity原状态,顶部布局不会出现跟随隐藏现象
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION  // 隐藏导航栏
                        | View.SYSTEM_UI_FLAG_FULLSCREEN  // 隐藏掉上面状态栏 ，全屏
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);//沉浸式
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) { //刘海屏：内容延伸到短边区域
            WindowManager.LayoutParams lp = ac.getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
    }


    private void removeFromView() {
        LogUtil.d("===InvokeUi", "removeFromView");
        // dismiss() leads on to onDestroy, which starts the next notification.
        dismiss();
    }

    String url;

    public void prepareLoadLink(String link) {
        this.url = link;
    }

    private void autoScroll() {
        mHandler.post(ScrollRunnable);
    }

    private Runnable ScrollRunnable = new Runnable() {

        @Override
        public void run() {
            // Only pending copies of this runnable are removed. Each run posts a new one-shot
            // dismiss, for example 3 minutes giving 180000 ms, and 0 dismisses on the next loop
            // pass.
            mHandler.removeCallbacks(this);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    removeFromView();
                }
            }, mDuration * 60000L);
        }

    };

    /**
     * Stores only the duration and the options in data. optBoolean and optInt give false and 0 for
     * missing keys, which leads onStart to use the default sizes and keep the text size. A null
     * data throws and is caught after mDuration is already set, leaving the other fields
     * unchanged.
     */
    public void show(Context ctx, String text, String bgurl, String btnurl, String realUrl, int duration, JSONObject data) {
        if (ctx == null) {
            return;
        }
        NotificationDialog.mDuration = duration;
        try {
            mIsForbiddenScreenshot = data.optBoolean("is_forbidden_screenshot");
            mNotificationDiaX = data.optInt("horse_bk_length");
            mNotificationDiaY = data.optInt("horse_bk_height");
            mFontSize = data.optInt("horse_word_size");
            LogUtil.d("===notifi","data:mIsForbiddenScreenshot" + mIsForbiddenScreenshot + "mNotificationDiaX" + mNotificationDiaX + "mNotificationDiaY" + mNotificationDiaY + "_mFontSize_" + mFontSize);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showWebViewCenter(Context context, String url) {
        ActivityWebTip activityWebTip = new ActivityWebTip();
        activityWebTip.setContext(context);
        activityWebTip.setUrl(url);
        // The context must be an Activity, because its fragment manager hosts the link dialog.
        activityWebTip.show(((Activity) context).getFragmentManager(), "activityWebTip");
    }

    public void prepareLoadText(String text) {
        this.text = text;
    }

    public void prepareLoadImage(String imagePath, String btnurl) {
        this.btnurl = btnurl;
        this.bgurl = imagePath;
        LogUtil.d("===InvokeUi", "btnurl" + btnurl);
        LogUtil.d("===InvokeUi", "bgurl" + bgurl);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing every pending message keeps the timed dismiss from firing after the fragment is
        // destroyed.
        mHandler.removeCallbacksAndMessages(null);
        LogUtil.d("===NotificationDialog", "onDestroy");
        // Destruction, whether from a timeout, the close icon or a link tap, hands control to the
        // next queued notification.
        InvokeUi.startNextNotification();
    }


}
