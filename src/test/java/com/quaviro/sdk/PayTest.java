/*
 * Exercises the payment path from the game's "payment" message through order creation on the
 * platform, the web pay page, and the toast the shell shows when that page closes. setUp resets
 * state, sets the report ratio, logs bg10001 in on screen and empties the ad-channel event queue,
 * so later drains hold only what the test itself causes. pay finds the new order by its index in
 * the platform's order list. close checks that a double close yields one toast. logged collects
 * the events an order's reports produce. The report test changes platform switches between orders,
 * so its steps must stay in that order.
 */
package com.quaviro.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.TextView;

import com.bytedance.applog.game.GameReportHelper;
import com.quaviro.sdk.activity.BingoWebPayActivity;
import com.quaviro.sdk.db.EventLogDao;
import com.quaviro.sdk.inner.callback.JsBridge;
import com.quaviro.sdk.inner.bean.BingoEventLog;
import com.ralvarel.dfh3.Flows;
import com.ralvarel.dfh3.MainActivity;
import com.ralvarel.dfh3.start.AppHost;

import org.egret.egretnativeandroid.EgretNativeAndroid;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.Platform;
import standin.PlatformConfig;

@RunWith(RobolectricTestRunner.class)
public class PayTest {

    /**
     * Tests build variants with String.replace on the exact text "\"amount\":6", so that substring
     * must stay as written or the replacement silently changes nothing and the test sends the
     * normal payment.
     */
    private static final String PAYMENT = "{\"amount\":6,\"unitName\":\"钻石\",\"orderId\":\"cp001\",\"serverId\":\"s1\","
            + "\"serverName\":\"一区\",\"roleName\":\"阿福\",\"roleLevel\":3,\"roleId\":88}";
    /**
     * Compared whole against what logged() returns, so any change in the fields of the checkout
     * event breaks the equality.
     */
    private static final String CHECKOUT = "onEventCheckOut 钻石 钻石 null 1 true unknown ¥ true 6";

    private final Platform platform = Platform.get();
    private AppHost app;

    @Before
    public void setUp() throws Exception {
        Flows.fresh();
        // Only the last section of purchasesAreLoggedAsTheReportSwitchesSay depends on this ratio,
        // where 33% of the 6-yuan order shows up as the final field 2.
        platform.config().game.reportRatio = 33;
        platform.addAccount("bg10001", "pass1001");
        app = Flows.launch();
        Flows.loginOnScreen(app, "bg10001", "pass1001");
        // Lets post-login work run before the drain below, so login-time events are discarded and
        // do not leak into a test's logged().
        app.advance(2000);
        GameReportHelper.drainEvents();
    }

    /** The game asks to pay; returns the order that the pay page opened for. */
    private Platform.Order pay(String payment) {
        // The count before sending is the index the new order will take: with one order already
        // placed, size is 1 and the new order is at index 1.
        int orders = platform.orders().size();
        app.send("payment", payment);
        // Fails here, within 10 s, when the server refuses the order and no pay page opens.
        assertTrue(app.waitFor(() -> app.top() instanceof BingoWebPayActivity, 10000));
        return platform.orders().get(orders);
    }

    /** Closes the pay page twice before the app gets on; returns the one toast the shell showed for it. */
    private String close(Runnable close) {
        // Two close calls must still raise the toast count by exactly one, which proves the page
        // reports its result once.
        int toasts = ShadowToast.shownToastCount();
        close.run();
        close.run();
        // Runs queued main-thread work first, so both close calls are handled before the activity
        // check.
        app.pump();
        assertTrue(app.waitFor(() -> app.top() instanceof MainActivity, 10000));
        // Gives a late second toast time to appear before the count is compared.
        app.settle(300);
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        return ShadowToast.getTextOfLatestToast();
    }

    /** The ad channel's events once the order's reports are back. */
    private List<String> logged() {
        List<String> events = new ArrayList<>();
        // The lambda returns addAll's result, so waiting stops at the first non-empty batch or
        // after 2 s when nothing arrives. Then settle and drain once more to catch events that
        // came just after.
        app.waitFor(() -> events.addAll(GameReportHelper.drainEvents()), 2000);
        app.settle(200);
        events.addAll(GameReportHelper.drainEvents());
        return events;
    }

    @Test
    public void paymentOpensThePayPageForTheOrderAndClosingItUnpaidFails() throws Exception {
        // 19.99 becomes 1999 on the order, so amounts are kept in hundredths of the unit.
        Platform.Order order = pay(PAYMENT.replace("\"amount\":6", "\"amount\":19.99"));
        assertEquals("cp001", order.cpOrderId);
        assertEquals(1999, order.amount);
        String url = shadowOf((WebView) app.view("bingo_web_webview")).getLastLoadedUrl();
        // The trailing ampersand requires further parameters after the order number; the data
        // parameter is read next.
        assertTrue(url, url.startsWith(PlatformConfig.PAGES + "pay.html?orderNumber=" + order.orderNumber + "&"));
        JSONObject data = new JSONObject(Uri.parse(url).getQueryParameter("data"));
        assertEquals(order.orderNumber, data.getString("orderNumber"));
        assertEquals(1999, data.getInt("amount"));
        // The pay page receives the logged-in account's current token inside the data JSON.
        assertEquals(platform.account("bg10001").token, data.getString("token"));

        // Closing without paying ends with the unpaid failure toast.
        assertEquals("支付失败: 未支付", close(() -> app.view("bingo_web_close").performClick()));
    }

    @Test
    public void anOrderPaidOnThePlatformSucceedsWhenThePageCloses() {
        Platform.Order order = pay(PAYMENT);
        // The platform marks the order paid before the page closes, so the success toast reflects
        // the server's state and not the page's message.
        platform.pay(order.orderNumber);
        // The page's JavaScript interface is registered under the name "android"; postMessage(1,
        // "") closes the page the way the web page would.
        JsBridge page = (JsBridge) shadowOf((WebView) app.view("bingo_web_webview")).getJavascriptInterface("android");
        assertEquals("支付成功", close(() -> page.postMessage(1, "")));
    }

    @Test
    public void aPaymentWithoutAmountOpensNothingAndOneTheServerRefusesShowsWhy() {
        // An order with no amount never reaches the platform; an order with amount 0 is sent, and
        // the server's refusal message becomes the toast awaited below.
        app.send("payment", PAYMENT.replace("\"amount\":6,", ""));
        app.send("payment", PAYMENT.replace("\"amount\":6", "\"amount\":0"));
        assertTrue(app.waitFor(() -> "下单失败: 金额错误".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertTrue(platform.orders().isEmpty());
        assertTrue(app.top() instanceof MainActivity);
    }

    @Test
    public void anAccountThePlatformLimitsGetsTheRealNameTip() {
        platform.setPayLimited("bg10001", true);
        app.send("payment", PAYMENT);
        // A pay-limited account gets the real-name tip dialog instead of an order.
        assertTrue(app.waitFor(() -> app.view("btn_realName") != null, 10000));
        assertEquals("您的账号未实名,暂时无法充值", String.valueOf(((TextView) app.view("tv_content")).getText()));
        // The tip's button opens the real-name form, and no pay page or order follows.
        app.tap("btn_realName");
        assertNotNull(app.view("et_real_name_id"));
        assertTrue(platform.orders().isEmpty());
        assertFalse(app.top() instanceof BingoWebPayActivity);
    }

    @Test
    public void purchasesAreLoggedAsTheReportSwitchesSay() throws Exception {
        // The platform lets the order be reported: the checkout is logged.
        pay(PAYMENT);
        assertEquals(List.of(CHECKOUT), logged());
        close(() -> app.top().onBackPressed());

        // The switch cannot be asked: the checkout is still logged, with an abnormal report, and
        // the pay page still ends with a failure. The game's message goes in without running the
        // main thread, so the order's answer waits until the platform is down.
        EgretNativeAndroid.getCurrent().sendToNative("payment", PAYMENT);
        // Polls the test thread every 5 ms for up to 10 s, without pumping the main thread, until
        // the second order exists. Only then is the platform taken down, so the report switch
        // request fails while the order itself succeeded.
        for (long end = System.currentTimeMillis() + 10000; platform.orders().size() < 2 && System.currentTimeMillis() < end; ) {
            Thread.sleep(5);
        }
        platform.setDown(true);
        assertTrue(app.waitFor(() -> app.top() instanceof BingoWebPayActivity, 10000));
        assertEquals(List.of(CHECKOUT), logged());
        String order = platform.orders().get(1).orderNumber;
        boolean abnormal = false;
        Context context = RuntimeEnvironment.getApplication();
        // Rows stamped before now plus 1 ms cover everything logged so far; one abnormalReport row
        // must carry this order's number.
        for (Object row : EventLogDao.getInstance().queryLogsBefore(context, System.currentTimeMillis() + 1)) {
            BingoEventLog log = (BingoEventLog) row;
            abnormal |= "abnormalReport".equals(log.getEvent()) && order.equals(log.getContent().getOrderNumber());
        }
        assertTrue(abnormal);
        assertTrue(close(() -> app.top().onBackPressed()).startsWith("支付失败: "));
        // Brings the platform back up before the next order, since both later sections need
        // working requests.
        platform.setDown(false);

        // It declines: nothing is logged.
        platform.config().reportControl = false;
        pay(PAYMENT);
        // With the switch declining, logged() waits the full 2 s and returns an empty list.
        assertEquals(List.of(), logged());
        close(() -> app.top().onBackPressed());

        // The order asks for an order report instead: the purchase goes out at the game's ratio
        // (33% of 6 yuan).
        platform.config().needOrderReport = true;
        pay(PAYMENT);
        assertEquals(List.of("onEventPurchase 钻石 钻石 null 3000 unknown ¥ true 2"), logged());
    }

    @Test
    public void aReportSwitchAnsweredWithoutDataCountsAsNotAsked() {
        // A null reportControl makes the switch answer carry no data. The test expects the same
        // outcome as a failed request: the checkout is logged and an abnormalReport row is kept
        // for the order.
        platform.config().reportControl = null;
        String order = pay(PAYMENT).orderNumber;
        assertEquals(List.of(CHECKOUT), logged());
        boolean abnormal = false;
        for (Object row : EventLogDao.getInstance().queryLogsBefore(RuntimeEnvironment.getApplication(), System.currentTimeMillis() + 1)) {
            BingoEventLog log = (BingoEventLog) row;
            abnormal |= "abnormalReport".equals(log.getEvent()) && order.equals(log.getContent().getOrderNumber());
        }
        assertTrue(abnormal);
    }
}
