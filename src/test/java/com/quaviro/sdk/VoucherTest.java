/*
 * Checks the voucher carousel that opens after login. A verified account sees its two vouchers
 * about 40 s after logging in, and can page between them and close them. An unverified account
 * sees them only after submitting its real name. An empty voucher list never opens the carousel.
 * login() sets the account's verification flag and the vouchers it has waiting, then logs in on
 * screen and waits until the session holds them. shown() reads the visible voucher's texts for the
 * prefix checks.
 */
package com.quaviro.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.quaviro.sdk.activity.BingoVoucherActivity;
import com.quaviro.sdk.inner.session.SessionManager;
import com.ralvarel.dfh3.Flows;
import com.ralvarel.dfh3.MainActivity;
import com.ralvarel.dfh3.start.AppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import standin.Platform;

@RunWith(RobolectricTestRunner.class)
public class VoucherTest {

    /**
     * One day in milliseconds; the vouchers expire one and three days after the test starts.
     */
    private static final long DAY = 86_400_000L;

    private Platform.Account account;
    private AppHost app;

    @Before
    public void setUp() throws Exception {
        // Runs before the account is added, because the fresh process resets the platform and
        // would drop an account added earlier.
        Flows.fresh();
        account = Platform.get().addAccount("bg10001", "pass1001");
    }

    /** Logs in, real-name verified or not, with two vouchers (or none) waiting; returns once the app has them. */
    private void login(boolean verified, boolean vouchers) {
        account.realName = verified;
        long now = System.currentTimeMillis();
        // The assertions expect 500 to show as 5 and 3000 as 30, so amounts appear divided by 100;
        // expiries of now+1 day and now+3 days show as 23:59:.. and 2天 23:59:.. once about 40 s
        // have passed.
        Platform.get().setVouchers("bg10001", !vouchers ? List.of() : List.of(new Platform.Voucher(500, 0, 3000, now + DAY),
                new Platform.Voucher(1000, 8.5, 9800, now + 3 * DAY)));
        app = Flows.launch();
        Flows.loginOnScreen(app, "bg10001", "pass1001");
        app.advance(1000);
        app.settle(1000);
        // Compares with the flag so the empty case also holds: the session must stay empty for the
        // whole 3 s wait.
        assertEquals(vouchers, app.waitFor(() -> !SessionManager.getInstance().getVouchers().isEmpty(), 3000));
    }

    /** The voucher on show: amount, condition, discount, countdown. */
    private String shown() {
        StringBuilder sb = new StringBuilder();
        // This order of ids fixes the order of fields in the string the tests match by prefix;
        // each field is followed by one space.
        for (String id : new String[] {"tv_voucher_amount", "tv_voucher_condition", "tv_voucher_discount", "tv_expired"}) {
            sb.append(((TextView) app.view(id)).getText()).append(' ');
        }
        return sb.toString();
    }

    @Test
    public void aVerifiedAccountSeesItsVouchersInACarouselAfterLogin() {
        login(true, true);
        // The prompt is queued 5 s after login, for 35 s later.
        app.advance(37_000);
        // Two steps around the 40 s point given by the comment above: not shown at 37 s, shown by
        // 40 s.
        assertFalse(app.top() instanceof BingoVoucherActivity);
        app.advance(3_000);
        assertTrue(app.top() instanceof BingoVoucherActivity);
        // Only the prefix is matched because the seconds of the countdown depend on timing;
        // shown() is also the failure message.
        assertTrue(shown(), shown().startsWith("5 满30元可用 0.0折 23:59:"));

        app.tap("iv_voucher_left");
        // Paging left from the first voucher only toasts and does not move.
        assertEquals("已经是第一个了", ShadowToast.getTextOfLatestToast());
        app.tap("iv_voucher_right");
        // Gives the carousel time to change voucher before its texts are read.
        app.advance(1000);
        assertTrue(shown(), shown().startsWith("10 满98元可用 8.5折 2天 23:59:"));
        app.tap("iv_voucher_right");
        // Paging right from the last voucher only toasts.
        assertEquals("已经是最后一个了", ShadowToast.getTextOfLatestToast());

        app.tap("iv_close");
        // Closing the carousel returns to the game's activity.
        assertTrue(app.top() instanceof MainActivity);
    }

    @Test
    public void anUnverifiedAccountSeesItsVouchersOnlyAfterRealName() {
        login(false, true);
        app.advance(40_000);
        // Same 40 s wait after which a verified account already sees the carousel.
        assertFalse(app.top() instanceof BingoVoucherActivity);
        // The heartbeat asks for the real name (once a day with the platform's real-name type 2).
        app.advance(20_000);
        assertTrue(app.waitFor(() -> app.view("et_real_name_id") != null, 10000));
        app.type("et_real_name", "张三");
        app.type("et_real_name_id", "11010519491231002X");
        app.tap("btn_real_name");
        // Submitting the form sets the account's flag, so the test waits on the account rather
        // than on the UI.
        assertTrue(app.waitFor(() -> account.realName, 10000));
        app.advance(28_000);
        // Measured from verification: absent after 28 s, present 3 s later.
        assertFalse(app.top() instanceof BingoVoucherActivity);
        app.advance(3_000);
        assertTrue(app.top() instanceof BingoVoucherActivity);
    }

    @Test
    public void anEmptyListShowsNothing() {
        login(true, false);
        app.advance(41_000);
        // Exact class, not instanceof, so any other activity on top fails the test.
        assertEquals(MainActivity.class, app.top().getClass());
    }
}
