/*
 * A single self-reposting Runnable drives the ticks. mRunning guards it, so stop() takes effect
 * even when called from inside run().
 */
package com.galratro.core.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * A repeating timer on the main looper: start(delay, period) calls run() once the delay has passed
 * and then every period until stop(). Subclasses override run() and call super.run().
 */
public class TimerUtil {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mRunning;
    private long mPeriodMs;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            if (!mRunning) {
                return;
            }
            TimerUtil.this.run();
            // run() may have called stop(); only a running timer ticks again.
            if (mRunning) {
                // The next tick is scheduled after run() returns, so run()'s own time adds to each
                // period: start(1000, 5000) with a 100 ms run ticks at about 1000, 6100 and 11200
                // ms.
                mHandler.postDelayed(this, mPeriodMs);
            }
        }
    };

    /**
     * Restarting replaces any earlier schedule of this timer.
     */
    public void start(long delayMs, long periodMs) {
        // Clears any pending tick first, so two starts never leave two chains running.
        stop();
        mRunning = true;
        mPeriodMs = periodMs;
        mHandler.postDelayed(mTick, delayMs);
    }

    public void stop() {
        mRunning = false;
        // removeCallbacks drops the queued tick, and mRunning covers a tick that is already
        // executing.
        mHandler.removeCallbacks(mTick);
    }

    /**
     * One tick; the base does nothing.
     */
    public void run() {
    }
}
