/*
 * Keeps one float-icon view and at most one detail dialog for an activity. showFloatWindow
 * inflates and attaches the view once, hideFloatWindow only hides it, and release detaches it so
 * that the next show builds a new one. Every view change goes through runOnUiThread, so callers
 * may use any thread. A tap on the icon opens the dialog with whatever user info was last passed
 * to setUserInfo.
 */
package com.galratro.core.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.galratro.core.common.bean.UnionUserInfo;
import com.galratro.core.res.UIManager;

/**
 * The union's user-center float window: the icon of layout zk_widget_float_view laid over the
 * activity's content, at the left edge. A tap on the icon opens the detail panel (用户中心) with the
 * signed-in account and clears the red point. Views are only touched on the UI thread.
 */
public class UserCenterAdapter {
    private final Activity mActivity;
    private UnionUserInfo mUserInfo;
    /**
     * Null before the first show and after release.
     */
    private View mFloatView;
    /**
     * Non-null from a tap until hideFloatWindowDetail closes the dialog.
     */
    private AlertDialog mDetailDialog;

    public UserCenterAdapter(Activity activity) {
        mActivity = activity;
    }

    public void setUserInfo(UnionUserInfo userInfo) {
        mUserInfo = userInfo;
    }

    /**
     * Adds the float window on the first call; later calls make it visible again.
     */
    public void showFloatWindow() {
        mActivity.runOnUiThread(() -> {
            if (mFloatView == null) {
                // Inflated without a parent; its layout params are given when it is added below.
                mFloatView = View.inflate(mActivity, UIManager.getLayout(mActivity, "zk_widget_float_view"), null);
                mFloatView.findViewById(UIManager.getID(mActivity, "pj_float_view_icon_imageView"))
                        .setOnClickListener(v -> showFloatWindowDetail());
                ViewGroup content = mActivity.findViewById(android.R.id.content);
                // The content view is a FrameLayout, so these params place the wrap-content icon
                // at the left edge, centred vertically.
                content.addView(mFloatView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.CENTER_VERTICAL));
            }
            mFloatView.setVisibility(View.VISIBLE);
        });
    }

    public void hideFloatWindow() {
        mActivity.runOnUiThread(() -> {
            if (mFloatView != null) {
                // GONE keeps the view attached, so the next showFloatWindow only makes it visible
                // again; before the first show this does nothing.
                mFloatView.setVisibility(View.GONE);
            }
        });
    }

    public void hideFloatWindowDetail() {
        mActivity.runOnUiThread(() -> {
            if (mDetailDialog != null) {
                mDetailDialog.dismiss();
                // Cleared so that a second call, or release, does nothing.
                mDetailDialog = null;
            }
        });
    }

    /**
     * Closes the detail panel and takes the float window off the activity.
     */
    public void release() {
        // Both steps go through runOnUiThread in call order, so the dialog is dismissed before the
        // view is detached.
        hideFloatWindowDetail();
        mActivity.runOnUiThread(() -> {
            if (mFloatView != null && mFloatView.getParent() != null) {
                ((ViewGroup) mFloatView.getParent()).removeView(mFloatView);
            }
            mFloatView = null;
        });
    }

    /**
     * The detail panel starts no activity for a result, so there is nothing to hand on.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private void showFloatWindowDetail() {
        // Runs from the click listener, so it runs on the UI thread and only after the view
        // exists. Missing user info shows an empty account and ID. Each tap builds a new dialog,
        // and only the latest one is kept in mDetailDialog.
        mFloatView.findViewById(UIManager.getID(mActivity, "pj_float_view_red_point")).setVisibility(View.GONE);
        String account = mUserInfo == null ? "" : mUserInfo.getUnion_user_account();
        String userId = mUserInfo == null ? "" : mUserInfo.getUnion_user_id();
        mDetailDialog = new AlertDialog.Builder(mActivity)
                .setTitle("用户中心")
                .setMessage("账号：" + account + "\nID：" + userId)
                .setPositiveButton("关闭", null)
                .show();
    }
}
