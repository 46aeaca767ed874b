/*
 * Sends the game's lifecycle events to the publishing server. Each public call builds a parameter
 * map and hands it to post: ids supplies the game, package and channel, and user adds the stored
 * access token and user id. post sends the map to one path under a fixed host through
 * AccountHttpHelper and turns the answer into an IDispatcherCb result. User info and token are
 * static state, so setUserInfo and setAccessToken must run before Buy or any role report, or those
 * requests carry an empty token and user id.
 */
package com.zk.chameleon.channel;

import android.app.Activity;
import android.content.Context;

import com.google.gson.Gson;
import com.zk.chameleon.channel.utils.LogUtil;
import com.zk.chameleon.httpserver.AccountHttpHelper;
import com.zk.chameleon.interfaces.UnionCallBack;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client of the publishing (ZKFX) server: init, the login code exchange, orders, role reports and
 * text checks, each sent with the game, package and channel ids. Calls with a callback answer 0
 * with the server's "data", or -1 with {"msg": failure text}; never a null result.
 */
public class ZKEventAnalysisCenter {
    private static final String HOST = "https://ares.gamesdk.example/api/v1/fx/";
    /**
     * Shared by all calls; while it is null, user() sends "" as user_id.
     */
    private static ZKChannelUserInfo mUserInfo;
    /**
     * Starts as "", so requests made before setAccessToken send an empty access_token.
     */
    private static String mAccessToken = "";

    public static void setUserInfo(ZKChannelUserInfo userInfo) {
        mUserInfo = userInfo;
    }

    public static void setAccessToken(String accessToken) {
        mAccessToken = accessToken;
    }

    public static void Init(String gameId, String packageId, String channelId) {
        post("init", ids(gameId, packageId, channelId), null);
    }

    /**
     * Exchanges the channel's login code (with app_id and the channel's extra) for the user:
     * user_id, user_name, access_token, cp_userID, cp_sessionID.
     */
    public static void Login(String gameId, String packageId, String channelId, Map<String, Object> channelLoginInfo, IDispatcherCb cb) {
        Map<String, Object> params = ids(gameId, packageId, channelId);
        // putAll runs after the ids, so a key such as "game_id" in channelLoginInfo overwrites the
        // id already set.
        params.putAll(channelLoginInfo);
        post("login", params, cb);
    }

    /** Logs in with the channel's whole result when it brought no code: cp_userID, cp_sessionID. */
    public static void loginWithoutCode(String gameId, String packageId, String channelId, JSONObject channelResult, IDispatcherCb cb) {
        Map<String, Object> params = ids(gameId, packageId, channelId);
        // The channel's JSON goes in nested under login_info as a map; a null result sends an
        // empty map.
        params.put("login_info", toMap(channelResult));
        post("login/channel", params, cb);
    }

    /** Creates the order: order_no, callback_url and real_price (what the channel charges, in fen). */
    public static void Buy(Activity activity, String gameId, String packageId, String channelId, ZKAgentPayInfo payInfo, IDispatcherCb cb) {
        Map<String, Object> params = user(ids(gameId, packageId, channelId));
        params.put("order", payInfo);
        post("order/create", params, cb);
    }

    /** Role created (isFirstCreate "0") or levelled up ("1"). */
    public static void UploadRoleInfo(String gameId, String packageId, String channelId, JSONObject role, String isFirstCreate, String serverId) {
        Map<String, Object> params = user(ids(gameId, packageId, channelId));
        params.put("role", toMap(role));
        // isFirstCreate is sent as given and is not checked against "0" or "1".
        params.put("is_first_create", isFirstCreate);
        params.put("server_id", serverId);
        post("role/upload", params, null);
    }

    /** The player reached the login server list. */
    public static void EnterGameInfo(String gameId, String packageId, String channelId, String isFirstAccess, String hasRole, String serverId) {
        Map<String, Object> params = user(ids(gameId, packageId, channelId));
        params.put("is_first_access", isFirstAccess);
        params.put("has_role", hasRole);
        params.put("server_id", serverId);
        post("role/enter_login_server", params, null);
    }

    /** The player entered a game server with a role. */
    public static void EnterGameServerInfo(String gameId, String packageId, String channelId, String serverId, JSONObject role) {
        Map<String, Object> params = user(ids(gameId, packageId, channelId));
        params.put("server_id", serverId);
        params.put("role", toMap(role));
        post("role/enter_server", params, null);
    }

    /** Asks the server whether the text may be shown; 0 hands on its verdict. */
    public static void textDetect(Context context, int type, String content, IDispatcherCb cb) {
        // Only user fields are sent here, without the game, package and channel ids that the other
        // calls add.
        Map<String, Object> params = user(new HashMap<String, Object>());
        params.put("type", type);
        params.put("content", content);
        post("text/detect", params, cb);
    }

    private static Map<String, Object> ids(String gameId, String packageId, String channelId) {
        Map<String, Object> params = new HashMap<>();
        params.put("game_id", gameId);
        params.put("package_id", packageId);
        params.put("channel_id", channelId);
        return params;
    }

    private static Map<String, Object> user(Map<String, Object> params) {
        params.put("access_token", mAccessToken);
        params.put("user_id", mUserInfo == null ? "" : mUserInfo.getUserId());
        return params;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> toMap(JSONObject json) {
        // Round-trips the JSON text into a Gson map; Gson parses every number as a Double, so a
        // level of 12 arrives as 12.0.
        return json == null ? new HashMap<String, Object>() : new Gson().fromJson(json.toString(), Map.class);
    }

    private static void post(final String path, Map<String, Object> params, final IDispatcherCb cb) {
        // The anonymous callback captures path and cb, so each request logs and reports under its
        // own path.
        AccountHttpHelper.post(HOST + path, params, new UnionCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                LogUtil.d("ZKFX", path + " ok");
                // Calls made without a callback are fire and forget: success and failure are only
                // logged.
                if (cb != null) {
                    cb.onFinished(0, data);
                }
            }

            @Override
            public void onFailure(String msg) {
                LogUtil.e("ZKFX", path + " failed: " + msg);
                if (cb != null) {
                    // A null msg would make put remove the key, leaving {} as the failure result.
                    JSONObject result = new JSONObject();
                    try {
                        result.put("msg", msg);
                    } catch (JSONException ignored) {
                        // a string always fits
                    }
                    cb.onFinished(-1, result);
                }
            }
        });
    }
}
