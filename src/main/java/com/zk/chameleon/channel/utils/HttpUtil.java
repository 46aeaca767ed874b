/*
 * Process-wide singleton around one OkHttpClient; every call is enqueued and answers on OkHttp's
 * worker threads. target() rewrites the URL just before each request is built, so changing the
 * property affects later calls only.
 */
package com.zk.chameleon.channel.utils;

import com.google.gson.Gson;

import java.util.Map;

import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * The SDK's one HTTP client. post sends the map as a JSON body (nested maps and lists included),
 * get sends a plain GET; both are asynchronous and answer through the OkHttp callback.
 * The system property "zk.server" (e.g. http://127.0.0.1:18080), when set, sends every request to
 * that scheme, host and port, keeping the written path and query; unset, URLs go out as written.
 */
public class HttpUtil {
    public static final String SERVER_PROPERTY = "zk.server";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static HttpUtil sInstance;
    /**
     * One client for every request, so connections and threads are pooled and not created per
     * call.
     */
    private final OkHttpClient mClient = new OkHttpClient();
    private final Gson mGson = new Gson();

    /**
     * Synchronized so two threads asking at once cannot create two instances.
     */
    public static synchronized HttpUtil getInstance() {
        if (sInstance == null) {
            sInstance = new HttpUtil();
        }
        return sInstance;
    }

    protected HttpUtil() {
    }

    public void post(String url, Map<String, Object> params, Callback callback) {
        // Gson by default drops null map values and writes nested maps and lists as JSON; a Double
        // 1.0 stays "1.0", while an Integer 1 gives "1".
        RequestBody body = RequestBody.create(JSON, mGson.toJson(params));
        // enqueue returns at once; the callback runs on a background thread, so UI work inside it
        // must be posted to the main thread.
        mClient.newCall(new Request.Builder().url(target(url)).post(body).build()).enqueue(callback);
    }

    public void get(String url, Callback callback) {
        mClient.newCall(new Request.Builder().url(target(url)).get().build()).enqueue(callback);
    }

    static String target(String url) {
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null || server.isEmpty()) {
            return url;
        }
        HttpUrl to = HttpUrl.get(server);
        return HttpUrl.get(url).newBuilder().scheme(to.scheme()).host(to.host()).port(to.port()).build().toString();
    }
}
