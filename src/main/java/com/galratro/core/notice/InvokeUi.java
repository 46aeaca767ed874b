/*
 * Keeps one process-wide notice queue in static fields. configReport posts the role to the notice
 * list; on the main thread, queue then adds unseen notices and starts one if none is running, the
 * running one has stalled, or the activity has changed. ReportTipDialog calls
 * startNextNotification when destroyed, which takes the next notice or leaves the queue idle. An
 * impression report sets sShown, which is what tells a running notice from a stalled one. All
 * queue state is touched only on the main thread, because network answers are handed back through
 * sMainHandler.
 */
package com.galratro.core.notice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.galratro.core.utils.HttpUtil;
import com.galratro.core.utils.LogUtil;
import com.zk.chameleon.channel.ZKChannelInterface;
import com.zk.chameleon.channel.common.bean.ServiceInfo;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The notice module's entry, reached by reflection from ZKChannelInterface. configReport fetches the
 * role's notices and queues them: each runs through its own NotificationLogic, the next one starting
 * when the shown one closes (startNextNotification), or at the next configReport when the running
 * one has not shown by its first tick (e.g. logged out) or the activity has changed.
 * configVoucherNotic shows the voucher activity as a picture notice. reportevent sends impressions
 * and clicks of the notice last shown.
 */
public class InvokeUi {
    /**
     * Notice-list, voucher and event-report endpoints; all three go through post() and its
     * signing.
     */
    private static final String NOTICE_URL = "https://ares.gamesdk.example/api/v1/notice/list";
    private static final String VOUCHER_URL = "https://ares.gamesdk.example/api/v1/notice/voucher";
    private static final String REPORT_URL = "https://ares.gamesdk.example/api/v1/notice/report";

    /** Token, id and type of the notice last shown; reportevent sends them. */
    public static String mAccessToken;
    /**
     * Written by configVoucherNotic here; they are public, so they can also be set from outside
     * this class.
     */
    public static int mNotice_id;
    public static int mNotice_type;
    /** Raw base64 picture that PictureTipActivity shows. */
    public static String bgurl;

    /**
     * OkHttp answers arrive on a worker thread. Posting through this handler puts every onData,
     * and with it queue and sPending, on the main thread.
     */
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());
    /** Ids already queued: configReport runs on every onResume and must not start a notice twice. */
    private static final Set<Integer> sQueuedIds = new HashSet<>();
    /**
     * FIFO: notices start in the order the server listed them.
     */
    private static final LinkedList<JSONObject> sPending = new LinkedList<>();
    /**
     * Weak, so the queue does not keep a closed activity alive; a cleared reference makes
     * startNextNotification go idle.
     */
    private static WeakReference<Context> sContext;
    private static String sToken;
    /**
     * True while the last startNextNotification found a notice to run.
     */
    private static boolean sRunning;
    /** Uptime of the running notice's first tick, and whether it has shown (impression) since. */
    private static long sDueAt;
    /**
     * sDueAt starts at 0, so before any notice has run, the queue counts as due.
     */
    private static boolean sShown;

    private interface OnData {
        void run(JSONObject response);
    }

    public InvokeUi() {
    }

    public void configReport(final Context context, final String accessToken, JSONObject roleInfo) {
        Map<String, Object> params = ServiceInfo.getServerPublicParams();
        params.put("access_token", accessToken);
        // optString gives "" for a missing key, so an incomplete roleInfo still sends all three
        // fields.
        params.put("role_id", roleInfo.optString("role_id"));
        params.put("role_name", roleInfo.optString("role_name"));
        params.put("server_id", roleInfo.optString("server_id"));
        post(NOTICE_URL, params, response -> {
            // Only an array under "data" is queued; any other shape is ignored.
            JSONArray list = response.optJSONArray("data");
            if (list != null) {
                queue(context, accessToken, list);
            }
        });
    }

    /**
     * 检查是否有代金券相关活动: a voucher activity is shown at once in PictureTipActivity.
     */
    public void configVoucherNotic(final String accessToken) {
        Map<String, Object> params = ServiceInfo.getServerPublicParams();
        params.put("access_token", accessToken);
        post(VOUCHER_URL, params, response -> {
            JSONObject voucher = response.optJSONObject("data");
            if (voucher == null) {
                LogUtil.d("===InvokeUi", "no voucher activity");
                return;
            }
            // The picture travels through the static bgurl, while the link and flags go as extras;
            // the impression is reported as soon as the activity is started.
            Activity activity = ZKChannelInterface.context;
            bgurl = voucher.optString("bg_image");
            mAccessToken = accessToken;
            mNotice_id = voucher.optInt("notice_id");
            mNotice_type = voucher.optInt("notice_type");
            activity.startActivity(new Intent(activity, PictureTipActivity.class)
                    .putExtra("realUrl", voucher.optString("redirect_link"))
                    .putExtra("redirect_type", voucher.optInt("redirect_type"))
                    .putExtra("is_forbidden_screenshot", voucher.optBoolean("is_forbidden_screenshot")));
            reportevent(1);
        });
    }

    /**
     * type 1 = impression, 2 = click, for the notice in the statics.
     */
    public static void reportevent(int type) {
        if (type == 1) {
            // Marks the running notice as shown, so queue no longer treats it as stalled.
            sShown = true;
        }
        Map<String, Object> params = ServiceInfo.getServerPublicParams();
        params.put("access_token", mAccessToken);
        params.put("notice_id", mNotice_id);
        params.put("notice_type", mNotice_type);
        params.put("type", type);
        // The report's answer is not used.
        post(REPORT_URL, params, response -> {
        });
    }

    /**
     * Starts the next queued notice; with none left (or the activity gone) the queue goes idle and
     * the next configReport starts it again. Called on the main thread.
     */
    public static void startNextNotification() {
        Context context = sContext == null ? null : sContext.get();
        // With the context gone nothing is polled, so pending notices wait for the context of the
        // next configReport.
        JSONObject next = context == null ? null : sPending.poll();
        sRunning = next != null;
        if (next != null) {
            sShown = false;
            // pop_delay_time is in minutes: 2 gives now + 120000 ms, and a missing value gives
            // now, so the notice is due at once.
            sDueAt = SystemClock.uptimeMillis() + next.optInt("pop_delay_time") * 60000L;
            new NotificationLogic().startNotification(context, next, sToken);
        }
    }

    private static void queue(Context context, String accessToken, JSONArray list) {
        // Worked case: a notice started at uptime 10000 with pop_delay_time 1 is due at 70000. A
        // configReport at 80000 with no impression since then finds it stalled and starts the next
        // notice.
        boolean stalled = !sShown && SystemClock.uptimeMillis() >= sDueAt;
        // Read before sContext is replaced, so it tells whether the caller's context differs from
        // the one the queue last used.
        boolean otherActivity = sContext == null || sContext.get() != context;
        sContext = new WeakReference<>(context);
        sToken = accessToken;
        for (int i = 0; i < list.length(); i++) {
            JSONObject item = list.optJSONObject(i);
            // Set.add returns false for an id already seen, so repeats are skipped. Items without
            // notice_id all share id 0, so only the first of them is queued.
            if (item != null && sQueuedIds.add(item.optInt("notice_id"))) {
                sPending.add(item);
            }
        }
        // Otherwise the running notice keeps going, and the new items wait for
        // startNextNotification.
        if (!sRunning || stalled || otherActivity) {
            startNextNotification();
        }
    }

    /**
     * Signs and posts; a 200 answer with ret 1 reaches onData on the main thread, anything else is
     * only logged.
     */
    private static void post(final String url, Map<String, Object> params, final OnData onData) {
        // The map is signed only after the caller has put all its parameters into it.
        HttpUtil.getInstance().post(url, ServiceInfo.putSign(params), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Network failures are only logged; onData never runs.
                LogUtil.d("===InvokeUi", "网络错误～" + e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // body().string() consumes the body, so it is read once and kept.
                String body = response.body().string();
                LogUtil.d("===InvokeUi", url + " response body = " + body);
                try {
                    final JSONObject json = new JSONObject(body);
                    // Both the HTTP status and ret must match. A body that is not JSON ends in the
                    // printed JSONException, with no callback.
                    if (response.code() == 200 && json.optInt("ret") == 1) {
                        sMainHandler.post(() -> onData.run(json));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
