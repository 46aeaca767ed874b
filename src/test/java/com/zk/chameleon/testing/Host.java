/*
 * Gives the tests a resumed plain activity, calls to ZKChannelInterface.login and buy that use an
 * Answer as the game callback, and polling helpers that run the Robolectric main looper. The SDK
 * may call an Answer back from another thread, so its fields are volatile and await polls them
 * through until. until and settle share one loop: idle the main looper, check, then sleep 10 ms,
 * so that posted work and background threads both get to run.
 */
package com.zk.chameleon.testing;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;

import com.zk.chameleon.channel.ZKChannelAccountActionListener;
import com.zk.chameleon.channel.ZKChannelInterface;
import com.zk.chameleon.channel.ZKChannelUnionCallBack;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

/**
 * The host's part in the tests: a game activity, the server stand-in, and waiting for the SDK's
 * asynchronous answers while the main looper runs.
 */
public final class Host {

    private Host() {
    }

    /** A plain game activity, created, started and resumed. */
    public static Activity game() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Points the outer channel (ZKFX_CHANNEL_CLASS) at another channel class; an application calls
     * it in onCreate before the program's own start-up loads the channel.
     */
    public static void outerChannel(Application app, Class<?> channel) {
        // Writes straight into the package info that Robolectric's PackageManager hands out, so
        // later meta-data reads see the class name. metaData must already be non-null here, or
        // putString throws a NullPointerException.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData
                .putString("ZKFX_CHANNEL_CLASS", channel.getName());
    }

    /** The game's login; a null listener ignores the account logout. */
    public static Answer<JSONObject> login(Activity game, ZKChannelAccountActionListener listener) {
        Answer<JSONObject> answer = new Answer<>();
        // A null listener becomes an empty lambda, so the SDK is never given null.
        ZKChannelInterface.login(game, answer, listener == null ? () -> { } : listener);
        return answer;
    }

    /** The game buys 60 gold for 600 fen with a new order number. */
    public static Answer<Integer> buy(Activity game) {
        Answer<Integer> answer = new Answer<>();
        // System.nanoTime makes every call's order number different, so several buys in one test
        // never share one.
        ZKChannelInterface.buy(game, "cp_" + System.nanoTime(), 600, "p1", "金币", 60, "60金币", "r1", "剑客",
                "5", 0, "2", "无帮派", "s1", "一区", "ext", answer);
        return answer;
    }

    /** Runs the main looper until the condition holds; fails after 10 s. */
    public static void until(BooleanSupplier condition) {
        // The deadline is wall-clock time, not the looper's clock, so 10_000 means 10 real seconds
        // however far a caller moves the looper.
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            // Runs only tasks that are already due and does not move the looper clock, so delayed
            // posts stay pending; LaunchFlowTest.run adds clock time for those.
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                // The sleep gives background threads time to finish and post their results to the
                // main looper.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and keeps polling until the deadline; each later
                // sleep then throws at once, so the loop spins without pausing.
                Thread.currentThread().interrupt();
            }
        }
        // Reached only when the condition never held before the deadline; fail throws an
        // AssertionError.
        fail("timed out waiting");
    }

    /** Lets the main looper run for a while (for things that should NOT happen). */
    public static void settle(long millis) {
        // Never fails; the caller asserts afterwards that nothing has changed.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** A game callback that records what it was told. */
    public static class Answer<T> implements ZKChannelUnionCallBack<T> {
        public volatile boolean done;
        public volatile boolean success;
        public volatile T data;
        public volatile int code;
        public volatile String msg;

        @Override
        public void onSuccess(T data) {
            this.data = data;
            success = true;
            // done is written last, so a waiter that sees done as true also sees data and success,
            // through volatile ordering.
            done = true;
        }

        @Override
        public void onFailure(int code, String msg) {
            this.code = code;
            this.msg = msg;
            // A failure leaves success false and data null, so tests read success to tell the two
            // outcomes apart.
            done = true;
        }

        /** Waits for the answer. */
        public Answer<T> await() {
            // Blocks the test thread until either callback has run, and fails through until after
            // 10 s.
            until(() -> done);
            return this;
        }
    }
}
