/*
 * A synchronized singleton list of weak references. Activities register with addActivity, and
 * finishAllActivity finishes every one that is still alive and then empties the list.
 */
package com.zk.chameleon.ts;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the activities of the review game so that exiting can finish all of them at once. Holds
 * them weakly, so a destroyed activity is not kept alive.
 */
public class ActManager {
    private static ActManager sInstance;
    private final List<WeakReference<Activity>> mActivities = new ArrayList<>();

    public static synchronized ActManager getAppManager() {
        if (sInstance == null) {
            sInstance = new ActManager();
        }
        return sInstance;
    }

    public synchronized void addActivity(Activity activity) {
        // There is no duplicate check. Adding the same activity twice stores two references, but
        // the isFinishing test below stops it being finished twice.
        mActivities.add(new WeakReference<>(activity));
    }

    /**
     * Skips references already cleared and activities already finishing. Clearing the list
     * afterwards makes a second call do nothing.
     */
    public synchronized void finishAllActivity() {
        for (WeakReference<Activity> ref : mActivities) {
            Activity activity = ref.get();
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
        mActivities.clear();
    }
}
