/*
 * Checks PayHttpHelper's three server calls, the purchase switch, the order sign and the
 * paid-order check, each through success, a business failure, an HTTP error and a network error.
 * The server's answers are switched by flags in server.settings, and setting NO_SERVER as the
 * zk.server system property forces a connection error. answer() turns the asynchronous
 * UnionCallBack into a single "ok ..." or "fail ..." string that the tests compare.
 */
package com.zk.chameleon.httpserver;

import static org.junit.Assert.*;

import com.zk.chameleon.interfaces.UnionCallBack;
import com.zk.standin.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

/** The pay helper calls a game makes itself (no caller in the tree). */
@RunWith(RobolectricTestRunner.class)
public class PayHttpHelperTest {
    /**
     * Port 1 on loopback refuses connections, which produces the ConnectException path.
     */
    private static final String NO_SERVER = "http://127.0.0.1:1";
    private StandInServer server;
    /**
     * The helper is a singleton, shared by every test.
     */
    private final PayHttpHelper helper = PayHttpHelper.getInstance();

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void isPurchaseReadsTheSwitch() throws Exception {
        Map<String, Object> params = map("app_id", "1001");
        assertEquals("ok true", answer(cb -> helper.isPurchase(params, cb)));
        // The request reaches /config with _action in its query and app_id in its body.
        assertEquals("az_purchase", server.last("/config").query.get("_action"));
        assertEquals("1001", server.last("/config").str("app_id"));
        // Flags are added and never removed within a test, so each put adds a case on top of the
        // earlier ones.
        server.settings.put("purchase.off", true);
        assertEquals("ok false", answer(cb -> helper.isPurchase(params, cb)));
        server.settings.put("purchase.fail", true);
        assertEquals("fail 配置获取失败", answer(cb -> helper.isPurchase(params, cb)));
        // Other statuses pass the HTTP reason; a network error passes the exception text.
        server.settings.put("purchase.busy", true);
        assertEquals("fail Service Unavailable", answer(cb -> helper.isPurchase(params, cb)));
        // From here on the helper talks to NO_SERVER; isPurchase passes on the exception text as
        // its message.
        System.setProperty("zk.server", NO_SERVER);
        assertTrue(answer(cb -> helper.isPurchase(params, cb)).startsWith("fail java.net.ConnectException"));
    }

    @Test
    public void payOrderToSignPassesTheSign() throws Exception {
        Map<String, Object> params = map("order_no", "ks1001", "amount", 600);
        // md5 of "amount=600&order_no=ks1001", the stand-in's sign of these params.
        assertEquals("ok b5afad053618210230bce3d7c47a46ee", answer(cb -> helper.payOrderToSign(params, cb)));
        server.settings.put("order.sign.fail", true);
        assertEquals("fail 签名失败", answer(cb -> helper.payOrderToSign(params, cb)));
        server.settings.put("order.sign.busy", true);
        // Unlike isPurchase, the sign call maps a server error and a network error to fixed
        // messages of its own instead of the HTTP reason.
        assertEquals("fail 服务器出错了～", answer(cb -> helper.payOrderToSign(params, cb)));
        System.setProperty("zk.server", NO_SERVER);
        assertEquals("fail 网络错误～", answer(cb -> helper.payOrderToSign(params, cb)));
    }

    @Test
    public void checkOrderListsThePaidOrders() throws Exception {
        Map<String, Object> params = map("order_no_l", List.of("a1001", "a1002", "a1003"));
        // Of three numbers only the first and third come back as paid, and a list with a single
        // unpaid number gives an empty list rather than a failure.
        assertEquals("ok [a1001, a1003]", answer(cb -> helper.checkOrder(params, cb)));
        assertEquals("ok []", answer(cb -> helper.checkOrder(map("order_no_l", List.of("a2")), cb)));
        server.settings.put("order.report.fail", true);
        assertEquals("fail 订单查询失败", answer(cb -> helper.checkOrder(params, cb)));
        server.settings.put("order.report.busy", true);
        assertEquals("fail 服务器太过火爆，请稍后再试～", answer(cb -> helper.checkOrder(params, cb)));
        System.setProperty("zk.server", NO_SERVER);
        assertEquals("fail 网络错误～", answer(cb -> helper.checkOrder(params, cb)));
    }

    private static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> map = new HashMap<>();
        // Reads the arguments as key, value pairs; an odd count throws
        // ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    /** Runs one call and gives its answer as "ok data" or "fail msg". */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private static String answer(Consumer<UnionCallBack> call) throws InterruptedException {
        // The queue hands the answer over from whatever thread runs the callback to the test
        // thread.
        BlockingQueue<String> answers = new LinkedBlockingQueue<>();
        call.accept(new UnionCallBack() {
            @Override
            public void onSuccess(Object data) {
                answers.add("ok " + data);
            }

            @Override
            public void onFailure(String msg) {
                answers.add("fail " + msg);
            }
        });
        // Waits up to 10 seconds, so a helper that never calls back fails with "no answer" instead
        // of hanging. Only the first answer is taken.
        String answer = answers.poll(10, TimeUnit.SECONDS);
        assertNotNull("no answer", answer);
        return answer;
    }
}
