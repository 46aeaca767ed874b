/*
 * Shows a picture notice as a dialog in one of two modes: a small draggable icon placed from the
 * top-left corner, or a large centered picture sized to 70% of the real screen. show(...) must be
 * called before the dialog is created, because onCreateView reads the mode, the images and the
 * flags it stores to set window flags, decode the button bitmaps and size the window. A tap on the
 * icon or on the shrink button does not resize this dialog. It flips isEnlargeState, passes the
 * new state to the callback and dismisses, so any switch of mode is left to the callback. The
 * close button, and the destroyed view of a large picture that cannot minimize, tell InvokeUi to
 * start the next notification.
 */
package com.galratro.core.notice;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.galratro.core.interfaces.UnionCallBack;
import com.galratro.core.manager.SdkActivityStackManager;
import com.galratro.core.res.UIManager;
import com.galratro.core.utils.LogUtil;

import org.json.JSONObject;

public class PictureTipMinimizeDialog extends DialogFragment {
    public Context mContext;
    /**
     * True draws the large centered picture; false draws the small icon. It also picks the image
     * source in setImagePosition.
     */
    private boolean isEnlargeState;//是否放大状态
    /**
     * Holds a bare base64 payload; setImagePosition adds the PNG data-URI prefix before loading
     * it.
     */
    private String mMinimizeImageUrl;
    /**
     * Already a full data URI, built in show().
     */
    private String mPicUrl;
    private String mRedirectLinkUrl;
    /**
     * Only types 2 and 3 open the link on a tap.
     */
    private int mRedirectType;

    private WindowManager.LayoutParams mWmParams;
    public View rootView;
    private ImageView zk_new_iv_close;
    /**
     * Applied only in large mode, and only to this dialog's own window.
     */
    private boolean mIsForbiddenScreenshot;//禁用截图
    private UnionCallBack mUnionCallBack;
    private ImageView mIvFloatLogo;
    private float mStartX;
    private float mStartY;
    /**
     * Besides allowing the switch between modes, the value 1 makes the window not focusable and
     * stops outside taps from cancelling it.
     */
    private int mSwitchMinimize;//1 可以缩小
    /**
     * Despite the name, this holds base64 image data, which onCreateView decodes straight into a
     * bitmap.
     */
    private String mMiniBtnImageUrl;
    private String mCloseBtnImageUrl; //关闭按钮
    /**
     * Given in dp. It is converted for the icon size but used unconverted in the drag offsets.
     */
    private int mIconLength;//宽
    private int mIconHeight;//高
    /**
     * Used as window pixel offsets in icon mode, with no conversion.
     */
    private int mIconPositionY;
    private int mIconPositionX;
    /**
     * The value 1 selects the first drag-offset formula in setupTouchListener.
     */
    private int mScreenOrientation;
    private ImageView shrinkEnlargeImg;
    private RelativeLayout rl_close_mini;
    /**
     * Real display size in px, including system bars. It feeds the 70% size of the large picture.
     */
    private int measureWidth;
    private int measureHeight;
    /**
     * Touch point inside the view at ACTION_DOWN. It is subtracted while dragging so the window
     * keeps the same grip point.
     */
    private float mTouchStartX;
    private float mTouchStartY;
    private FrameLayout fl_pic_tip;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mWmParams = new WindowManager.LayoutParams();
        // With TOP|LEFT, the x and y that setImagePosition sets are offsets from the top-left
        // corner. With CENTER they stay 0 and the picture is centered.
        if (!isEnlargeState) {
            getDialog().getWindow().setGravity(Gravity.TOP | Gravity.LEFT);
        } else {
            getDialog().getWindow().setGravity(Gravity.CENTER);
        }

        LogUtil.d("===picturetip", "isEnlargeState：" + isEnlargeState);
        // Only the large picture is protected, so the small icon can still appear in screenshots.
        if (mIsForbiddenScreenshot && isEnlargeState) {
            WindowManager.LayoutParams layoutParams = getDialog().getWindow().getAttributes();
            layoutParams.flags |= WindowManager.LayoutParams.FLAG_SECURE;
            getDialog().getWindow().setAttributes(layoutParams);
        }

        // A window feature must be requested before the content view is set, which DialogFragment
        // does after onCreateView returns.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(true);

        // Not focusable leaves key input with the activity behind the dialog. Outside taps no
        // longer dismiss the dialog, so only its own buttons or icon do.
        if (mSwitchMinimize == 1) {
            getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            getDialog().setCanceledOnTouchOutside(false);
        }

        // getRealSize counts the navigation bar area too, so 70% here is 70% of the full panel.
        Point point = new Point();
        getActivity().getWindowManager().getDefaultDisplay().getRealSize(point);
        measureWidth = point.x;
        measureHeight = point.y;
        mWmParams.x = measureWidth;
        mWmParams.y = measureHeight;
        Context context = getActivity();
        mContext = context;

        // 加载布局文件
        rootView = inflater.inflate(UIManager.getLayout(context, "zk_newui_user_picture_minimize_tip"), container, false);
        zk_new_iv_close = rootView.findViewById(UIManager.getID(context, "zk_new_iv_close"));
        shrinkEnlargeImg = rootView.findViewById(UIManager.getID(context, "zk_image_shrink_enlarge"));
        rl_close_mini = rootView.findViewById(UIManager.getID(context, "rl_close_mini"));
        fl_pic_tip = rootView.findViewById(UIManager.getID(context, "fl_pic_tip"));

        // This one ImageView is both the small icon and the large picture, depending on the mode.
        mIvFloatLogo = rootView.findViewById(UIManager.getID(context, "zk_image_gif_tip"));

        SdkActivityStackManager.getInstance().pushDialogFragment(this);
        // Close and shrink buttons are shown only for a large picture that may minimize; otherwise
        // they keep the layout's own visibility.
        if (isEnlargeState && mSwitchMinimize == 1) {
            zk_new_iv_close.setVisibility(View.VISIBLE);
            shrinkEnlargeImg.setVisibility(View.VISIBLE);
        }

        zk_new_iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InvokeUi.startNextNotification();
                PictureTipMinimizeDialog.this.dismiss();
            }
        });

        shrinkEnlargeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cleared before the callback runs, so the callback receives false.
                PictureTipMinimizeDialog.this.isEnlargeState = false;
                if (mUnionCallBack != null) {
                    mUnionCallBack.onSuccess(isEnlargeState);
                }
                PictureTipMinimizeDialog.this.dismiss();
            }
        });
        // Dragging is wired only in icon mode; the large picture stays centered.
        if (!isEnlargeState) {
            setupTouchListener();
        }

        // Both button images arrive as base64 and are decoded synchronously on the UI thread.
        byte[] decodedCloseBytes = Base64.decode(mCloseBtnImageUrl, Base64.DEFAULT);
        Bitmap decodedCloseImage = BitmapFactory.decodeByteArray(decodedCloseBytes, 0, decodedCloseBytes.length);
        zk_new_iv_close.setImageBitmap(decodedCloseImage);

        byte[] decodedMiniBytes = Base64.decode(mMiniBtnImageUrl, Base64.DEFAULT);
        Bitmap decodedMiniImage = BitmapFactory.decodeByteArray(decodedMiniBytes, 0, decodedMiniBytes.length);
        shrinkEnlargeImg.setImageBitmap(decodedMiniImage);

        SdkActivityStackManager.getInstance().pushDialogFragment(this);

        // prepareLoadLink needs mIvFloatLogo, which was looked up above. prepareLoadText then
        // sizes the window and starts the image load.
        prepareLoadLink(mRedirectLinkUrl, mRedirectType);
        prepareLoadText(mPicUrl);
        return rootView;
    }

    /**
     * Turns the icon into a drag handle that moves the whole dialog window. A near-still press and
     * release becomes a click, so the tap behaviour from prepareLoadLink still runs.
     */
    private void setupTouchListener() {
        mIvFloatLogo.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int x = (int) event.getRawX();
                int y = (int) event.getRawY();

                Window window = getDialog().getWindow();
                // With no window there is nothing to move, so the event goes unconsumed.
                if (window == null) {
                    return false;
                }

                // Changing this attributes object and passing it back to setAttributes moves the
                // window.
                WindowManager.LayoutParams wl = window.getAttributes();

                // 获取 mIvFloatLogo 在屏幕中的绝对位置
                int[] location = new int[2];
                mIvFloatLogo.getLocationOnScreen(location);
                int originalX = location[0];  // 初始X位置
                int originalY = location[1];  // 初始Y位置

                switch (event.getAction()) {
                    // Consuming ACTION_DOWN is what makes the view receive the MOVE and UP events
                    // that follow.
                    case MotionEvent.ACTION_DOWN:
                        mStartX = event.getRawX();
                        mStartY = event.getRawY();

                        //计算坐标距离
                        mTouchStartX = event.getX();
                        mTouchStartY = event.getY();
                        return true;

                    case MotionEvent.ACTION_UP:
                        // 如果位置没有显著变化,触发点击事件
                        if (Math.abs(Math.abs(event.getRawX() - mStartX)) < 3
                                && Math.abs(Math.abs(event.getRawY() - mStartY)) < 3) {
                            v.performClick();  // 代表位置变化很小，就执行点击
                        }
                        return true;

                    case MotionEvent.ACTION_MOVE:
                        // 更新位置
                        if (mScreenOrientation == 1) {
                            wl.x = (int) (x - mTouchStartX) - mIconLength * 2;
                            wl.y = (int) (y - mTouchStartY) - mIconHeight * 2;
                        } else {
                            wl.x = (int) (x - mTouchStartX);
                            wl.y = (int) (y - mTouchStartY) - mIconHeight * 3;
                        }

                        // 更新窗口位置
                        window.setAttributes(wl);
                        return true;
                }

                // Other actions, such as ACTION_CANCEL, are not consumed.
                return false;
            }
        });
    }

    /**
     * Clamps a window position so at most half the view can leave the screen on any side. Example:
     * on a 1080 px wide screen with a 200 px view, x stays within -100 to 980.
     */
    private void ensureWithinScreenBounds(WindowManager.LayoutParams wl, View view) {
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;

        int maxX = screenWidth - view.getWidth() / 2;
        int maxY = screenHeight - view.getHeight() / 2;
        int minX = -view.getWidth() / 2;
        int minY = -view.getHeight() / 2;

        wl.x = Math.max(minX, Math.min(wl.x, maxX));
        wl.y = Math.max(minY, Math.min(wl.y, maxY));
    }

    @Override
    public void onStart() {
        super.onStart();
        LogUtil.d("===picturetip", "onStart");
    }

    /**
     * Puts the given activity into sticky immersive mode, hiding the status and navigation bars.
     * On API 28 and above it also sets short-edge cutout layout on the activity's window
     * attributes.
     */
    protected void hideBottomUIMenu(Activity cx) {
        // 隐藏虚拟按键，并且全屏
        cx.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_FULLSCREEN |
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            cx.getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
    }

    /**
     * Size and position come only from the fields and isEnlargeState. Example: a 1080x2400 real
     * screen gives a large window of 756x1680 at 0,0. Icon mode uses the dp size converted to px,
     * at the raw px position.
     */
    public void prepareLoadText(String picMid) {
        if (isEnlargeState) {
            setImagePosition(true, 0, 0, (int) (measureWidth * 0.7), (int) (measureHeight * 0.7));
        } else {
            setImagePosition(false, mIconPositionX, mIconPositionY, dpToPx(mIconLength), dpToPx(mIconHeight));
        }
    }

    /**
     * The window and the image view get the same size, so the window wraps the picture exactly.
     * Width and height are in px.
     */
    private void setImagePosition(boolean isEnlarge, int x, int y, int width, int height) {
        // This cast requires the icon's parent in the layout to be a RelativeLayout.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mIvFloatLogo.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        mIvFloatLogo.setLayoutParams(layoutParams);

        LogUtil.d("===picturetip", "setImagePosition");
        Window mWindow = getDialog().getWindow();
        WindowManager.LayoutParams wl = mWindow.getAttributes();
        wl.x = x;
        wl.y = y;
        wl.height = height;
        wl.width = width;
        mWindow.setAttributes(wl);

        // The large picture uses mPicUrl, which is already a data URI. The icon image gets its
        // prefix here.
        if (isEnlargeState) {
            PictureTipMinimizeDialog.loadImage(mIvFloatLogo, mPicUrl);
        } else {
            PictureTipMinimizeDialog.loadImage(mIvFloatLogo, "data:image/png;base64," + mMinimizeImageUrl);
        }
    }

    /**
     * Truncates toward zero. Example: 45 dp at density 2.75 gives 123.75, which becomes 123 px.
     */
    private int dpToPx(int dp) {
        return (int) (dp * getResources().getDisplayMetrics().density);
    }

    /**
     * Waits until the view has a width before loading, because the resize below needs the view's
     * size from before the load.
     */
    public static void loadImage(final ImageView imageView, final String image) {

        if (image == null) {
            return;
        }

        LogUtil.d("===picturetip", "imageloaderxx");

        final int width = imageView.getWidth();
        final int height = imageView.getHeight();

        // A width of 0 means the view has not been laid out yet. The load is retried after one
        // layout pass and silently dropped if the width is still 0.
        if (width == 0) {
            imageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener is removed first so it fires only once, even though the call
                    // below may register another one.
                    imageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    if (imageView.getWidth() == 0) {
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
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        if (e != null) {
                            e.printStackTrace();
                        }
                        // Returning false lets Glide handle the failure in its default way.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        if (resource == null) {
                            return false;
                        }

                        // width and height are the view size from before the load. A wider-than-tall
                        // view keeps its height, any other its width. Example: a 300x200 view with a
                        // 600x300 image gives width 200*600/300 = 400 and height 200.
                        int w = resource.getIntrinsicWidth();
                        int h = resource.getIntrinsicHeight();

                        // Drawables without an intrinsic size report -1, so such results leave the
                        // layout params unchanged.
                        if (w > 0 && h > 0) {
                            ViewGroup.LayoutParams params = imageView.getLayoutParams();
                            if (width > height) {
                                params.width = (int) ((float) (height * w) / h);
                            } else {
                                params.width = imageView.getWidth();
                            }

                            params.height = width > height ? height : (int) ((float) (width * h) / w);
                            imageView.setLayoutParams(params);
                        }
                        // Returning false lets Glide still put the drawable into the view.
                        return false;
                    }
                })
                .into(imageView);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogUtil.d("===picturetip", "onDestroy");
        // Runs however the view goes away, including an outside tap, which can cancel only when
        // minimizing is off. With minimizing on, the close button starts the next notification
        // instead.
        if (isEnlargeState && mSwitchMinimize != 1) {
            InvokeUi.startNextNotification();
        }
    }

    /**
     * An empty URL makes taps do nothing, including enlarging. When minimized with minimizing on,
     * a tap enlarges through the callback (true). Otherwise, redirect types 2 and 3 open the URL;
     * a URI that no app handles opens nothing.
     */
    private void prepareLoadLink(final String url, int redirect_type) {
        if (mIvFloatLogo != null) {
            mIvFloatLogo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LogUtil.d("===picturetip", "url:" + url);
                    if (!TextUtils.isEmpty(url)) {
                        // The event is reported on every tap with a non-empty URL, before
                        // branching, so a tap that only enlarges is reported too.
                        InvokeUi.reportevent(2);
                        if (mSwitchMinimize == 1 && !isEnlargeState) {
                            isEnlargeState = true;
                            LogUtil.d("===picturetip", "点击小图标:");
                            if (mUnionCallBack != null) {
                                mUnionCallBack.onSuccess(isEnlargeState);
                            }
                            PictureTipMinimizeDialog.this.dismiss();
                        } else if (redirect_type == 2 || redirect_type == 3) {
                            // The URL is opened through the activity stored in onCreateView.
                            Intent action = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            try {
                                mContext.startActivity(action);
                            } catch (ActivityNotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * This only stores state and does not display the dialog. bgurl is the base64 of the large
     * picture. Missing keys fall back to false, 0 or "". A null data throws inside the try, so
     * every field after that point keeps its default.
     */
    public void show(boolean isEnlargeState, String text, String bgurl, String btnurl, String mRedirectLinkUrl, int mRedirectType, JSONObject data) {
        this.isEnlargeState = isEnlargeState;
        // bgurl is wrapped as a PNG data URI so Glide can load it like any other URL.
        this.mPicUrl = "data:image/png;base64," + bgurl;
        this.mRedirectLinkUrl = mRedirectLinkUrl;
        this.mRedirectType = mRedirectType;
        try {
            mIsForbiddenScreenshot = data.optBoolean("is_forbidden_screenshot");
            mSwitchMinimize = data.optInt("switch_minimize");
            mMiniBtnImageUrl = data.optString("btn_image_url");
            mCloseBtnImageUrl = data.optString("close_btn_image_url");
            mMinimizeImageUrl = data.optString("minimize_image_url");
            mScreenOrientation = data.optInt("screen_orientation");
            LogUtil.d("===picturetip", "mMinimizeImageUrl:" + mMinimizeImageUrl);
            LogUtil.d("===picturetip", "mPicUrl:" + mPicUrl);

            // Icon size fields are in dp, while the position fields below are in px.
            mIconLength = data.optInt("icon_length");
            mIconHeight = data.optInt("icon_height");
            mIconPositionX = data.optInt("icon_position_x");
            mIconPositionY = data.optInt("icon_position_y");
            LogUtil.d("===picturetip", "data:" + "mSwitchMinimize_" + mSwitchMinimize + "_" + "mIconLength_" + mIconLength + "_" + "mIconHeight_" + mIconHeight + "_mIconPositionX_" + mIconPositionX + "_" + "mIconPositionY_" + mIconPositionY + "_" + "mmScreenOrientation_" + mScreenOrientation + "_" + "mIsForbiddenScreenshot_" + mIsForbiddenScreenshot + "_" + "isEnlargeState" + "_" + this.isEnlargeState);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.d("===picturetip", "err:" + e.getMessage());
        }
    }

    /**
     * After each switch of mode, the callback receives the new isEnlargeState.
     */
    public void setCallBack(UnionCallBack<Boolean> callBack) {
        mUnionCallBack = callBack;
    }
}
