// Stand-in for the LD analytics engine core, which cannot be had: the engine.
package com.ld.analytics.sdk;

import android.content.Context;

import com.google.gson.JsonParser;
import com.ld.analytics.sdk.core.SAContextManager;
import com.ld.analytics.sdk.plugin.property.SAPropertyPlugin;
import com.ld.analytics.sdk.plugin.property.beans.SAPropertiesFetcher;
import com.ld.analytics.sdk.plugin.property.beans.SAPropertyFilter;
import com.ld.analytics.sdk.plugin.property.impl.SAPresetPropertyPlugin;
import com.ld.analytics.sdk.util.JSONUtils;
import com.zk.chameleon.channel.utils.HttpUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A small working replacement of the engine.
 * startWithConfigOptions keeps the options and registers SAPresetPropertyPlugin. track drops events
 * LdApiManager.isReportData refuses, builds the properties from the plugins and then the event's
 * own (which win on a clash), strips them with LdApiManager.checkEventAttributes and queues the
 * event. The queue is posted through HttpUtil to LdApiManager.getBatchUploadUrl() as
 * {"appId", "data": [{"event", "time", "properties"}]} every flush interval, and at once when it
 * holds the flush bulk size.
 */
public class SensorsDataAPI {
    private static SensorsDataAPI sInstance;
    private final SAConfigOptions mOptions;
    private final List<SAPropertyPlugin> mPlugins = new ArrayList<>();
    private final List<JSONObject> mQueue = new ArrayList<>();
    private final ScheduledExecutorService mExecutor = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "SA.flush");
        thread.setDaemon(true);
        return thread;
    });

    private SensorsDataAPI(Context context, SAConfigOptions options) {
        this.mOptions = options;
        SAContextManager.InternalConfigs configs = new SAContextManager.InternalConfigs();
        configs.saConfigOptions = options;
        mPlugins.add(new SAPresetPropertyPlugin(new SAContextManager(context.getApplicationContext(), configs)));
        mExecutor.scheduleWithFixedDelay(this::flush, options.mFlushInterval, options.mFlushInterval,
                TimeUnit.MILLISECONDS);
    }

    /** Starts the engine once; later calls keep the first options. */
    public static synchronized void startWithConfigOptions(Context context, SAConfigOptions options) {
        if (sInstance == null) {
            sInstance = new SensorsDataAPI(context, options);
        }
    }

    /** The started engine, or null before startWithConfigOptions. */
    public static synchronized SensorsDataAPI sharedInstance() {
        return sInstance;
    }

    public void track(String eventName, JSONObject properties) {
        LdApiManager manager = LdApiManager.getInstance();
        if (!manager.isReportData(eventName)) {
            LdLogUtils.d("event not in server config: " + eventName);
            return;
        }
        try {
            JSONObject all = new JSONObject();
            SAPropertyFilter filter = new SAPropertyFilter(SAPropertyFilter.EventType.TRACK);
            SAPropertiesFetcher fetcher = new SAPropertiesFetcher(all);
            for (SAPropertyPlugin plugin : mPlugins) {
                if (plugin.isMatchedWithFilter(filter)) {
                    plugin.properties(fetcher);
                }
            }
            if (properties != null) {
                JSONUtils.mergeJSONObject(properties, all);
            }
            manager.checkEventAttributes(eventName, all);
            JSONObject event = new JSONObject();
            event.put("event", eventName);
            event.put("time", System.currentTimeMillis());
            event.put("properties", all);
            boolean full;
            synchronized (mQueue) {
                mQueue.add(event);
                full = mQueue.size() >= mOptions.mFlushBulkSize;
            }
            if (full) {
                mExecutor.execute(this::flush);
            }
        } catch (JSONException e) {
            SALog.printStackTrace(e);
        }
    }

    private void flush() {
        JSONArray batch = new JSONArray();
        synchronized (mQueue) {
            if (mQueue.isEmpty()) {
                return;
            }
            for (JSONObject event : mQueue) {
                batch.put(event);
            }
            mQueue.clear();
        }
        Map<String, Object> params = new HashMap<>();
        params.put("appId", LdApiManager.getInstance().getAppId());
        params.put("data", JsonParser.parseString(batch.toString()));
        HttpUtil.getInstance().post(LdApiManager.getInstance().getBatchUploadUrl(), params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LdLogUtils.d("upload failed: " + e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                LdLogUtils.d("upload answered " + response.code());
                response.close();
            }
        });
    }
}
