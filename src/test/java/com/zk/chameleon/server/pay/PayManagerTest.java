package com.zk.chameleon.server.pay;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.zk.chameleon.channel.common.bean.PayInfo;
import com.zk.chameleon.channel.res.UIManager;
import com.zk.chameleon.db.OrderDao;
import com.zk.chameleon.interfaces.UnionCallBack;
import com.zk.chameleon.testing.Host;
import com.zk.chameleon.ui.h5.OpenLinkActivity;
import com.zk.standin.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PayManagerTest {
    private StandInServer server;
    private Activity game;
    private SQLiteDatabase db;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        game = Host.game();
        // OrderDao creates its table; the rows are written the way its table is laid out.
        OrderDao.getInstance(RuntimeEnvironment.getApplication()).findAllOrderNo();
        db = RuntimeEnvironment.getApplication().openOrCreateDatabase("zk_order.db", Context.MODE_PRIVATE, null);
        db.delete("pay_order", null, null);
    }

    @After
    public void tearDown() {
        // Closes the test's own handle to zk_order.db; OrderDao's handle is left alone.
        db.close();
        server.stop();
    }

    @Test
    public void payOpensThePayPageOfTheOrder() {
        PayManager.getInstance().pay(game, order("g1001"), 1, null);
        Host.until(() -> shadowOf(game).peekNextStartedActivity() != null);

        StandInServer.Call request = server.last("/payments");
        assertEquals("tok", request.str("access_token"));
        // Only the presence of the sign is checked, not its value.
        assertFalse(request.str("sign").isEmpty());
        assertEquals("g1001", request.obj("order").get("out_trade_no").getAsString());
        // 600 is the total_charge set in order().
        assertEquals("600", request.obj("order").get("total_charge").getAsString());
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(OpenLinkActivity.class.getName(), intent.getComponent().getClassName());
        // The pay URL the server returns carries the order number with a "zk" prefix.
        String payUrl = "https://payapi.gamesdk.example/h5pay?order_no=zkg1001";
        assertEquals(payUrl, intent.getStringExtra("link_url"));

        // Builds the page from the captured intent to show that link_url is what its
        // zk_new_open_link WebView loads.
        OpenLinkActivity page = Robolectric.buildActivity(OpenLinkActivity.class, intent).setup().get();
        WebView web = page.findViewById(UIManager.getID(page, "zk_new_open_link"));
        assertEquals(payUrl, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void weixinUrlOpensByIntentAndFailedOrderOpensNothing() {
        server.settings.put("payments.weixin", true);
        PayManager.getInstance().pay(game, order("g1002"), 1, null);
        Host.until(() -> shadowOf(game).peekNextStartedActivity() != null);
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("weixin://wxpay/bizpayurl?pr=zkg1002"), intent.getData());

        // No app takes weixin:// -> a toast instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        PayManager.getInstance().pay(game, order("g1003"), 1, null);
        Host.until(() -> "请确认已安装微信".equals(ShadowToast.getTextOfLatestToast()));

        // A failed order and a context that is no activity reach the game's callback.
        List<String> failures = Collections.synchronizedList(new ArrayList<>());
        UnionCallBack<Object> failed = new UnionCallBack<Object>() {
            @Override
            public void onSuccess(Object data) {
            }

            @Override
            public void onFailure(String msg) {
                failures.add(msg);
            }
        };
        // An application context is not an Activity: this pay fails with the first expected
        // message, and, as the count of three requests below shows, it sends no /payments request.
        PayManager.getInstance().pay(RuntimeEnvironment.getApplication(), order("g1005"), 1, failed);
        // From here on /payments answers with a failure, so g1004 fails when ordering and opens
        // nothing.
        server.settings.put("payments.fail", true);
        PayManager.getInstance().pay(game, order("g1004"), 1, failed);
        Host.until(() -> failures.size() == 2);
        assertEquals(List.of("支付失败", "下单失败"), failures);
        assertEquals(3, server.calls("/payments").size());
        // Null here means nothing was started after the weixin intent taken above.
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void uploadPayHandsOverThePickedStoredOrders() {
        List<PayInfo> handed = Collections.synchronizedList(new ArrayList<>());
        UnionCallBack<PayInfo> callBack = callBack(handed);
        // The token set here is sent with the upload as access_token.
        PayManager.getInstance().setToken("tok");

        PayManager.getInstance().uploadPay(game, callBack);
        // With an empty store there is no callback to wait for, so the test settles and then
        // checks that no report was sent.
        Host.settle(300);
        assertTrue("nothing stored, nothing sent", server.calls("/event/v1.0/pay").isEmpty());

        store("1001", "1002", "1003");
        PayManager.getInstance().uploadPay(game, callBack);
        // Waits until two of the three rows have left the table.
        Host.until(() -> rows().size() == 1);

        StandInServer.Call request = server.last("/event/v1.0/pay");
        assertEquals("tok", request.str("access_token"));
        // The body lists every stored number, in the order the rows were stored.
        assertEquals("[\"1001\",\"1002\",\"1003\"]", request.body.get("order_no_l").toString());
        // The server picks the numbers ending in an odd digit: those reach the game and leave the store.
        List<String> products = new ArrayList<>();
        for (PayInfo info : handed) {
            products.add(info.getProduct_id() + " " + info.getOutTradeNo());
        }
        // Sorted so that the check does not depend on the order in which the orders are handed
        // over.
        Collections.sort(products);
        assertEquals(List.of("p1001 1001", "p1003 1003"), products);
        assertEquals(List.of("1002"), rows());
    }

    @Test
    public void failedReportKeepsTheOrdersForALaterUpload() {
        List<PayInfo> handed = Collections.synchronizedList(new ArrayList<>());
        store("2001", "2002");
        // While this flag is set the server rejects the report: nothing is handed over and both
        // rows stay stored.
        server.settings.put("order.report.fail", true);
        PayManager.getInstance().uploadPay(game, callBack(handed));
        Host.until(() -> server.calls("/event/v1.0/pay").size() == 1);
        // The extra settle after the request gives a late callback or deletion time to show before
        // the test asserts that none happened.
        Host.settle(300);
        assertTrue(handed.isEmpty());
        assertEquals(List.of("2001", "2002"), rows());

        server.settings.remove("order.report.fail");
        PayManager.getInstance().uploadPay(game, callBack(handed));
        // Only 2001 ends in an odd digit, so exactly one order is handed over this time.
        Host.until(() -> handed.size() == 1);
        assertEquals("p2001", handed.get(0).getProduct_id());
    }

    private static PayInfo order(String outTradeNo) {
        PayInfo info = new PayInfo();
        // Each order's product id is "p" plus its number, which lets the upload test tell from a
        // handed PayInfo which stored row it came from.
        info.setOut_trade_no(outTradeNo);
        info.setAccess_token("tok");
        info.setTotal_charge(600);
        info.setProduct_id("p" + outTradeNo);
        info.setCurrency_code("CNY");
        return info;
    }

    private void store(String... outTradeNos) {
        for (String no : outTradeNos) {
            // Each row holds the order number, the PayInfo as Gson JSON and uploaded set to 0.
            db.execSQL("INSERT INTO pay_order (out_trade_no, pay_info, uploaded) VALUES (?, ?, ?)",
                    new Object[]{no, new Gson().toJson(order(no)), 0});
        }
    }

    private List<String> rows() {
        List<String> list = new ArrayList<>();
        // Ordered by number so the result can be compared with list literals; try-with-resources
        // closes the cursor.
        try (android.database.Cursor c = db.rawQuery("SELECT out_trade_no FROM pay_order ORDER BY out_trade_no", null)) {
            while (c.moveToNext()) {
                list.add(c.getString(0));
            }
        }
        return list;
    }

    private static UnionCallBack<PayInfo> callBack(List<PayInfo> handed) {
        return new UnionCallBack<PayInfo>() {
            @Override
            public void onSuccess(PayInfo data) {
                handed.add(data);
            }

            @Override
            public void onFailure(String msg) {
                // Any failure becomes an AssertionError carrying the helper's message.
                fail(msg);
            }
        };
    }
}
