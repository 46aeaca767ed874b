/*
 * Starts ProtocolActivity as the launcher activity and follows what it shows next: the update,
 * agreement, confirm, detail and failure dialogs, and which activity it starts. StandInServer
 * settings choose the server's answers (update type, audit review and screen mode, agreement
 * failure), and server.last and calls read back the requests that were made. All waiting goes
 * through run, which moves the main looper's clock 50 ms on each poll so that delayed posts fire;
 * shown and next are built on it. exitCode catches a process exit by trapping System.exit with a
 * SecurityManager, and appTask installs one ShadowAppTask so that task removal can be checked.
 */
package com.zk.chameleon.ui.dialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.DialogFragment;
import android.content.Intent;
import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.galratro.core.updateapk.ApplicationManager;
import com.github.gzuliyujiang.oaid.DeviceIdentifier;
import com.zk.chameleon.channel.ZKChannelInterface;
import com.zk.chameleon.channel.res.UIManager;
import com.zk.chameleon.channel.utils.MultiMethodLimiter;
import com.zk.chameleon.channel.utils.PreferenceUtil;
import com.zk.chameleon.testing.Host;
import com.zk.chameleon.ts.H5TsServerGameActivity;
import com.zk.chameleon.ui.h5.H5GameActivity;
import com.zk.standin.server.StandInServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppTask;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.lang.reflect.Field;
import java.security.Permission;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Launch screen, update check and agreement, from the launcher ProtocolActivity. */
@RunWith(RobolectricTestRunner.class)
public class LaunchFlowTest {
    private static final String AGREEMENT = "/api/v1/agreement/get";
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        // Once-per-process state of the program, reset so each test starts as a fresh process.
        Field shown = ApplicationManager.class.getDeclaredField("updateShow");
        shown.setAccessible(true);
        shown.set(null, false);
        Field counts = MultiMethodLimiter.class.getDeclaredField("COUNTS");
        counts.setAccessible(true);
        ((Map<?, ?>) counts.get(null)).clear();
    }

    @After
    public void tearDown() {
        // Makes sure that no SecurityManager outlives a test, even one that fails before
        // exitCode's own reset.
        System.setSecurityManager(null);
        server.stop();
    }

    @Test
    public void agreeSavesAndStartsTheProtocolActivityWithTheOaidStored() throws Exception {
        ProtocolActivity launcher = launch();
        // shown waits until the dialog is actually showing, not only until the fragment has been
        // added.
        DialogFragment dialog = shown(launcher, "ProtocolDialog");
        assertEquals("用户协议与隐私政策", text(dialog, "zk_new_union_common_protocol_v2_main_title"));
        // Checks the game_id sent in the request that the agreement dialog was built from.
        assertEquals("1001", server.last(AGREEMENT).str("game_id"));

        // click also idles the looper, so work that the click posts has run before the next
        // assert.
        click(dialog, "zk_new_union_common_protocol_v2_agree_btn");
        assertTrue(PreferenceUtil.getBoolean(launcher, "isAgree"));
        assertEquals(H5GameActivity.class.getName(), next(launcher).getComponent().getClassName());
        assertTrue(launcher.isFinishing());
        String oaid = DeviceIdentifier.getOAID(launcher);
        // The OAID is saved asynchronously, so the test polls until the stored value equals the
        // one DeviceIdentifier returns.
        Host.until(() -> oaid.equals(PreferenceUtil.getString(launcher, "zkOaid")));
    }

    @Test
    public void agreedUserGoesToTheReviewScreenWithoutAgreementRequest() throws Exception {
        // Review mode is on and isAgree is already saved, so the launcher skips the agreement and
        // goes to H5TsServerGameActivity with the server's screen mode.
        server.settings.put("audit.review", true);
        server.settings.put("audit.screen_mode", 2);
        PreferenceUtil.putBoolean(RuntimeEnvironment.getApplication(), "isAgree", true);
        ProtocolActivity launcher = launch();
        Intent next = next(launcher);
        assertEquals(H5TsServerGameActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("https://h5.game-portal.example/review/index.html?game_id=1001&ad_id=2001",
                next.getStringExtra("entry_point"));
        assertEquals(2, next.getIntExtra("screen_mode", 0));
        assertTrue(launcher.isFinishing());
        // An empty call list proves that no agreement request was sent at all.
        assertTrue(server.calls(AGREEMENT).isEmpty());
    }

    @Test
    public void auditNetworkFailureStillStartsTheGame() throws Exception {
        // A route that throws makes the audit request fail; the launcher must still reach
        // H5GameActivity.
        server.route("/api/v1/game/audit/get", call -> {
            throw new IOException("dropped");
        });
        PreferenceUtil.putBoolean(RuntimeEnvironment.getApplication(), "isAgree", true);
        assertEquals(H5GameActivity.class.getName(), next(launch()).getComponent().getClassName());
    }

    @Test
    public void agreementFailureOffersRetryAndExit() throws Exception {
        server.settings.put("agreement.fail", true);
        ProtocolActivity launcher = launch();
        // First launch: the agreement request fails, so the failure dialog shows instead of the
        // agreement.
        DialogFragment failed = shown(launcher, "init fail");
        assertEquals("初始化失败", text(failed, "zk_common_title"));
        // The failure setting is cleared before the retry, so retrying loads the agreement
        // successfully.
        server.settings.remove("agreement.fail");
        click(failed, "zk_common_positive");
        shown(launcher, "ProtocolDialog");

        server.settings.put("agreement.fail", true);
        // A second launch fails again, and this time the cancel button leaves the game.
        ProtocolActivity second = launch();
        ActivityManager.AppTask task = appTask();
        failed = shown(second, "init fail");
        assertEquals("退出游戏", text(failed, "zk_common_cancel"));
        // Exit status 0 is expected, and the installed task must then be finished and removed.
        assertEquals(0, exitCode(() -> click(shown(second, "init fail"), "zk_common_cancel")));
        assertTrue(shadowOf(task).isFinishedAndRemoved());
    }

    @Test
    public void disagreeShowsTheConfirmDialogThatReviewClosesAndExitLeaves() throws Exception {
        ProtocolActivity launcher = launch();
        DialogFragment agreement = shown(launcher, "ProtocolDialog");
        click(agreement, "zk_new_union_common_protocol_v2_disagree_btn");
        DialogFragment confirm = shown(launcher, "ProtocolDialogV2");
        assertEquals("您需要同意《用户协议》与《隐私政策》才能继续游戏。", text(confirm, "zk_new_union_common_v2_disagree_tv"));
        // The agree button on the confirm dialog only closes it: the agreement stays on screen,
        // nothing is saved and no activity is started.
        click(confirm, "zk_new_union_common_protocol_v2_agree_btn");
        Host.until(() -> launcher.getFragmentManager().findFragmentByTag("ProtocolDialogV2") == null);
        assertTrue(agreement.getDialog().isShowing());
        assertFalse(PreferenceUtil.getBoolean(launcher, "isAgree"));
        assertNull(shadowOf(launcher).getNextStartedActivity());

        click(agreement, "zk_new_union_common_protocol_v2_disagree_btn");
        // Disagreeing a second time, on the confirm dialog, ends the process with status 0.
        assertEquals(0, exitCode(() -> click(shown(launcher, "ProtocolDialogV2"), "zk_new_union_common_protocol_v2_disagree_btn")));
    }

    @Test
    public void aLinkInTheAgreementOpensTheDetailDialogOnItsUrl() throws Exception {
        ProtocolActivity launcher = launch();
        DialogFragment agreement = shown(launcher, "ProtocolDialog");
        TextView content = agreement.getView().findViewById(UIManager.getID(launcher, "zk_new_union_common_protocol_v2_main_content"));
        Spannable text = (Spannable) content.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // The agreement text holds two links; the second opens the privacy page with game_id and
        // ad_id appended.
        assertEquals(2, links.length);
        // Calling onClick directly takes the place of a tap on the second link.
        links[1].onClick(content);
        DialogFragment detail = shown(launcher, "ProtocolDetailDialog");
        WebView page = detail.getView().findViewById(UIManager.getID(launcher, "zk_new_union_common_protocol_detail_wv"));
        assertEquals("https://agreement.example/privacy.html?game_id=1001&ad_id=2001", shadowOf(page).getLastLoadedUrl());
        // The image in the detail dialog closes it.
        click(detail, "zk_new_union_common_protocol_detail_img");
        Host.until(() -> launcher.getFragmentManager().findFragmentByTag("ProtocolDetailDialog") == null);
    }

    @Test
    public void anAgreementDialogThatCannotBeBuiltClosesAndTellsTheCaller() {
        Activity game = Host.game();
        Host.Answer<Object> answer = new Host.Answer<>();
        ProtocolDialogV2 dialog = new ProtocolDialogV2();
        // No texts are set, so building the content fails; the dialog must dismiss itself and
        // report onFailure.
        dialog.setCallBack(callBack(answer));
        // No texts set: the content cannot be built.
        dialog.show(game.getFragmentManager(), "ProtocolDialog");
        // run advances the clock as well, so a delayed dismissal also gets to happen.
        run(() -> answer.done && game.getFragmentManager().findFragmentByTag("ProtocolDialog") == null);
        assertFalse(answer.success);
    }

    @Test
    public void hookProtocolShowsWithoutAMetaDataBundle() {
        Activity game = Host.game();
        // With the meta-data bundle gone, hookProtocol must still show the dialog, and the missing
        // URL appears as " null " in the href.
        shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName()).applicationInfo.metaData = null;
        ZKChannelInterface.hookProtocol(game);
        WebView page = shown(game, "ProtocolDialog").getView().findViewById(UIManager.getID(game, "zk_new_main_wv_protocol"));
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("href=\" null \""));
    }

    @Test
    public void updateTypeZeroHandsOnTheResponse() {
        Host.Answer<Object> answer = new Host.Answer<>();
        Activity game = Host.game();
        // Without update.type the response has type 0, and updateApp passes the whole JSON on
        // through onSuccess without showing CheckUpdateDialog.
        new ApplicationManager().updateApp(game, callBack(answer));
        answer.await();
        assertEquals(0, ((JSONObject) answer.data).optInt("type", -1));
        assertNull(game.getFragmentManager().findFragmentByTag("CheckUpdateDialog"));
    }

    @Test
    public void forcedUpdateHasNoSkipAndOpensTheDownload() throws Exception {
        // Type 1 is the forced update: the skip button is hidden, the update button opens the
        // download URL, and the agreement never follows.
        server.settings.put("update.type", 1);
        ProtocolActivity launcher = launch();
        DialogFragment update = shown(launcher, "CheckUpdateDialog");
        assertEquals("发现新版本\n修复已知问题", text(update, "zk_newui_update_info"));
        assertEquals(View.GONE, view(update, "zk_newui_not_update").getVisibility());
        click(update, "zk_newui_update_button");
        Intent download = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("https://download.gamesdk.example/1001/latest.apk", download.getDataString());
        // settle gives any later agreement request time to arrive before the check that none was
        // made.
        Host.settle(300);
        assertTrue(server.calls(AGREEMENT).isEmpty());
    }

    @Test
    public void optionalUpdateSkipGoesOnAndShowsOncePerProcess() throws Exception {
        // Type 2 is the optional update: skip is visible and leads on to the agreement. A second
        // launch in the same process, where updateShow is now true, shows no update dialog.
        server.settings.put("update.type", 2);
        ProtocolActivity launcher = launch();
        DialogFragment update = shown(launcher, "CheckUpdateDialog");
        assertEquals(View.VISIBLE, view(update, "zk_newui_not_update").getVisibility());
        click(update, "zk_newui_not_update");
        shown(launcher, "ProtocolDialog");
        assertNull(launcher.getFragmentManager().findFragmentByTag("CheckUpdateDialog"));

        ProtocolActivity again = launch();
        shown(again, "ProtocolDialog");
        assertNull(again.getFragmentManager().findFragmentByTag("CheckUpdateDialog"));
    }

    @Test
    public void forcedUpdateDialogKeepsItsPromptWhenRecreated() throws Exception {
        server.settings.put("update.type", 1);
        ActivityController<ProtocolActivity> launcher = launcher();
        shown(launcher.get(), "CheckUpdateDialog");
        // recreate destroys and rebuilds the activity; the restored dialog must still hold the
        // server's text and keep skip hidden.
        DialogFragment update = shown(launcher.recreate().get(), "CheckUpdateDialog");
        assertEquals("发现新版本\n修复已知问题", text(update, "zk_newui_update_info"));
        assertEquals(View.GONE, view(update, "zk_newui_not_update").getVisibility());
    }

    @Test
    public void hookProtocolAgreeSavesAndDenyRemovesTheTasks() {
        Activity game = Host.game();
        // On a plain activity, hookProtocol shows an HTML agreement in a web view that links both
        // agreement URLs.
        ZKChannelInterface.hookProtocol(game);
        DialogFragment dialog = shown(game, "ProtocolDialog");
        WebView page = dialog.getView().findViewById(UIManager.getID(game, "zk_new_main_wv_protocol"));
        String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("https://agreement.example/privacy.html"));
        assertTrue(html.contains("https://agreement.example/user.html"));
        click(dialog, "zk_new_main_protocol_button");
        assertTrue(PreferenceUtil.getBoolean(game, "isAgree"));
        Host.until(() -> game.getFragmentManager().findFragmentByTag("ProtocolDialog") == null);

        // The task is installed before the deny tap, so its removal can be observed.
        ActivityManager.AppTask task = appTask();
        ZKChannelInterface.hookProtocol(game);
        click(shown(game, "ProtocolDialog"), "zk_new_main_protocol_denied_button");
        assertTrue(shadowOf(task).isFinishedAndRemoved());
    }

    /** A callback that hands what it is told on to the answer (a failure as code -1). */
    private static com.galratro.core.interfaces.UnionCallBack<Object> callBack(Host.Answer<Object> answer) {
        // Adapts the one-argument onFailure to Answer's (code, msg) form by always passing -1 as
        // the code.
        return new com.galratro.core.interfaces.UnionCallBack<Object>() {
            @Override
            public void onSuccess(Object data) {
                answer.onSuccess(data);
            }

            @Override
            public void onFailure(String msg) {
                answer.onFailure(-1, msg);
            }
        };
    }

    private static ProtocolActivity launch() {
        return launcher().get();
    }

    private static ActivityController<ProtocolActivity> launcher() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), ProtocolActivity.class);
        // setup runs create, start and resume; the dialogs then appear asynchronously, so callers
        // wait through shown or next.
        return Robolectric.buildActivity(ProtocolActivity.class, intent).setup();
    }

    /** Waits, letting the fake clock run too (the agreed path starts after 500 ms). */
    private static void run(BooleanSupplier condition) {
        Host.until(() -> {
            // Idling for 50 ms moves the looper clock forward, so postDelayed work becomes due. A
            // 500 ms delay is reached after about 10 polls.
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            return condition.getAsBoolean();
        });
    }

    private static Intent next(Activity activity) {
        run(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // peek waits without taking the intent from the queue; get then returns it and removes it,
        // so later calls see only newer starts.
        return shadowOf(activity).getNextStartedActivity();
    }

    static DialogFragment shown(Activity activity, String tag) {
        run(() -> {
            DialogFragment f = (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
            // The fragment can be found before its dialog exists or is shown, so the dialog's
            // showing state is checked too.
            return f != null && f.getDialog() != null && f.getDialog().isShowing();
        });
        return (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
    }

    private static View view(DialogFragment dialog, String id) {
        return dialog.getView().findViewById(UIManager.getID(dialog.getActivity(), id));
    }

    private static String text(DialogFragment dialog, String id) {
        return ((TextView) view(dialog, id)).getText().toString();
    }

    private static void click(DialogFragment dialog, String id) {
        // performClick runs the listener on the calling thread; the idle afterwards runs anything
        // that the listener posts.
        view(dialog, id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static ActivityManager.AppTask appTask() {
        ActivityManager.AppTask task = ShadowAppTask.newInstance();
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class))
                .setAppTasks(Collections.singletonList(task));
        return task;
    }

    /** Runs an action that ends the process, with System.exit trapped; returns the exit status. */
    private static int exitCode(Runnable action) {
        // An array lets the anonymous class write the status; -1 remains if the action never
        // exits.
        int[] status = {-1};
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int code) {
                status[0] = code;
                // Throwing stops System.exit from ending the JVM and unwinds the action back to
                // the catch below.
                throw new SecurityException("exit " + code);
            }
        });
        try {
            action.run();
        } catch (SecurityException expected) {
            // the process would end here
        } finally {
            System.setSecurityManager(null);
        }
        return status[0];
    }
}
