package com.zk.chameleon.testing;

import static org.junit.Assert.fail;

import android.app.Activity;
import android.os.Looper;

import com.zk.chameleon.channel.ZKChannelUnionCallBack;
import com.zk.standin.server.StandInServer;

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

    /** Runs the main looper until the condition holds; fails after 10 s. */
    public static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out waiting");
    }

    /** Lets the main looper run for a while (for things that should NOT happen). */
    public static void settle(long millis) {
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
            done = true;
        }

        @Override
        public void onFailure(int code, String msg) {
            this.code = code;
            this.msg = msg;
            done = true;
        }

        /** Waits for the answer. */
        public Answer<T> await() {
            until(() -> done);
            return this;
        }
    }
}
