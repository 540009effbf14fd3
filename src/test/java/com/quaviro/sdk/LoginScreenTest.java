package com.quaviro.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.quaviro.sdk.activity.BingoChangeAccountActivity;
import com.quaviro.sdk.activity.BingoLoginActivity;
import com.quaviro.sdk.db.AccountDao;
import com.quaviro.sdk.inner.mediastore.MediaStoreHelper;
import com.quaviro.sdk.inner.util.PrefsUtil;
import com.ralvarel.dfh3.Apps;
import com.ralvarel.dfh3.Flows;
import com.ralvarel.dfh3.start.AppHost;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.Platform;

/** Issue 4: the login and change-account screens. */
@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest {

    private final Platform platform = Platform.get();

    @Before
    public void setUp() throws Exception {
        Flows.fresh();
        platform.addAccount("bg10001", "pass1001");
        platform.addAccount("bg10002", "pass1002");
    }

    private static String toast() {
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    private static JSONObject lastLogin(AppHost app) throws Exception {
        return new JSONObject(app.last("onLoginSuccess"));
    }

    /** Asks for a code for the mobile on the login screen showing and types it (or another). */
    private void enterCode(AppHost app, String mobile, boolean right) {
        assertTrue(app.waitFor(() -> app.view("bingo_btn_login_code") != null, 10000));
        app.type("bingo_et_login_mobile", mobile);
        app.tap("bingo_btn_login_code");
        assertTrue(app.waitFor(() -> app.view("bingo_btn_login_code").isEnabled(), 10000));
        int code = Integer.parseInt(platform.smsCode(mobile));
        app.type("bingo_et_login_code", String.format("%06d", right ? code : (code + 1) % 1_000_000));
        app.tap("bingo_btn_login_mobile");
    }

    /** Registers the mobile on the login screen showing and confirms; returns the new account. */
    private String register(AppHost app, String mobile) {
        int logins = app.count("onLoginSuccess");
        enterCode(app, mobile, true);
        assertTrue(app.waitFor(() -> app.view("btn_dialog_negative") != null, 10000));
        app.tap("btn_dialog_positive");
        assertTrue(app.waitFor(() -> app.view("tv_account") != null, 10000));
        app.tap("btn_dialog_positive");
        assertTrue(app.waitFor(() -> app.count("onLoginSuccess") > logins, 10000));
        return platform.account(mobile).userName;
    }

    private static void logoutToChangeAccount(AppHost app) {
        app.send("logout", "");
        assertTrue(app.waitFor(() -> app.top() instanceof BingoChangeAccountActivity, 10000));
    }

    @Test
    public void firstStartLogsInWithAccountAndPasswordAfterRefusingBadInput() throws Exception {
        AppHost app = Flows.launch();
        assertTrue(app.waitFor(() -> app.top() instanceof BingoLoginActivity, 10000));
        app.tap("bingo_btn_login");
        assertEquals("请输入账号", toast());
        app.type("bingo_et_login_account", "bg10001");
        app.tap("bingo_btn_login");
        assertEquals("请输入密码", toast());
        app.type("bingo_et_login_password", "wrong");
        app.tap("bingo_btn_login");
        assertTrue(app.waitFor(() -> "账号或密码错误".equals(toast()), 10000));
        assertTrue(app.top() instanceof BingoLoginActivity);
        assertEquals(0, app.count("onLoginSuccess"));

        Flows.loginOnScreen(app, "bg10001", "pass1001");
        assertEquals("bg10001", lastLogin(app).getString("uid"));
        assertNull(app.find(BingoLoginActivity.class));
        assertEquals("登录成功:bg10001", ((TextView) app.view("tv_account")).getText().toString());
    }

    @Test
    public void phoneRegistersWithTheRightCodeShowsTheAccountSavesItsPictureAndLogsIn() throws Exception {
        String mobile = "13800001111";
        AppHost app = Flows.launch();
        enterCode(app, mobile, false);
        assertTrue(app.waitFor(() -> app.view("btn_dialog_negative") != null, 10000));
        app.tap("btn_dialog_positive");
        assertTrue(app.waitFor(() -> "验证码错误".equals(toast()), 10000));
        assertNull(platform.account(mobile));
        assertTrue(app.top() instanceof BingoLoginActivity);

        app.type("bingo_et_login_code", platform.smsCode(mobile));
        app.tap("bingo_btn_login_mobile");
        assertTrue(app.waitFor(() -> app.view("btn_dialog_negative") != null, 10000));
        app.tap("btn_dialog_positive");
        assertTrue(app.waitFor(() -> app.view("tv_account") != null, 10000));
        Platform.Account created = platform.account(mobile);
        assertTrue(((TextView) app.view("tv_account")).getText().toString().contains(created.userName));
        assertTrue(((TextView) app.view("tv_password")).getText().toString().contains(created.password));
        assertEquals(1, MediaStoreHelper.queryBingoImages(RuntimeEnvironment.getApplication()).size());

        app.tap("btn_dialog_positive");
        assertTrue(app.waitFor(() -> app.count("onLoginSuccess") == 1, 10000));
        assertEquals(created.userName, lastLogin(app).getString("uid"));
    }

    @Test
    public void savedAccountsAreListedOneDeletedDisappearsOnePickedLogsIn() throws Exception {
        AppHost app = Flows.launch();
        Flows.loginOnScreen(app, "bg10001", "pass1001");
        logoutToChangeAccount(app);
        Flows.loginOnScreen(app, "bg10002", "pass1002");
        logoutToChangeAccount(app);
        assertNotNull(app.view("bg10001"));

        View row = (View) app.view("bg10002").getParent();
        row.findViewById(app.view("bingo_btn_account_delete").getId()).performClick();
        app.pump();
        assertNull(app.view("bg10002"));

        app.tap("bg10001");
        assertTrue(app.waitFor(() -> app.count("onLoginSuccess") == 3, 10000));
        assertEquals("bg10001", lastLogin(app).getString("uid"));
        assertNull(app.find(BingoChangeAccountActivity.class));
    }

    @Test
    public void accountsComeBackFromTheirPictureUnlessDeleted() throws Exception {
        AppHost app = Flows.launch();
        String name = register(app, "13800002222");

        // A new install: the app's data is gone, the gallery stays.
        for (Activity activity; (activity = app.top()) != null; app.pump()) {
            activity.finish();
        }
        Context context = RuntimeEnvironment.getApplication();
        AccountDao.getInstance().close();
        context.deleteDatabase("account");
        PrefsUtil.getPrefs(context).edit().clear().commit();
        app = Apps.restart(app);
        app.send("showlogin", "");
        AppHost second = app;
        assertTrue(app.waitFor(() -> second.view(name) != null, 10000));
        app.tap(name);
        assertTrue(app.waitFor(() -> second.count("onLoginSuccess") == 1, 10000));
        assertEquals(name, lastLogin(app).getString("uid"));

        // Deleted, it stays deleted though its picture remains.
        logoutToChangeAccount(app);
        app.tap("bingo_btn_account_delete");
        app = Apps.restart(app);
        app.send("showlogin", "");
        AppHost third = app;
        assertTrue(app.waitFor(() -> third.top() instanceof BingoLoginActivity, 10000));
        assertNull(app.view(name));
    }

    @Test
    public void logoutFromTheGameSwitchesToAnotherAccount() throws Exception {
        AppHost app = Flows.launch();
        Flows.loginOnScreen(app, "bg10001", "pass1001");
        app.advance(1500); // its welcome banner goes
        logoutToChangeAccount(app);
        assertEquals(1, app.count("onLogoutSuccess"));

        Flows.loginOnScreen(app, "bg10002", "pass1002");
        JSONObject login = lastLogin(app);
        assertEquals("bg10002", login.getString("uid"));
        assertTrue(login.getBoolean("switch"));
        assertEquals(1, app.count("onLogoutSuccess"));

        // A later change from the banner is the SDK's own: the game is logged out first.
        assertTrue(app.tap("btn_change"));
        assertTrue(app.waitFor(() -> app.top() instanceof BingoChangeAccountActivity, 10000));
        app.back();
        assertEquals(2, app.count("onLogoutSuccess"));
    }

    @Test
    public void closingTheLoginScreenFailsTheLoginAndTheGameCanAskAgain() {
        AppHost app = Flows.launch();
        assertTrue(app.waitFor(() -> app.top() instanceof BingoLoginActivity, 10000));
        app.back();
        assertEquals("登录失败: 用户取消登录", toast());
        assertNull(app.find(BingoLoginActivity.class));

        app.settle(250); // launches within 200 ms of the last are dropped
        app.send("showloginView", "");
        assertTrue(app.waitFor(() -> app.top() instanceof BingoLoginActivity, 10000));
        app.tap("bingo_iv_login_close");
        assertNull(app.find(BingoLoginActivity.class));
    }

    @Test
    public void aBoundNumberLogsInWithItsCodeAndABadNumberGetsNoCode() throws Exception {
        Platform.Account bound = platform.account("bg10002");
        bound.mobile = "13900003333";
        bound.bindPhone = true;
        AppHost app = Flows.launch();
        assertTrue(app.waitFor(() -> app.view("bingo_btn_login_code") != null, 10000));
        app.type("bingo_et_login_mobile", "1390000");
        app.tap("bingo_btn_login_code");
        assertEquals("手机号码不正确", toast());

        enterCode(app, bound.mobile, true);
        assertTrue(app.waitFor(() -> app.count("onLoginSuccess") == 1, 10000));
        assertEquals("bg10002", lastLogin(app).getString("uid"));
    }

    @Test
    public void theBannerSwitchOpensTheChangeAccountScreenAndCancellingLogsTheGameOut() {
        AppHost app = Flows.launch();
        Flows.loginOnScreen(app, "bg10001", "pass1001");
        String token = platform.account("bg10001").token;
        assertTrue(app.tap("btn_change"));
        assertTrue(app.waitFor(() -> app.top() instanceof BingoChangeAccountActivity, 10000));
        assertFalse(platform.tokenValid(token));
        assertEquals(0, app.count("onLogoutSuccess"));

        app.back();
        assertEquals("切换账号失败: 用户取消登录", toast());
        assertEquals(1, app.count("onLogoutSuccess"));
    }
}
