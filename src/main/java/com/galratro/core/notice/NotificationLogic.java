/*
 * Schedules a notice described by a server JSON object to pop up over the game, replacing any
 * notice UI that is already on screen with the one for the notice type. startNotification reads
 * the config and starts a TimerUtil. On each tick, if the stored login flag is true, the timer
 * calls invokeNotificationGameUiV2. That method dismisses a notice dialog or bubble found through
 * SdkActivityStackManager and shows the dialog or bubble for the type. It then stores the token,
 * id and type in InvokeUi's static fields and reports event 1. Picture notices re-show themselves
 * through a callback that passes itself on.
 */
package com.galratro.core.notice;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.widget.FrameLayout;

import com.galratro.core.interfaces.UnionCallBack;
import com.galratro.core.manager.SdkActivityStackManager;
import com.galratro.core.res.UIManager;
import com.galratro.core.usercenter.UserManager;
import com.galratro.core.utils.LogUtil;
import com.galratro.core.utils.PreferenceUtil;
import com.galratro.core.utils.TimerUtil;
import com.galratro.core.utils.UiUtil;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class NotificationLogic {
    /**
     * Assigned from SdkActivityStackManager.topDialogFragment() inside the condition on each pop;
     * it holds only the most recent lookup.
     */
    private WeakReference<DialogFragment> mDialogFragment;
    private WeakReference<Activity> mPopActivity;
    /**
     * Popups of this notice shown so far.
     */
    private int mTimes = 0;
    /**
     * Replaced on every startNotification call. The tick body calls stop on this field, so it
     * stops whichever timer the latest call created.
     */
    private TimerUtil mTimer;
    /**
     * The dialog taken from mDialogFragment; if that reference is already cleared, the pop is
     * aborted.
     */
    private DialogFragment mPopDialogFragment;
    private WeakReference<FrameLayout> mFrameLayout;
    /**
     * Kept in a field so the anonymous callback built for picture notices can pass itself on to
     * the next dialog; each type 3 pop replaces it.
     */
    private UnionCallBack picCallBack;

    public void startNotification(Context mContext, JSONObject json, String accessToken) {
        try {
            // optString and optInt return an empty string or 0 for absent keys, so a missing
            // pop_num or pop_interval reads as 0.
            String content = json.optString("content");
            final int notice_id = json.optInt("notice_id");
            final int notice_type = json.optInt("notice_type");
            final int pop_time = json.optInt("pop_delay_time");
            final int pop_rate = json.optInt("pop_interval");
            final int pop_num = json.optInt("pop_num");
            final int pop_type = json.optInt("pop_type");
            final String bg_image = json.optString("bg_image");
            int redirect_type = json.optInt("redirect_type");

            String finalLink = "";
            if (redirect_type > 0) {
                // The link is read only for a positive redirect_type; otherwise an empty link is
                // passed on.
                finalLink = json.optString("redirect_link");
            }
            int duration = json.optInt("duration");
            // Unlike the other reads, getBoolean throws when the key is absent or not a boolean;
            // the catch below then prints the exception and no timer is started.
            boolean is_forbidden_screenshot = json.getBoolean("is_forbidden_screenshot");

            LogUtil.d("===LogicA2", "is_forbidden_screenshot" + is_forbidden_screenshot);
            LogUtil.d("===LogicA2", "duration" + duration);
            LogUtil.d("===LogicA2", "redirect_type" + redirect_type);
            LogUtil.d("===LogicA2", "configReport:content-" + content);
            LogUtil.d("===LogicA2", "configReport:notice_type-" + notice_type);
            LogUtil.d("===LogicA2", "configReport:bg_image-" + bg_image);
            LogUtil.d("===LogicA2", "configReport:finalLink-" + finalLink);
            LogUtil.d("===LogicA2", "notice_id-" + notice_id);
            LogUtil.d("===LogicA2", "pop_delay_time-" + pop_time);
            LogUtil.d("===LogicA2", "pop_interval-" + pop_rate);
            LogUtil.d("===LogicA2", "pop_num-" + pop_num);
            LogUtil.d("===LogicA2", "pop_type-" + pop_type);
            // Effectively final copy so the anonymous TimerUtil can capture the conditionally
            // assigned link.
            final String finalLink1 = finalLink;

            mTimer = new TimerUtil() {
                @Override
                public void run() {
                    super.run();
                    // pop_type 1 is one-shot: the first tick pops once if the user is logged in,
                    // then stops the timer whether or not it popped.
                    if (pop_type == 1) {
                        LogUtil.d("===LogicA2", "mTimer-" + PreferenceUtil.getBoolean(mContext.getApplicationContext(), "is_login"));
                        if (PreferenceUtil.getBoolean(mContext.getApplicationContext(), "is_login")) {
                            // Picture notices (type 3) pass the background image as the text
                            // argument as well as the image argument.
                            if (notice_type == 3) {
                                invokeNotificationGameUiV2(mContext, accessToken, notice_type, bg_image, bg_image, "", finalLink1, notice_id, duration, redirect_type, is_forbidden_screenshot, json);
                            } else {
                                invokeNotificationGameUiV2(mContext, accessToken, notice_type, content, bg_image, "", finalLink1, notice_id, duration, redirect_type, is_forbidden_screenshot, json);
                            }
                        }
                        LogUtil.d("===LogicA2", "stope1");
                        mTimer.stop();
                    } else {
                        LogUtil.d("===LogicA2", "mTimes-" + mTimes + "pop_interval-" + pop_rate);
                        // Repeating mode: ticks pop while fewer than pop_num ticks have been
                        // counted. With pop_num 3, ticks one to three pop and the fourth stops the
                        // timer; pop_num 0 stops on the first tick.
                        if (pop_num > mTimes) {
                            if (PreferenceUtil.getBoolean(mContext.getApplicationContext(), "is_login")) {
                                if (notice_type == 3) {
                                    invokeNotificationGameUiV2(mContext, accessToken, notice_type, bg_image, bg_image, "", finalLink1, notice_id, duration, redirect_type, is_forbidden_screenshot, json);
                                } else {
                                    invokeNotificationGameUiV2(mContext, accessToken, notice_type, content, bg_image, "", finalLink1, notice_id, duration, redirect_type, is_forbidden_screenshot, json);
                                }
                            }
                            // Counted even when the login check failed, so ticks while logged out
                            // use up the pop budget. mTimes is never reset in this class, so a
                            // later startNotification continues from the earlier count.
                            mTimes++;
                        } else {
                            LogUtil.d("===LogicA2", "stop2");
                            mTimer.stop();
                        }
                    }
                }
            };
            // Config times are minutes, converted to milliseconds in int arithmetic, e.g. a delay
            // of 2 becomes 120000. When pop_num is 0 the second argument is a fixed 40 seconds;
            // otherwise it is pop_interval minutes.
            if (pop_num * 60 * 1000 == 0) {
                mTimer.start(pop_time * 60 * 1000, 40 * 1000L);
            } else {
                mTimer.start(pop_time * 60 * 1000, pop_rate * 60 * 1000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects context to be an Activity, since every branch casts it. Returns early, without
     * showing or reporting, when the stack manager returns a reference whose target is already
     * cleared.
     */
    public void invokeNotificationGameUiV2(final Context context, final String mAccessToken, final Integer mNotice_type, final String text, final String bgurl,
                                           final String btnurl, final String realUrl, final Integer mNotice_id, final Integer duration, final Integer redirect_type, boolean is_forbidden_screenshot, final JSONObject data) {
        //管理通知弹窗
        LogUtil.d("===InvokeUi", "invokeNotificationGameUiV2" + mNotice_type + "_type");
        // Only this class's own three notice dialog types are dismissed; any other top dialog
        // stays showing beneath the new one.
        if ((mDialogFragment = SdkActivityStackManager.getInstance().topDialogFragment()) != null) {
            LogUtil.d("===InvokeUi", "topDialogFragment" + mPopDialogFragment);
            mPopDialogFragment = mDialogFragment.get();
            if (mPopDialogFragment == null) {
                return;
            } else if (mPopDialogFragment instanceof NotificationDialog||mPopDialogFragment  instanceof ReportTipDialog||mPopDialogFragment  instanceof PictureTipMinimizeDialog) {
                mPopDialogFragment.dismiss();
            }
        }

        //管理角标弹窗
        if ((mFrameLayout = SdkActivityStackManager.getInstance().popFrameLayout()) != null) {
            LogUtil.d("===InvokeUi", "topDialogFragment" + mFrameLayout);
            // Same cleanup for the bubble: a cleared reference aborts the pop, and a TopBubbleView
            // is destroyed before the new notice is shown.
            FrameLayout layout = mFrameLayout.get();
            if (layout == null) {
                return;
            } else if (layout instanceof TopBubbleView) {
                ((TopBubbleView) layout).destroy();
            }
        }

        // Types 1, 2 and 4 are built inside runOnUiThread, while type 3 is built directly on the
        // calling thread. Any other type shows nothing but is still reported below.
        switch (mNotice_type) {
            case 1:

                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        NotificationDialog notificationDialog = new NotificationDialog();
                        if (!notificationDialog.isResumed()) {
                            //设置自定义主题，透明模式和dialog样式
                            notificationDialog.setStyle(DialogFragment.STYLE_NO_TITLE, UIManager.getStyle(context, "zk_notification_dialog"));
                            // The custom show overload receives the content first. The prepareLoad
                            // calls then set text, image and link before the fragment is attached
                            // under tag notify_tip.
                            notificationDialog.show(context, text, bgurl, btnurl, realUrl, duration, data);
                            notificationDialog.prepareLoadText(text);
                            notificationDialog.prepareLoadImage(bgurl, btnurl);
                            notificationDialog.prepareLoadLink(realUrl);
                            notificationDialog.show(((Activity) context).getFragmentManager(), "notify_tip");
                        }
                    }
                });
                break;

            case 2:

                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ReportTipDialog reportTip = new ReportTipDialog();
                        LogUtil.d("===InvokeUi", "reportTip isshow" + reportTip.isResumed());

                        if (!reportTip.isResumed()) {
                            reportTip.setContext(context);
                            // The redirect type is passed as a string, e.g. 2 becomes "2".
                            reportTip.prepareLoad(bgurl, btnurl, realUrl, "" + redirect_type, is_forbidden_screenshot);
                            reportTip.prepareLoadText(text);
                            reportTip.show(((Activity) context).getFragmentManager(), "certify_tip");
                        }

                    }
                });
                break;

            case 3:

                // Each reported enlarge state reopens the picture dialog with that state and hands it
                // this same callback, so later results repeat the cycle. Failures are ignored.
                picCallBack = new UnionCallBack<Boolean>() {
                    @Override
                    public void onSuccess(Boolean isEnlargeState) {
                        picDialogControl(context, isEnlargeState, text, bgurl, btnurl, realUrl, redirect_type, data, picCallBack);
                    }

                    @Override
                    public void onFailure(String msg) {
                    }
                };
                PictureTipMinimizeDialog pictureTipMinimizeDialog = new PictureTipMinimizeDialog();
                if (!pictureTipMinimizeDialog.isResumed()) {
                    pictureTipMinimizeDialog.setStyle(DialogFragment.STYLE_NO_TITLE, UIManager.getStyle(context, "zk_notification_dialog"));

                    // The first display always passes true as the enlarge state.
                    pictureTipMinimizeDialog.show(true, text, bgurl, btnurl, realUrl, redirect_type, data);

                    // The callback is attached after the content show call and before the fragment
                    // is added under tag pic_tip.
                    pictureTipMinimizeDialog.setCallBack(picCallBack);

                    pictureTipMinimizeDialog.show(((Activity) context).getFragmentManager(), "pic_tip");
                }
                break;
            case 4:
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.d("===InvokeUi", "TopLoadingView");
                        TopBubbleView topBubbleView = new TopBubbleView(context);
                        topBubbleView.setTopLoadingListener(new TopBubbleView.TopLoadingListener() {
                            @Override
                            public void onLoginOutClick() {
                                // The bubble's click hands the current union user id to
                                // UiUtil.cope.
                                UiUtil.cope(context, UserManager.getInstance().getUserInfo().getUnion_user_id());
                            }
                        });
                        topBubbleView.show(context, data);
                        topBubbleView.setTipMessage(UserManager.getInstance().getUserInfo().getUnion_user_id());
                        topBubbleView.show();
                    }
                });
                break;
        }
        // These static fields and the event 1 report are set as soon as the UI work has been
        // posted, so they can run before the posted dialog appears.
        InvokeUi.mAccessToken = mAccessToken;
        InvokeUi.mNotice_id = mNotice_id;
        InvokeUi.mNotice_type = mNotice_type;
        InvokeUi.reportevent(1);
    }


    /**
     * Rebuilds the picture dialog with the enlarge state reported by the callback and hands it the
     * same callback, which keeps the cycle going. It uses the same pic_tip tag as the first show.
     */
    private void picDialogControl(final Context context, boolean isEnlargeState, String text, String bgurl,
                                  String btnurl, String realUrl, final int redirect_type, final JSONObject data, UnionCallBack picCallBack) {
        PictureTipMinimizeDialog pictureTipMinimizeDialog = new PictureTipMinimizeDialog();
        if (!pictureTipMinimizeDialog.isResumed()) {
            pictureTipMinimizeDialog.setStyle(DialogFragment.STYLE_NO_TITLE, UIManager.getStyle(context, "zk_notification_dialog"));
            pictureTipMinimizeDialog.show(isEnlargeState, text, bgurl, btnurl, realUrl, redirect_type, data);
            pictureTipMinimizeDialog.setCallBack(picCallBack);
            pictureTipMinimizeDialog.show(((Activity) context).getFragmentManager(), "pic_tip");
        }
    }
}
