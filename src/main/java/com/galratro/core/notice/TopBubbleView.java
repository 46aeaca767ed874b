/*
 * Shows a text bubble at the top of an activity as its own window, added through the activity's
 * WindowManager, and removes it after three seconds. show(Context, JSONObject) only stores the
 * screenshot flag. show() then sets FLAG_SECURE on the activity when asked, adds the window and
 * schedules a hide message. Handling that message removes the window, clears FLAG_SECURE and tells
 * InvokeUi to start the next notification, so bubbles follow one after another. The context must
 * be an Activity, since the constructor and the hide path cast it.
 */
package com.galratro.core.notice;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galratro.core.manager.SdkActivityStackManager;
import com.galratro.core.res.UIManager;
import com.galratro.core.utils.LogUtil;
import com.galratro.core.utils.UiUtil;

import org.json.JSONObject;

public class TopBubbleView extends FrameLayout {

    /**
     * The only message type the handler acts on; any other message is consumed and ignored.
     */
    private static final int HANDLER_TYPE_HIDE_LOGO = 110;
    private TextView copyTv;
    private TextView usernameTv;
    private TopLoadingListener mTopLoadingListener;
    private WindowManager mWindowManager;
    private WindowManager.LayoutParams mWmParams;
    private View loadingView;
    private int mScreenWidth = 0;
    private int mScreenHeight = 0;
    private String mTipMessage;
    private boolean isShow = false;
    private boolean mIsForbiddenScreenshot;//禁用截图

    /**
     * Bound to the looper of the thread that builds the view, so the teardown below runs there.
     */
    private final Handler mTimerHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == HANDLER_TYPE_HIDE_LOGO) {
                // The window is removed before the next notification is started.
                handlerHideView();
                removeLoadingView();
                InvokeUi.startNextNotification();
                // Undoes the addFlags in show() on the activity's window.
                if (mIsForbiddenScreenshot) {
                    WindowManager.LayoutParams layoutParams = ((Activity) getContext()).getWindow().getAttributes();
                    ((Activity) getContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
                }
            }
            return true;
        }
    });

    private void handlerHideView() {
        isShow = false;
        // Only API 24 and below also set the view GONE, which show() reverts.
        if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.N) {
            setVisibility(GONE);
        }
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
        destroy();
    }

    public void setTopLoadingListener(TopLoadingListener mTopLoadingListener) {
        this.mTopLoadingListener = mTopLoadingListener;
    }

    public TopBubbleView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        mWindowManager = ((Activity) context)
                .getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        mWindowManager.getDefaultDisplay().getMetrics(dm);
        mScreenWidth = dm.widthPixels;
        mScreenHeight = dm.heightPixels;
        mWmParams = new WindowManager.LayoutParams();
        // Not focusable keeps key input with the activity. With TOP gravity, y sets the gap below
        // the top edge, here 20 dp.
        mWmParams.type = WindowManager.LayoutParams.LAST_APPLICATION_WINDOW;
        mWmParams.format = PixelFormat.RGBA_8888;
        mWmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        mWmParams.gravity = Gravity.TOP;
        mScreenWidth = mWindowManager.getDefaultDisplay().getWidth();
        mScreenHeight = mWindowManager.getDefaultDisplay().getHeight();
        mWmParams.y = UiUtil.dp2px(context, 20);
        mWmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mWmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mWmParams.windowAnimations = UIManager.getStyle(context, "zk_newui_popwindowAnimStyle");
        loadingView = View.inflate(context, UIManager.getLayout(context, "zk_newui_bubble_view"), null);
        addView(loadingView);
        usernameTv = loadingView.findViewById(UIManager.getID(context, "zk_userid_tv"));
        copyTv = loadingView.findViewById(UIManager.getID(context, "zk_copy_tv"));
        if (copyTv != null) {
            copyTv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mTopLoadingListener != null) {
                        mTopLoadingListener.onLoginOutClick();
                    }
                }
            });
        }
        // Measured with UNSPECIFIED specs so the layout's natural size is known before the
        // WRAP_CONTENT window is added.
        loadingView.measure(View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                .makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED));
    }

    private void removeLoadingView() {
        // removeViewImmediate throws when the view is not attached. The catch lets repeat calls
        // pass silently, as the hide path removes the view twice. When it throws, pending messages
        // are not cleared here.
        try {
            mWindowManager.removeViewImmediate(this);
            mTimerHandler.removeCallbacksAndMessages(null);
        } catch (Exception e) {
        }
    }

    public boolean isShow() {
        return isShow;
    }

    /**
     * A null delay hides on the handler's next turn; otherwise the hide runs after that many
     * milliseconds. Each call queues another message.
     */
    public void hide(Long delay) {
        Message msg = mTimerHandler.obtainMessage();
        msg.what = TopBubbleView.HANDLER_TYPE_HIDE_LOGO;
        if (delay == null) {
            mTimerHandler.sendMessage(msg);
        } else {
            mTimerHandler.sendMessageDelayed(msg, delay);
        }
    }

    public void hide() {
        hide(null);
    }

    /**
     * Must run before show() for the flag to take effect. A null data throws inside the try, and
     * the flag keeps its previous value.
     */
    public void show(Context context, JSONObject data) {
        if (context == null) return;
        try {
            mIsForbiddenScreenshot = data.optBoolean("is_forbidden_screenshot");
            LogUtil.d("===notifi", "data:" + "mIsForbiddenScreenshot" + mIsForbiddenScreenshot);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void show() {
        try {
            // isShow is set before addView; if adding fails (for example, when already added) the
            // catch hides at once, which resets it, clears FLAG_SECURE and starts the next one.
            isShow = true;
            if (mIsForbiddenScreenshot) {
                ((Activity) getContext()).getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
            }

            mWindowManager.addView(this, mWmParams);
            // Restores visibility after a GONE set by an earlier hide on older APIs.
            if (getVisibility() != VISIBLE) {
                setVisibility(VISIBLE);
            }
            loadingView.setVisibility(VISIBLE);
            SdkActivityStackManager.getInstance().pushFrameLayout(this);
            // The auto-hide is what moves the queue on after three seconds.
            hide(3000L);
        } catch (Exception e) {
            hide();
        }
    }

    /**
     * Called directly, it removes the window and any pending hide message. The queued hide, which
     * would start the next notification, then never runs.
     */
    public void destroy() {
        removeLoadingView();
        mTimerHandler.removeMessages(HANDLER_TYPE_HIDE_LOGO);
        LogUtil.d("===TopBubbleView", "destroy");
    }

    /**
     * Fills the text view with id zk_userid_tv and does nothing if the layout lacks it.
     */
    public void setTipMessage(String tipMessage) {
        if (usernameTv != null) {
            usernameTv.setText(tipMessage);
        }
    }

    /**
     * Fired when the view with id zk_copy_tv is tapped.
     */
    public interface TopLoadingListener {
        void onLoginOutClick();
    }
}
