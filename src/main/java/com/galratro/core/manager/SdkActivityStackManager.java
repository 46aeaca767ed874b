/*
 * Keeps three process-wide last-in-first-out stacks of weak references (activities, dialog
 * fragments and frame layouts), so UI objects can be registered as they appear and the most recent
 * one taken back later. Each stack is created on its first push. A pop on a stack that was never
 * pushed to, or is empty, returns null instead of throwing. Because the entries are weak, a popped
 * reference's get() may already be null once its object has been collected, so callers must check
 * both the reference and its target.
 */
package com.galratro.core.manager;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.widget.FrameLayout;

import com.galratro.core.utils.LogUtil;

import java.lang.ref.WeakReference;
import java.util.Stack;

public class SdkActivityStackManager {

    private Stack<WeakReference<Activity>> activityStack;
    private Stack<WeakReference<DialogFragment>> dialogFragmentStack;
    private Stack<WeakReference<FrameLayout>> frameLayoutStack;

    /**
     * volatile makes the double-checked creation in getInstance publish a fully constructed object
     * to other threads.
     */
    private static volatile SdkActivityStackManager manager = null;

    public static SdkActivityStackManager getInstance() {
        if (manager == null) {
            synchronized (SdkActivityStackManager.class) {
                if (manager == null) {
                    manager = new SdkActivityStackManager();
                }
            }
        }
        return manager;
    }

    public void pushActivity(Context context) {
        if (activityStack == null) {
            activityStack = new Stack<WeakReference<Activity>>();
        }
        // The context must really be an Activity; any other Context makes this cast throw
        // ClassCastException.
        activityStack.push(new WeakReference<>((Activity)context));
    }

    public void pushDialogFragment(DialogFragment dialogFragment) {
        if (dialogFragmentStack == null) {
            dialogFragmentStack = new Stack<WeakReference<DialogFragment>>();
        }
        dialogFragmentStack.push(new WeakReference<>(dialogFragment));
    }

    public WeakReference<Activity> popActivity() {
        LogUtil.d("base pop");
        if (activityStack == null || activityStack.isEmpty()) {
            LogUtil.d("base pop null");
            return null;
        }

        return activityStack.pop();
    }

    /**
     * 弹出并返回栈顶的 DialogFragment，栈为空时返回 null
     */
    public WeakReference<DialogFragment> topDialogFragment() {
        LogUtil.d("base pop");
        if (dialogFragmentStack == null || dialogFragmentStack.isEmpty()) {
            LogUtil.d("base pop null");
            return null;
        }

        // This removes the entry, so a second call returns the one pushed before it.
        return dialogFragmentStack.pop();
    }

    public WeakReference<FrameLayout> popFrameLayout() {
        LogUtil.d("base popFrameLayout");
        if (frameLayoutStack == null || frameLayoutStack.isEmpty()) {
            LogUtil.d("base popFrameLayout null");
            return null;
        }

        return frameLayoutStack.pop();
    }

    public void pushFrameLayout(FrameLayout frameLayout) {
        if (frameLayoutStack == null) {
            frameLayoutStack = new Stack<WeakReference<FrameLayout>>();
        }
        frameLayoutStack.push(new WeakReference<>(frameLayout));
    }
}
