/*
 * Drives the notice module end to end against a StandInServer. A game activity logs in through
 * ZKChannelInterface and reports its role, and the test then checks the list, report and voucher
 * calls the server receives. Time is advanced on Robolectric's main looper, fragments are looked
 * up by tag, and views are found by resource name. InvokeUi's static queue, running flag and
 * context, along with other singletons, survive from one test method to the next, so setUp resets
 * them through reflection. tearDown puts back the real DeviceInfo that sdkVersion may have swapped
 * out.
 */
package com.galratro.core.notice;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.galratro.core.httpServer.RedPackageHttpHelper;
import com.galratro.core.interfaces.UnionCallBack;
import com.galratro.core.manager.SdkActivityStackManager;
import com.zk.chameleon.channel.InfomationType;
import com.zk.chameleon.channel.ZKChannelInterface;
import com.zk.chameleon.channel.common.bean.DeviceInfo;
import com.zk.chameleon.testing.Host;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.Collection;
import java.util.concurrent.Callable;

/**
 * Notices and the voucher check, from a game's login and first role report; also
 * RedPackageHttpHelper and SdkActivityStackManager.
 */
@RunWith(RobolectricTestRunner.class)
public class NoticeTest {
    /**
     * Report calls carry a "type" field: 1 counts showings and 2 counts taps, going by which
     * actions the tests pair with each.
     */
    private static final String REPORT = "/api/v1/notice/report";
    private static final String LIST = "/api/v1/notice/list";
    private StandInServer server;
    private Activity game;
    private JSONObject login;
    private DeviceInfo realDeviceInfo;

    @Before
    public void setUp() throws Exception {
        // Each test gets a fresh server, so call lists and settings never carry over between
        // tests.
        server = StandInServer.start();
        // The notice module's statics outlive a test method: start each from a clean queue.
        queue("sPending").clear();
        queue("sQueuedIds").clear();
        field(InvokeUi.class, "sRunning").set(null, false);
        field(InvokeUi.class, "sContext").set(null, null);
        field(ZKChannelInterface.class, "mRoleInfo").set(null, null);
        // Clearing the singleton makes getInstance build a fresh stack for this test.
        field(SdkActivityStackManager.class, "manager").set(null, null);
        // Kept so that sdkVersion can copy its fields and tearDown can restore it.
        realDeviceInfo = DeviceInfo.getInstance();
    }

    @After
    public void tearDown() throws Exception {
        field(DeviceInfo.class, "sInstance").set(null, realDeviceInfo);
        server.stop();
    }

    /**
     * Reflection helper that opens up private or static fields for reading and writing.
     */
    private static Field field(Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** The game logs in (code exchange through the union channel) and reports its first role. */
    private void loginAndReport() throws Exception {
        // Reporting the role is what makes the module ask for the notice list: the tests expect
        // the role_id "11" on that list call.
        initAndLogin();
        ZKChannelInterface.uploadInformation(game, InfomationType.ENTER_GAME_SERVER, new JSONObject()
                .put("role_id", "11").put("role_name", "勇者").put("role_level", "3")
                .put("server_id", "7").put("server_name", "七区"));
    }

    private void initAndLogin() {
        game = Host.game();
        Host.Answer<Integer> init = new Host.Answer<>();
        ZKChannelInterface.init(game, init);
        // login must wait for init to answer, or the channel is not ready for it.
        init.await();
        login();
    }

    private void login() {
        Host.Answer<JSONObject> answer = new Host.Answer<>();
        ZKChannelInterface.login(game, answer, () -> { });
        answer.await();
        // Fails with the channel's message if login was refused.
        assertTrue(answer.msg, answer.success);
        login = answer.data;
    }

    /** zkChannelSdk.json's sdk_version as DeviceInfo hands it out (the asset itself stays). */
    private void sdkVersion(String version) throws Exception {
        // An anonymous DeviceInfo that changes only getSdkVersion.
        DeviceInfo swapped = new DeviceInfo() {
            @Override
            public String getSdkVersion(Context context) {
                return version;
            }
        };
        // Copying every instance field from the real DeviceInfo means only the version differs.
        // Static fields are skipped, since they are shared anyway.
        for (Field f : DeviceInfo.class.getDeclaredFields()) {
            if (!Modifier.isStatic(f.getModifiers())) {
                f.setAccessible(true);
                f.set(swapped, f.get(realDeviceInfo));
            }
        }
        field(DeviceInfo.class, "sInstance").set(null, swapped);
    }

    /** InvokeUi's pending notices and the ids it has taken (the list answer is handled). */
    private static Collection<?> queue(String name) throws Exception {
        // The cast fails if the field is not a Collection.
        return (Collection<?>) field(InvokeUi.class, name).get(null);
    }

    private static void until(Callable<Boolean> condition) {
        // Host.until takes a condition that throws no checked exceptions, so checked failures are
        // rethrown here as AssertionError.
        Host.until(() -> {
            try {
                return condition.call();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    private static void minutes(int n) {
        // Advancing the main looper's clock fires delay timers due within n minutes. The 300 ms
        // settle then lets any network work they started finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(n));
        Host.settle(300);
    }

    private long reports(int type) {
        return server.calls(REPORT).stream().filter(c -> c.num("type") == type).count();
    }

    private <T extends View> T view(View root, String name) {
        // Looks ids up by name in the game's resources, the same way the module finds its own
        // views.
        return root.findViewById(game.getResources().getIdentifier(name, "id", game.getPackageName()));
    }

    private Fragment fragment(String tag) {
        return game.getFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void typeOneNoticeShowsAfterItsDelayReportsAndOpensItsPage() throws Exception {
        // A one-minute delay: the banner must not exist before minutes(1) and must appear after
        // it.
        server.settings.put("notice.pop_delay_time", 1);
        loginAndReport();
        // One queued id shows that the list answer was handled.
        until(() -> queue("sQueuedIds").size() == 1);
        assertEquals("11", server.last(LIST).str("role_id"));
        assertNull(fragment("notify_tip"));

        minutes(1);
        Host.until(() -> fragment("notify_tip") != null);
        DialogFragment tip = (DialogFragment) fragment("notify_tip");
        TextView text = view(tip.getView(), "zk_new_tv_notification_tip");
        // The role name and the server id "7" from loginAndReport end up in the banner text.
        assertTrue(text.getText().toString(), text.getText().toString().contains("勇者，欢迎来到7服"));
        Host.until(() -> reports(1) == 1);
        StandInServer.Call impression = server.last(REPORT);
        assertEquals(1, impression.num("notice_type"));
        assertTrue(text.getText().toString().startsWith("公告" + impression.num("notice_id")));

        // Tapping the banner reports a click for the same notice id, closes the banner and opens
        // the notice page in a BaseWebView fragment.
        view(tip.getView(), "zk_new_iv_notification_fl").performClick();
        Host.until(() -> reports(2) == 1 && fragment("activityWebTip") != null);
        assertEquals(impression.num("notice_id"), server.last(REPORT).num("notice_id"));
        assertFalse(tip.isAdded());
        View page = ((ViewGroup) fragment("activityWebTip").getView()).getChildAt(0);
        assertTrue(page instanceof BaseWebView);
        assertTrue(shadowOf((BaseWebView) page).getLastLoadedUrl().contains("/notice/" + impression.num("notice_id")));

        // Five more minutes pass without a second showing.
        minutes(5); // pop_type 1: one show only
        assertEquals(1, reports(1));
    }

    @Test
    public void typesTwoThreeFourShowInTurnAsEachCloses() throws Exception {
        // Three notices, one per type, shown one after another.
        server.settings.put("notice.types", "2,3,4");
        // Redirect type 2 sends the tap to an outside browser through ACTION_VIEW instead of an
        // in-app page.
        server.settings.put("notice.2.redirect_type", 2);
        // This setting is expected to put FLAG_SECURE on the report dialog's window.
        server.settings.put("notice.2.is_forbidden_screenshot", true);
        loginAndReport();

        Host.until(() -> fragment("certify_tip") != null);
        DialogFragment report = (DialogFragment) fragment("certify_tip");
        assertNotEquals(0, report.getDialog().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE);
        TextView text = view(report.getView(), "zk_new_tv_report_tip");
        assertTrue(text.getText().toString().contains("勇者"));
        view(report.getView(), "zk_new_fl_report_tip").performClick();
        Intent browser = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.getDataString().contains("/notice/2"));

        // Closing the report shows the picture, enlarged, loaded by Glide.
        Host.until(() -> fragment("pic_tip") != null && fragment("pic_tip").getView() != null);
        PictureTipMinimizeDialog big = (PictureTipMinimizeDialog) fragment("pic_tip");
        ImageView picture = view(big.getView(), "zk_image_gif_tip");
        Host.until(() -> picture.getDrawable() != null);
        ImageView shrink = view(big.getView(), "zk_image_shrink_enlarge");
        assertEquals(View.VISIBLE, shrink.getVisibility());

        // Shrinking swaps in a new pic_tip fragment showing only the icon, with no close button.
        // Tapping the icon swaps in yet another, enlarged one.
        shrink.performClick();
        Host.until(() -> fragment("pic_tip") != null && fragment("pic_tip") != big && fragment("pic_tip").getView() != null);
        PictureTipMinimizeDialog icon = (PictureTipMinimizeDialog) fragment("pic_tip");
        assertEquals(View.GONE, view(icon.getView(), "zk_new_iv_close").getVisibility());
        view(icon.getView(), "zk_image_gif_tip").performClick();
        Host.until(() -> fragment("pic_tip") != null && fragment("pic_tip") != icon && fragment("pic_tip").getView() != null);
        PictureTipMinimizeDialog enlarged = (PictureTipMinimizeDialog) fragment("pic_tip");
        assertEquals(View.VISIBLE, view(enlarged.getView(), "zk_new_iv_close").getVisibility());
        Host.until(() -> reports(2) == 2); // the report tap and the icon tap

        // Closing the picture shows the bubble with the user id; copy puts it on the clipboard.
        view(enlarged.getView(), "zk_new_iv_close").performClick();
        ShadowWindowManagerImpl windows = Shadow.extract(game.getWindowManager());
        Host.until(() -> windows.getViews().stream().anyMatch(v -> v instanceof TopBubbleView));
        View bubble = windows.getViews().stream().filter(v -> v instanceof TopBubbleView).findFirst().get();
        // The login answer's user_id carries a "cp_" prefix that the bubble leaves out: "cp_123"
        // would be shown as "123".
        String userId = login.optString("user_id").substring("cp_".length());
        assertEquals(userId, ((TextView) view(bubble, "zk_userid_tv")).getText().toString());
        view(bubble, "zk_copy_tv").performClick();
        ClipboardManager clipboard = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(userId, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Three showings: the report, the picture and the bubble.
        Host.until(() -> reports(1) == 3);

        // The bubble removes itself within three seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(windows.getViews().contains(bubble));
    }

    @Test
    public void popNumBoundsRepeatsAndResumesDoNotAddTimers() throws Exception {
        // Pop type 0 repeats a showing every delay, and pop_num 2 stops it after two.
        server.settings.put("notice.pop_type", 0);
        server.settings.put("notice.pop_num", 2);
        server.settings.put("notice.pop_delay_time", 1);
        server.settings.put("notice.bg_image", "not base64 %%"); // a bad picture leaves the banner plain
        loginAndReport();
        until(() -> queue("sQueuedIds").size() == 1);
        // Each resume asks for the list again: two resumes make three list calls in all. Because
        // the id is already in sQueuedIds, no second timer starts, and the count below stays at
        // two.
        ZKChannelInterface.onResume(game);
        ZKChannelInterface.onResume(game);
        Host.until(() -> server.calls(LIST).size() == 3);
        Host.settle(300);

        minutes(1);
        Host.until(() -> reports(1) == 1);
        minutes(1);
        Host.until(() -> reports(1) == 2);
        minutes(3);
        assertEquals(2, reports(1));
    }

    @Test
    public void aLoggedOutTickShowsNothingAndTheNextNoticeFollows() throws Exception {
        server.settings.put("notice.types", "1,2");
        server.settings.put("notice.pop_delay_time", 1);
        loginAndReport();
        // One notice is still waiting in sPending when the player logs out.
        until(() -> queue("sPending").size() == 1);
        ZKChannelInterface.logout(game);

        // The tick that falls while logged out shows nothing and reports nothing.
        minutes(1);
        assertNull(fragment("notify_tip"));
        assertEquals(0, reports(1));

        login();
        // After logging back in, the resume asks for the list a second time and the pending queue
        // drains.
        ZKChannelInterface.onResume(game);
        until(() -> server.calls(LIST).size() == 2 && queue("sPending").isEmpty());
        minutes(1);
        // The type-2 notice is the first and only one shown; the banner for type 1 never appears.
        Host.until(() -> fragment("certify_tip") != null && reports(1) == 1);
        assertEquals(2, server.last(REPORT).num("notice_type"));
        assertNull(fragment("notify_tip"));
    }

    @Test
    public void sdkVersionGates() throws Exception {
        // The voucher check is switched on, so each login can make a voucher call.
        server.settings.put("notice.voucher", true);
        // Across the three versions, in all, the list is asked for once and the voucher once. The
        // voucher call is awaited after the login under "33.0.1".
        sdkVersion("10.2.0");
        loginAndReport();

        sdkVersion("33.0.1");
        login();
        Host.until(() -> server.calls("/api/v1/notice/voucher").size() == 1);
        ZKChannelInterface.onResume(game);

        // The real DeviceInfo brings back the version the asset itself declares.
        field(DeviceInfo.class, "sInstance").set(null, realDeviceInfo); // the asset's own version
        ZKChannelInterface.onResume(game);
        Host.until(() -> server.calls(LIST).size() == 1);
        Host.settle(300);
        assertEquals(1, server.calls(LIST).size());
        assertEquals(1, server.calls("/api/v1/notice/voucher").size());
    }

    @Test
    public void voucherOpensThePictureTip() throws Exception {
        server.settings.put("notice.voucher", true);
        initAndLogin();
        // With the voucher on, login starts PictureTipActivity and reports its showing with notice
        // type 3.
        Host.until(() -> shadowOf(game).peekNextStartedActivity() != null);
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(PictureTipActivity.class.getName(), intent.getComponent().getClassName());
        Host.until(() -> reports(1) == 1);
        assertEquals(3, server.last(REPORT).num("notice_type"));

        // Robolectric does not start the activity from the intent, so it is built by hand from
        // that same intent.
        Activity tip = Robolectric.buildActivity(PictureTipActivity.class, intent).setup().get();
        ImageView picture = tip.findViewById(tip.getResources().getIdentifier("zk_image_gif_tip", "id", tip.getPackageName()));
        Host.until(() -> picture.getDrawable() != null);
        picture.performClick();
        Host.until(() -> reports(2) == 1);
        Intent browser = shadowOf(tip).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The voucher page link carries the access token the report was sent with.
        assertTrue(browser.getDataString().contains("/voucher?access_token=" + server.last(REPORT).str("access_token")));
        tip.findViewById(tip.getResources().getIdentifier("zk_new_iv_close", "id", tip.getPackageName())).performClick();
        // The close image finishes the activity.
        assertTrue(tip.isFinishing());
    }

    @Test
    public void redPackageRecord() {
        class Result implements UnionCallBack<String> {
            volatile String data;
            volatile String error;

            public void onSuccess(String d) {
                data = d;
            }

            public void onFailure(String msg) {
                error = msg;
            }
        }
        Result ok = new Result();
        RedPackageHttpHelper.getInstance().getRedPackageInfo("ld400", ok);
        Host.until(() -> ok.data != null);
        assertTrue(ok.data, ok.data.contains("\"app_id\":\"ld400\"") && ok.data.contains("rp_ld400_1"));

        // Nothing listens on port 1, so the request fails and onFailure gets the network error
        // message.
        System.setProperty("zk.server", "http://127.0.0.1:1");
        Result down = new Result();
        RedPackageHttpHelper.getInstance().getRedPackageInfo("ld400", down);
        Host.until(() -> down.error != null);
        assertEquals("网络错误～", down.error);

        System.setProperty("zk.server", server.url());
        server.settings.put("redpackage.fail", true);
        Result none = new Result();
        RedPackageHttpHelper.getInstance().getRedPackageInfo("ld400", none);
        Host.until(() -> none.error != null);
        assertEquals("暂无记录", none.error);
    }

    @Test
    public void aLaterNoticeKeepsItsOwnPopCount() throws Exception {
        server.settings.put("notice.types", "1,2");
        // Pop type 0 with two notices checks that the second one keeps its own showing count after
        // the first one's banner is closed.
        server.settings.put("notice.pop_type", 0);
        server.settings.put("notice.pop_delay_time", 1);
        loginAndReport();
        until(() -> queue("sPending").size() == 1);
        minutes(1);
        Host.until(() -> fragment("notify_tip") != null && fragment("notify_tip").getView() != null);
        view(fragment("notify_tip").getView(), "zk_new_iv_notification_close").performClick();
        Host.until(() -> fragment("notify_tip") == null);
        minutes(1);
        // Two showings in all: one for each notice.
        Host.until(() -> fragment("certify_tip") != null && reports(1) == 2);
    }

    @Test
    public void bannerShowsAgainAfterRecreation() throws Exception {
        ActivityController<Activity> host = Robolectric.buildActivity(Activity.class).setup();
        game = host.get();
        // Calls the banner directly on a plain activity, without going through the server.
        new NotificationLogic().invokeNotificationGameUiV2(game, "t", 1, "公告", "", "", "", 1, 1, 0, false, new JSONObject());
        Host.until(() -> fragment("notify_tip") != null && fragment("notify_tip").getView() != null);
        // After recreation the restored banner fragment must get its background again.
        game = host.recreate().get();
        Host.until(() -> fragment("notify_tip") != null && fragment("notify_tip").getView() != null);
        assertNotNull(view(fragment("notify_tip").getView(), "zk_new_iv_notification_fl").getBackground());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void enlargedPictureFitsTheScreenAndLinksNoAppOpensDoNotCrash() throws Exception {
        server.settings.put("notice.types", "2,3");
        server.settings.put("notice.redirect_type", 2);
        // With this on, starting an activity that no installed app can handle throws
        // ActivityNotFoundException. The taps below must not let that escape.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        loginAndReport();
        Host.until(() -> fragment("certify_tip") != null && fragment("certify_tip").getView() != null);
        view(fragment("certify_tip").getView(), "zk_new_fl_report_tip").performClick();
        Host.until(() -> fragment("pic_tip") != null && fragment("pic_tip").getView() != null);
        ImageView picture = view(fragment("pic_tip").getView(), "zk_image_gif_tip");
        Host.until(() -> picture.getDrawable() != null);
        Point screen = new Point();
        game.getWindowManager().getDefaultDisplay().getRealSize(screen);
        // The enlarged picture is 70% of the real screen width: a 720-pixel-wide screen gives 504.
        assertEquals((int) (screen.x * 0.7), picture.getLayoutParams().width);
        picture.performClick();
        // The tap is still reported as a click even though no app can open the link.
        Host.until(() -> reports(2) == 2);
    }

    @Test
    public void voucherLinkNoAppOpensDoesNotCrash() throws Exception {
        server.settings.put("notice.voucher", true);
        initAndLogin();
        Host.until(() -> shadowOf(game).peekNextStartedActivity() != null);
        Activity tip = Robolectric.buildActivity(PictureTipActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        tip.findViewById(tip.getResources().getIdentifier("zk_image_gif_tip", "id", tip.getPackageName())).performClick();
        Host.until(() -> reports(2) == 1);
        // The voucher screen stays open when its link cannot be opened.
        assertFalse(tip.isFinishing());
    }

    @Test
    public void fileChooserWithoutStoragePermissionIsAnswered() {
        BaseWebView page = new BaseWebView(Host.game());
        // The answer starts as an empty array, not null, so a null afterwards proves the callback
        // ran, and ran with null.
        Uri[][] answer = {new Uri[0]};
        // Returning true tells the WebView that the chooser request was handled.
        assertTrue(shadowOf(page).getWebChromeClient().onShowFileChooser(page, v -> answer[0] = v, null));
        assertNull(answer[0]);
    }

    @Test
    public void bubbleThatCannotBeAddedHidesAgain() throws Exception {
        game = Host.game();
        TopBubbleView bubble = new TopBubbleView(game);
        bubble.show(game, new JSONObject().put("is_forbidden_screenshot", true));
        // Adding the bubble here first makes the add inside show() fail, since the window manager
        // already holds it.
        game.getWindowManager().addView(bubble, new WindowManager.LayoutParams());
        bubble.show();
        Host.settle(100);
        // When the add fails, the bubble reports itself hidden. The activity window is also left
        // without FLAG_SECURE, even though the notice forbade screenshots.
        assertFalse(bubble.isShow());
        assertEquals(0, game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE);
    }

    @Test
    public void stackManagerPopsLastPushedFirst() {
        SdkActivityStackManager stack = SdkActivityStackManager.getInstance();
        Activity first = Host.game();
        Activity second = Host.game();
        stack.pushActivity(first);
        stack.pushActivity(second);
        // Last pushed comes out first. An empty stack returns null rather than an empty reference.
        assertSame(second, stack.popActivity().get());
        assertSame(first, stack.popActivity().get());
        assertNull(stack.popActivity());

        DialogFragment a = new NotificationDialog();
        DialogFragment b = new ReportTipDialog();
        stack.pushDialogFragment(a);
        stack.pushDialogFragment(b);
        // topDialogFragment removes as well as returns: the second call yields the earlier dialog.
        assertSame(b, stack.topDialogFragment().get());
        assertSame(a, stack.topDialogFragment().get());
        assertNull(stack.topDialogFragment());

        FrameLayout bubble = new FrameLayout(RuntimeEnvironment.getApplication());
        stack.pushFrameLayout(bubble);
        assertSame(bubble, stack.popFrameLayout().get());
        assertNull(stack.popFrameLayout());
    }
}
