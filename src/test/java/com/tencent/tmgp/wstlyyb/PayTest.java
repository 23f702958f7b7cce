/*
 * Robolectric tests cover paying after a QQ login. The game calls NKBaseSDK.pay, and the YSDK stub
 * answers paid or unpaid on the main thread. The app then reports onPay and confirms a paid order
 * with the platform server on the SDK's single-thread pool. The order ID stays under PayOrderID in
 * NKDataCenter until the platform accepts it. The helpers wait for that pool before the tests read
 * the server's confirmedOrders list.
 */
package com.tencent.tmgp.wstlyyb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.miririx.NKBaseSDK;
import com.miririx.NKDataCenter;
import com.miririx.entity.NKPayInfo;
import com.tencent.ysdk.api.YSDKApi;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import platform.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class PayTest {

    /** The game pays, then waits until the order checks queued so far are done. */
    private static void pay(String orderID) throws Exception {
        ShadowLog.clear();
        NKBaseSDK.getInstance().pay(new NKPayInfo(orderID, 6, "extra"));
        AppRun.until(() -> AppRun.logged("onPay"));
        ordersChecked();
    }

    /** Waits for the order checks queued so far: they share one thread. */
    private static void ordersChecked() throws Exception {
        // The empty task runs only after every task queued before it on the single thread, so
        // get() returns once those checks are done.
        NKBaseSDK.getInstance().getSingleThreadPool().submit(() -> { }).get();
    }

    private static boolean confirmed(String orderID) {
        for (Map<String, String> order : AppRun.platform.confirmedOrders) {
            // The server adds only forms with a non-empty orderID, so each stored order has one to
            // compare.
            if (order.get("orderID").equals(orderID)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void paidOrderIsConfirmedWithThePlatform() throws Exception {
        AppRun.loginWithQQ(AppRun.firstStart().setup().get());
        // The open ID the platform receives must be the uuid carried in the login's extra object.
        String openID = AppRun.result("onLogin 0").getJSONObject("extra").getString("uuid");
        YSDKApi.setRechargePaid(true);

        pay("P1");

        JSONObject result = AppRun.result("onPay 0");
        assertEquals("P1", result.getString("orderID"));
        // The last confirmed order is the one this test just paid.
        Map<String, String> order = AppRun.platform.confirmedOrders.get(AppRun.platform.confirmedOrders.size() - 1);
        assertEquals("P1", order.get("orderID"));
        assertEquals(openID, order.get("openID"));
        assertEquals("qq", order.get("loginType"));
        assertTrue(!order.get("payToken").isEmpty() && !order.get("pf").isEmpty() && !order.get("pfKey").isEmpty());
        // A confirmed order is cleared from the data center.
        assertEquals("", NKDataCenter.getInstance().getStringData("PayOrderID"));
    }

    @Test
    public void unpaidAndUnconfirmedOrders() throws Exception {
        AppRun.loginWithQQ(AppRun.firstStart().setup().get());

        // YSDK answers unpaid: the order is dropped at once.
        pay("U1");
        // The stub's unpaid answer (ret 1) reaches the game as result 1.
        assertEquals(1, AppRun.result("onPay 1").getInt("result"));
        assertEquals("", NKDataCenter.getInstance().getStringData("PayOrderID"));

        // Paid while the platform is down: the order stays through every try.
        YSDKApi.setRechargePaid(true);
        // With the server stopped, every confirmation attempt fails.
        AppRun.platform.stop();
        try {
            pay("U2");
        } finally {
            // A new server takes the same port, which the app's config points to, so later steps
            // and tests reach it.
            AppRun.platform = new PlatformServer(28080);
        }
        assertEquals("U2", NKDataCenter.getInstance().getStringData("PayOrderID"));

        // The next launch's login notifies it again.
        AppRun.newStart().setup();
        AppRun.until(() -> AppRun.logged("onLogin 0"));
        // The replayed login queues the pending order's check, so the test waits for the pool
        // before looking for U2.
        ordersChecked();
        assertTrue(confirmed("U2"));
        assertEquals("", NKDataCenter.getInstance().getStringData("PayOrderID"));
    }
}
