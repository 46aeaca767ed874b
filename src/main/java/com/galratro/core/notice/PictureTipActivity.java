/*
 * Shows a full-screen picture notice. The image comes from the static InvokeUi.bgurl as base64 PNG
 * data, while the link, redirect type and screenshot flag come from the launching intent. onCreate
 * measures the real screen size, builds the views, reads the data and loads the image at 70% of
 * the screen, then wires the close button. This order matters because each step uses views set by
 * initView. Tapping the image reports event 2 and may open the link in another app, and destroying
 * the activity calls InvokeUi.startNextNotification.
 */
package com.galratro.core.notice;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.galratro.core.manager.SdkActivityStackManager;
import com.galratro.core.res.UIManager;
import com.galratro.core.utils.LogUtil;
import com.galratro.core.utils.UiUtil;
import com.zk.chameleon.configReport.ActivityWebTip;
import com.zk.chameleon.ui.base.BaseActivity;

public class PictureTipActivity extends BaseActivity {

    private FrameLayout viewGroup;
    private ImageView zk_image_tip;
    private ImageView zk_new_iv_close;
    private static int instance;
    public View rootView;
    public Context mContext;
    private ImageView mIvFloatLogo;
    /**
     * Real display size in pixels, including system bar areas, taken in onCreate and used by
     * prepareLoadText.
     */
    int measureWidth;
    int measureHeight;
    private int layoutWidth;
    private int layoutHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            mContext = this;
            //获取真实屏幕尺寸
            Point point = new Point();
            getWindowManager().getDefaultDisplay().getRealSize(point);
            measureWidth = point.x;
            measureHeight = point.y;

            initView();
            initVariable();
            initListener();
            // The activity is registered with the stack manager only after all three init steps
            // succeed. Any exception instead shows a toast with its message and finishes the
            // activity.
            SdkActivityStackManager.getInstance().pushActivity(this);
        } catch (Exception e) {
            e.printStackTrace();
            UiUtil.showLongToastOnUiThread(this, "资源加载出现问题，请退出重试" + e.getMessage());
            finish();
        }
    }

    @Override
    protected void initView() {
        try {
            // Views are looked up by resource name through UIManager. A failure here finishes the
            // activity, but onCreate still goes on into initVariable.
            setContentView(UIManager.getLayout(mContext, "zk_newui_user_picture_tip"));
            zk_new_iv_close = findViewById(UIManager.getID(mContext, "zk_new_iv_close"));
            zk_image_tip = findViewById(UIManager.getID(mContext, "zk_image_tip"));
            mIvFloatLogo = findViewById(UIManager.getID(PictureTipActivity.this, "zk_image_gif_tip"));

        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }

    }

    @Override
    protected void initVariable() {

        Intent intent = getIntent();
        // The image data is read from InvokeUi's static field rather than from the intent, so that
        // field must be set before this activity starts.
        String bgurl = InvokeUi.bgurl;
        String realUrl = intent.getStringExtra("realUrl");
        int redirect_type = intent.getIntExtra("redirect_type", 0);

        boolean is_forbidden_screenshot = intent.getBooleanExtra("is_forbidden_screenshot", false);
        // FLAG_SECURE keeps the window out of screenshots and off non-secure displays.
        if (is_forbidden_screenshot) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        LogUtil.d("===picturetip redirect_type:", redirect_type + "_is_forbidden_screenshot" + is_forbidden_screenshot);

        // With no image data, both the click handler and the image load are skipped; the close
        // button still works.
        if (TextUtils.isEmpty(bgurl)) {
            return;
        }
        show(this, "", bgurl, "", realUrl, redirect_type);
    }

    @Override
    protected void initListener() {
        zk_new_iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void setContent() {
    }

    public void show(Context context, final String title, String bgurl, String msg, final String realUrl, int redirect_type) {
        if (context == null) return;

        // Wires the click link first, then loads bgurl wrapped as a base64 PNG data URI, e.g. "X"
        // becomes "data:image/png;base64,X".
        prepareLoadLink(realUrl, redirect_type);
        prepareLoadText("data:image/png;base64," + bgurl);
    }

    public void prepareLoadText(String image) {
        // Both branches size the image view to 70% of the real screen, e.g. 1080 by 2400 gives 756
        // by 1680.
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                && getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) (measureWidth * 0.7), (int) (measureHeight * 0.7));
            mIvFloatLogo.setLayoutParams(lp);

        } else {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) (measureWidth * 0.7), (int) (measureHeight * 0.7));
            mIvFloatLogo.setLayoutParams(lp);
        }
        loadImage(mIvFloatLogo, image);
    }

    /**
     * Static, so it works on any ImageView. DiskCacheStrategy.ALL makes Glide cache both the
     * source and the transformed result on disk.
     */
    public static  void loadImage(final ImageView imageView, final String image) {
        if (image == null) return;
        LogUtil.d("===picturetip", "imageloaderxx");
        final int showWidth = imageView.getWidth();
        final int showHeight = imageView.getHeight();

        // A view that has not been laid out has width 0. Loading then waits for the next global
        // layout, removes the listener so it fires once, and retries; if the width is still 0, it
        // gives up.
        if (showWidth == 0) {
            imageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    imageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    int width = imageView.getWidth();
                    if (width == 0) {
                        return;
                    }
                    loadImage(imageView, image);
                }
            });
            return;
        }
        Glide.with(imageView.getContext())
                .load(image)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException exception, Object o, Target<Drawable> target, boolean b) {
                        if (exception != null) {
                            exception.printStackTrace();
                        }
                        // Returning false lets Glide carry on with its normal failure handling for
                        // the target.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable drawable, Object o, Target<Drawable> target, DataSource dataSource, boolean b) {
                        if (drawable == null) {
                            return false;
                        } else {
                            int width = drawable.getIntrinsicWidth();
                            int height = drawable.getIntrinsicHeight();
                            if (width > 0 && height > 0) {
                                //这里的宽和高，就看业务需求自己设定了
                                ViewGroup.LayoutParams params = imageView.getLayoutParams();
                                // Uses the view size captured when loadImage was called. A
                                // wider-than-tall view takes its width from the image ratio: an
                                // 800 by 400 view with a 1000 by 500 image gets width 400*1000/500
                                // = 800. Otherwise the width stays, e.g. a 400 by 800 view gets
                                // height 400*500/1000 = 200.
                                if (showWidth>showHeight){
                                    float scaledWidth = ((float) (showHeight * width)) / height;
                                    params.width = (int) scaledWidth;
                                }else {
                                    params.width= imageView.getWidth();
                                }
                                // A wider-than-tall view keeps its height; any other view takes
                                // its height from its width and the image ratio.
                                float scaledHeight = ((float) (showWidth * height)) / width;
                                params.height = showWidth > showHeight ? showHeight : (int) scaledHeight;
                                imageView.setLayoutParams(params);
                            }
                            // Returning false lets Glide still set the drawable into the view.
                            return false;
                        }
                    }
                })
                .into(imageView);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.d("===picturetip", "onDestroy");
        // Runs on every destroy, including the finish that follows an onCreate failure.
        InvokeUi.startNextNotification();
    }


    /**
     * 设置点击打开链接事件
     *
     * @param url
     */
    private void prepareLoadLink(final String url, final int redirect_type) {
        if (mIvFloatLogo != null) {
            mIvFloatLogo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogUtil.d("===picturetip", "redirect_type" + redirect_type + "_url:" + url);
                    // A tap with an empty link does nothing, not even the report. Only redirect
                    // types 2 and 3 open the link with an ACTION_VIEW intent; other types only
                    // report event 2. If no app can handle the URI, the exception is printed and
                    // the tap has no further effect.
                    if (!TextUtils.isEmpty(url)) {
                        InvokeUi.reportevent(2);
                        if (redirect_type == 2 || redirect_type == 3) {
                            Intent intent = new Intent("android.intent.action.VIEW",
                                    Uri.parse(url));
                            try {
                                mContext.startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });
        }
    }

    private void removeFromView() {
        try {
            instance = 0;
            viewGroup.removeView(rootView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void showWebViewCenter(Context context, String url) {
        ActivityWebTip activityWebTip = new ActivityWebTip();
        activityWebTip.setContext(context);
        activityWebTip.setUrl(url);
        activityWebTip.show(((Activity) context).getFragmentManager(), "activityWebTip");
    }

}
