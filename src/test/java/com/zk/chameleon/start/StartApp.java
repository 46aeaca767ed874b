/*
 * Walks the app's start under Robolectric and prints each screen instead of asserting. open()
 * builds whichever activity class an intent names, next() and dialog() poll until the following
 * activity or dialog appears, and show(), texts() and webViews() walk the view tree to print it.
 * Each step waits for the one before it, so the order of steps in start() is the order the app
 * moves in, and the server is stopped in finally whatever happens.
 */
package com.zk.chameleon.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.zk.chameleon.testing.Host;
import com.zk.chameleon.ui.h5.H5GameActivity;
import com.zk.standin.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The README's start command (not part of the test run):
 * mvn -q -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 * Runs the app in Robolectric, its host here, against the server stand-in: the launcher activity
 * of the manifest (application ChannelProxyApplication), the agreement (agreed), the launch page and
 * its redirect, the game screen; prints what each screen shows. The stand-in cannot redirect a
 * WebView under Robolectric, so the host plays the launch page's navigation to a "404plus" URL, as
 * the launch host answers.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        StandInServer server = StandInServer.start();
        try {
            say("app " + RuntimeEnvironment.getApplication().getClass().getName() + ", server stand-in " + server.url());
            Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            Activity screen = open(launcher);

            // Waits until the fragment tagged "ProtocolDialog" is a DialogFragment whose dialog is
            // showing before reading or pressing it.
            DialogFragment agreement = dialog(screen, "ProtocolDialog");
            show(screen);
            say("user taps \"" + press(agreement, "同意") + "\"");

            // The tap on the agree button starts the next activity, which the cast below expects
            // to be H5GameActivity.
            screen = open(next(screen));
            WebView launchPage = ((H5GameActivity) screen).baseWebView;
            show(screen);
            say("  launch page web view (not attached until its redirect) " + shadowOf(launchPage).getLastLoadedUrl());
            String redirect = "https://launch.example/r/404plus?game_id=1001&ad_id=2001";
            say("launch page navigates to " + redirect);
            // Calling the client's shouldOverrideUrlLoading with the redirect plays the navigation
            // the page would make, and the activity answers by starting the game screen.
            shadowOf(launchPage).getWebViewClient().shouldOverrideUrlLoading(launchPage, redirect);

            Activity game = open(next(screen));
            // Walks the view tree again on each poll, because the WebView may be added late, until
            // it holds a WebView whose last URL is an http page.
            Host.until(() -> !webViews(game.getWindow().getDecorView()).isEmpty()
                    && isPage(shadowOf(webViews(game.getWindow().getDecorView()).get(0)).getLastLoadedUrl()));
            show(game);
        } finally {
            server.stop();
        }
    }

    private static Activity open(Intent intent) throws ClassNotFoundException {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static Intent next(Activity from) {
        Host.until(() -> {
            // Moves the main looper's clock on by 50 ms on each poll so that delayed posts come
            // due; otherwise a start posted with a delay would never run.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            return shadowOf(from).peekNextStartedActivity() != null;
        });
        // get, unlike peek, consumes the intent, so the next call to next() waits for a newly
        // started activity.
        return shadowOf(from).getNextStartedActivity();
    }

    private static DialogFragment dialog(Activity activity, String tag) {
        Host.until(() -> {
            Fragment f = activity.getFragmentManager().findFragmentByTag(tag);
            return f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null
                    && ((DialogFragment) f).getDialog().isShowing();
        });
        return (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
    }

    /** Prints the screen: its activity, the texts of its open dialogs, the URL its web views loaded. */
    private static void show(Activity activity) {
        say("screen " + activity.getClass().getName());
        for (Fragment f : activity.getFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null
                    && ((DialogFragment) f).getDialog().isShowing() && f.getView() != null) {
                say("  dialog " + f.getClass().getSimpleName() + ":");
                texts(f.getView());
            }
        }
        for (WebView web : webViews(activity.getWindow().getDecorView())) {
            say("  web view " + shadowOf(web).getLastLoadedUrl());
        }
    }

    private static String press(DialogFragment dialog, String label) {
        for (TextView view : textViews(dialog.getView(), new ArrayList<>())) {
            // Every view whose text matches is clicked, not only the first, and the label is
            // returned for the printout even when nothing matched.
            if (label.contentEquals(view.getText())) {
                view.performClick();
            }
        }
        return label;
    }

    private static boolean isPage(String url) {
        // Only URLs starting with "http" count as a loaded page; null and about:blank keep the
        // wait going.
        return url != null && url.startsWith("http");
    }

    private static void texts(View root) {
        for (TextView view : textViews(root, new ArrayList<>())) {
            // Empty text views are skipped, and buttons are printed in brackets to tell them apart
            // from plain text.
            if (view.getText().length() > 0) {
                say("    " + (view instanceof Button ? "[" + view.getText() + "]" : view.getText()));
            }
        }
    }

    /**
     * Collects TextViews depth-first in layout order, buttons included since Button is a TextView,
     * without descending into a WebView.
     */
    private static List<TextView> textViews(View view, List<TextView> out) {
        if (view instanceof TextView) {
            out.add((TextView) view);
        } else if (view instanceof ViewGroup && !(view instanceof WebView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                textViews(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }

    /**
     * Unlike textViews, builds a new list at each level and merges it upward.
     */
    private static List<WebView> webViews(View view) {
        List<WebView> out = new ArrayList<>();
        if (view instanceof WebView) {
            out.add((WebView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(webViews(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    private static void say(String line) {
        System.out.println("[start] " + line);
    }
}
