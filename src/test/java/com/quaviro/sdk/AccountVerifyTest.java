package com.quaviro.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.quaviro.sdk.inner.util.AccountUtil;
import com.ralvarel.dfh3.Flows;
import com.ralvarel.dfh3.start.AppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.Platform;

/** Issue 4: the real-name, bind-phone and online-limit dialogs after login. */
@RunWith(RobolectricTestRunner.class)
public class AccountVerifyTest {

    private static final String VALID_ID = "110101199003071233";

    private final Platform platform = Platform.get();

    @Before
    public void setUp() throws Exception {
        Flows.fresh();
    }

    /** The game started and bg10001 logged in on the login screen. */
    private AppHost loggedIn() {
        platform.addAccount("bg10001", "pass1001");
        AppHost app = Flows.launch();
        Flows.loginOnScreen(app, "bg10001", "pass1001");
        return app;
    }

    private static String toast() {
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    private static boolean shown(AppHost app, String id) {
        return app.waitFor(() -> app.view(id) != null, 10000);
    }

    private static void realName(AppHost app, String id) {
        app.type("et_real_name", "张三");
        app.type("et_real_name_id", id);
        app.tap("btn_real_name");
    }

    @Test
    public void realNameRefusesAnInvalidIdAndMarksTheAccountWithAValidOne() {
        AppHost app = loggedIn();
        app.advance(61_000); // the first heartbeat asks once a day (real-name type 2)
        assertTrue(shown(app, "btn_real_name"));
        realName(app, "110101199003071234");
        assertEquals("身份证号码不合规", toast());
        assertNotNull(app.view("btn_real_name"));

        realName(app, VALID_ID);
        assertTrue(app.waitFor(() -> app.view("btn_real_name") == null, 10000));
        assertTrue(platform.account("bg10001").realName);
        assertTrue(AccountUtil.getCurrentAccount(RuntimeEnvironment.getApplication()).isRealName());
        assertNotNull(app.last("onRealNameResult"));
    }

    @Test
    public void bindPhoneRefusesABoundNumberAndAWrongCodeThenBindsANewNumber() {
        Platform.Account other = platform.addAccount("bg10002", "pass1002");
        other.mobile = "13900004444";
        other.bindPhone = true;
        platform.config().game.realNameType = 0;
        platform.config().game.bindMobileType = 3;
        AppHost app = loggedIn();
        app.advance(61_000);
        assertTrue(shown(app, "btn_bind_phone"));
        app.type("et_bind_phone_number", other.mobile);
        app.tap("btn_get_code");
        assertTrue(app.waitFor(() -> toast().startsWith("当前手机号已绑定其他账号"), 10000));
        assertNull(platform.smsCode(other.mobile));

        String mobile = "13900005555";
        app.type("et_bind_phone_number", mobile);
        app.tap("btn_get_code");
        assertTrue(shown(app, "发送成功"));
        app.type("et_bingo_code", "x" + platform.smsCode(mobile));
        app.tap("btn_bind_phone");
        assertTrue(app.waitFor(() -> toast().startsWith("绑定手机失败"), 10000));
        assertNotNull(app.view("btn_bind_phone"));

        app.type("et_bingo_code", platform.smsCode(mobile));
        app.tap("btn_bind_phone");
        assertTrue(app.waitFor(() -> app.view("btn_bind_phone") == null, 10000));
        assertEquals(mobile, platform.account("bg10001").mobile);
        assertTrue(AccountUtil.getCurrentAccount(RuntimeEnvironment.getApplication()).isBindPhone());
    }

    @Test
    public void theHeartbeatShowsTheLimitDialogAndStopsWhenTheStandInSaysSo() {
        platform.config().onlineLimitSeconds = 60;
        platform.config().game.realNameType = 0;
        AppHost app = loggedIn();
        app.advance(61_000);
        assertTrue(shown(app, "tv_tip"));
        assertTrue(((TextView) app.view("tv_tip")).getText().toString().contains("请完成实名认证"));
        assertNull(app.view("btn_cancel"));
        long online = platform.account("bg10001").onlineSeconds;
        app.advance(121_000);
        app.settle(300);
        assertEquals(online, platform.account("bg10001").onlineSeconds);

        app.tap("btn_realName");
        assertTrue(shown(app, "btn_real_name"));
        assertNotNull(app.view("tv_tip"));
    }

    @Test
    public void forcedDialogsCannotBeClosedAndFollowOneAnother() {
        platform.config().game.forceRealName = 1;
        platform.config().forceBindMobile = 1;
        AppHost app = loggedIn();
        app.advance(5_000);
        assertTrue(shown(app, "btn_real_name"));
        assertNull(app.view("iv_close"));
        app.back();
        assertNotNull(app.view("btn_real_name"));

        realName(app, VALID_ID);
        assertTrue(shown(app, "btn_bind_phone"));
        assertNull(app.view("iv_close"));
        app.back();
        assertNotNull(app.view("btn_bind_phone"));
    }

    @Test
    public void theQueuedDialogShowingGoesWithTheGameThatEnds() {
        platform.config().game.forceRealName = 1;
        platform.config().forceBindMobile = 1;
        AppHost app = loggedIn();
        app.advance(5_000);
        assertTrue(shown(app, "btn_real_name"));
        realName(app, VALID_ID);
        assertTrue(shown(app, "btn_bind_phone"));

        // The game updates and starts anew: its old screen ends with the dialog it showed.
        app.send("quitGame", "update");
        assertNull(app.view("btn_bind_phone"));
    }
}
