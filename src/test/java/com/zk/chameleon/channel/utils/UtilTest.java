/*
 * Checks that this package's HttpUtil and PreferenceUtil work together with their counterparts in
 * com.galratro.core.utils. The requests go to a StandInServer whose /echo/path route returns the
 * request body, and the server is started fresh for each test and stopped after it.
 */
package com.zk.chameleon.channel.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.zk.chameleon.testing.Host;
import com.zk.standin.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        // Because the body is echoed back, the status code and the recorded call show exactly what
        // the client sent.
        server.route("/echo/path", call -> StandInServer.ret(call.body));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void httpUtilSendsJsonToTheSettingOrToTheWrittenUrl() {
        Map<String, Object> inner = new HashMap<>();
        inner.put("k", "v");
        Map<String, Object> params = new HashMap<>();
        params.put("order", inner);
        params.put("order_no_l", Arrays.asList("1", "2"));
        ArrayList<Integer> codes = new ArrayList<>();
        Callback callback = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                codes.add(-1);
            }

            @Override
            public void onResponse(Call call, Response response) {
                codes.add(response.code());
            }
        };
        // The host written here is not the server's, yet server.last finds the call, so the
        // request goes to the configured server with the path and the query x=1 kept. The nested
        // map is sent as a JSON object and the list as a JSON array.
        HttpUtil.getInstance().post("https://ares.gamesdk.example/echo/path?x=1", params, callback);
        Host.until(() -> codes.size() == 1);
        assertEquals(Integer.valueOf(200), codes.get(0));
        StandInServer.Call call = server.last("/echo/path");
        assertEquals("1", call.query.get("x"));
        assertEquals("v", call.obj("order").get("k").getAsString());
        assertEquals(2, call.body.getAsJsonArray("order_no_l").size());

        String written = server.url() + "/echo/path";
        // With the property cleared, the core HttpUtil must use the written URL as it stands;
        // since that URL points at the server, the second call reaches the same route as a GET.
        System.clearProperty(HttpUtil.SERVER_PROPERTY);
        com.galratro.core.utils.HttpUtil.getInstance().get(written, callback);
        Host.until(() -> codes.size() == 2);
        assertEquals(2, server.calls("/echo/path").size());
        assertEquals("GET", server.last("/echo/path").method);
    }

    @Test
    public void bothPreferenceUtilsShareOneFile() {
        Context app = RuntimeEnvironment.getApplication();
        com.galratro.core.utils.PreferenceUtil.putString(app, "zkOaid", "oaid-1");
        // A value written by one util is read back by the other in both directions, so both use
        // the same file; a long key that was never written reads as 0.
        assertEquals("oaid-1", PreferenceUtil.getString(app, "zkOaid"));
        PreferenceUtil.putBoolean(app, "is_login", true);
        assertTrue(com.galratro.core.utils.PreferenceUtil.getBoolean(app, "is_login"));
        assertEquals(0, PreferenceUtil.getLong(app, "install_time"));
    }
}
