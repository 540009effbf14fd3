/*
 * Covers SDK start-up and session behaviour end to end through the app host: init reporting and
 * its failure dialog, silent login from stored credentials, logout with the heartbeat, role
 * reports, the exit prompt and the local event log. Each test resets state with Flows.fresh,
 * registers account bg10001 and launches its own host, so tests share only the platform object.
 * Every wait is bounded at 10 s. Heartbeat timing is driven by advancing the host clock, while
 * token expiry needs real Thread.sleep calls, because token life is measured in wall-clock time.
 */
package com.quaviro.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.quaviro.sdk.activity.BingoChangeAccountActivity;
import com.quaviro.sdk.activity.BingoLoginActivity;
import com.quaviro.sdk.db.EventLogDao;
import com.quaviro.sdk.inner.bean.BingoEventLog;
import com.quaviro.sdk.inner.session.SessionManager;
import com.ralvarel.dfh3.Apps;
import com.ralvarel.dfh3.Flows;
import com.ralvarel.dfh3.MainActivity;
import com.ralvarel.dfh3.start.AppHost;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.Platform;

@RunWith(RobolectricTestRunner.class)
public class SdkCoreTest {

    /**
     * A String.format template: %d fills gameRoleLevel and %b fills isCreate.
     */
    private static final String ROLE = "{\"serverID\":\"s1\",\"serverName\":\"一区\",\"gameRoleName\":\"阿福\",\"gameRoleID\":\"88\","
            + "\"gameRoleBalance\":10,\"vipLevel\":\"2\",\"gameRoleLevel\":%d,\"partyId\":\"p1\",\"partyName\":\"富豪帮\","
            + "\"roleCreateTime\":\"1700000000\",\"curTime\":\"1700000100\",\"sex\":\"1\",\"isCreate\":%b}";

    private Platform platform;

    @Before
    public void setUp() throws Exception {
        Flows.fresh();
        platform = Platform.get();
        platform.addAccount("bg10001", "pass1001");
    }

    private static boolean loginScreenShown(AppHost app) {
        return app.top() instanceof BingoLoginActivity;
    }

    @Test
    public void initReportsLaunchFetchesTheOaidCertificateAndFinishes() {
        AppHost app = Flows.launch();
        assertTrue(app.waitFor(() -> loginScreenShown(app), 10000));
        // Init must leave a game set in the session and the OAID certificate from the platform
        // config stored before the login screen shows.
        assertNotNull(SessionManager.getInstance().getGame());
        assertEquals(platform.config().oaidCert, SessionManager.getInstance().getOaidCert());
        // The first launch event carries the channel number and the device type.
        Map<String, Object> launch = platform.launchEvents().get(0);
        assertEquals("bg001", launch.get("number"));
        assertEquals("Android", launch.get("deviceType"));
    }

    @Test
    public void initFailureOffersRetryThatSucceedsOnceTheServerIsBack() {
        platform.setDown(true);
        AppHost app = Flows.launch();
        // With the platform down, init fails and offers retry. A retry while it is still down
        // shows the same dialog again instead of moving on.
        assertTrue(app.waitFor(() -> app.view("btn_init_retry") != null, 10000));
        app.tap("btn_init_retry");
        assertTrue(app.waitFor(() -> app.view("btn_init_retry") != null, 10000));

        platform.setDown(false);
        // Once the server is back, the same retry button completes init and reaches the login
        // screen.
        app.tap("btn_init_retry");
        assertTrue(app.waitFor(() -> loginScreenShown(app), 10000));
    }

    @Test
    public void initFailureCancelledTellsTheGame() {
        platform.setDown(true);
        AppHost app = Flows.launch();
        assertTrue(app.waitFor(() -> app.view("btn_init_cancel") != null, 10000));
        app.tap("btn_init_cancel");
        // Cancelling the failure dialog tells the game through the init failure toast, and no
        // login screen follows.
        assertTrue(String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()).startsWith("初始化失败"));
        assertFalse(loginScreenShown(app));
    }

    @Test
    public void storedAccountLogsInSilentlyWithItsTokenThenWithItsPassword() throws Exception {
        AppHost app = Flows.launch();
        Flows.loginOnScreen(app, "bg10001", "pass1001");

        // Next start: the stored token is still valid.
        app = Apps.restart(app);
        app.send("showlogin", "");
        // Lambdas need effectively final variables, so each restarted host is copied into its own
        // final local (second, third, fourth, fifth).
        AppHost second = app;
        // The silent login must report success exactly once.
        assertTrue(app.waitFor(() -> second.count("onLoginSuccess") == 1, 10000));
        JSONObject login = new JSONObject(app.last("onLoginSuccess"));
        assertEquals("bg10001", login.getString("uid"));
        assertEquals(platform.account("bg10001").token, login.getString("token"));
        assertFalse(login.getBoolean("switch"));
        assertEquals("bingoapk", login.getString("platform"));
        assertTrue(login.has("resolution"));
        // The login screen never appeared, so the login used stored data only.
        assertNull(app.find(BingoLoginActivity.class));

        // Once the token has expired, the stored user name and password log in.
        platform.config().tokenLifeMillis = 1000;
        // The restarted login leaves the account holding a token issued under the 1 s life, which
        // is read below as shortLived.
        app = Apps.restart(app);
        app.send("showlogin", "");
        AppHost third = app;
        assertTrue(app.waitFor(() -> third.count("onLoginSuccess") == 1, 10000));
        String shortLived = platform.account("bg10001").token;
        // Real time passes beyond the 1000 ms life, so the next start cannot use the token and
        // must send the stored user name and password.
        Thread.sleep(1100);
        app = Apps.restart(app);
        app.send("showlogin", "");
        AppHost fourth = app;
        assertTrue(app.waitFor(() -> fourth.count("onLoginSuccess") == 1, 10000));
        // Confirms the stored token had expired, so the success above came from the password.
        assertFalse(platform.tokenValid(shortLived));
        assertNull(app.find(BingoLoginActivity.class));

        // A password changed elsewhere sends the player to the login screen.
        platform.account("bg10001").password = "changed";
        // Waits again so the token from the fourth start also expires. The next start then has to
        // send the stale password and falls back to the login screen.
        Thread.sleep(1100);
        app = Apps.restart(app);
        app.send("showlogin", "");
        AppHost fifth = app;
        assertTrue(app.waitFor(() -> loginScreenShown(fifth), 10000));
        assertEquals(0, app.count("onLoginSuccess"));
    }

    @Test
    public void logoutEndsTheSessionAndStopsTheHeartbeat() {
        AppHost app = Flows.launch();
        Flows.loginOnScreen(app, "bg10001", "pass1001");
        String token = platform.account("bg10001").token;
        // 61 s of host time must produce heartbeats worth at least 60 online seconds on the
        // server.
        app.advance(61_000);
        assertTrue(app.waitFor(() -> platform.account("bg10001").onlineSeconds >= 60, 10000));

        app.send("logout", "");
        assertEquals("", app.last("onLogoutSuccess"));
        assertTrue(app.waitFor(() -> app.top() instanceof BingoChangeAccountActivity, 10000));
        // Logout invalidates the token on the server, not only in the app.
        assertFalse(platform.tokenValid(token));
        long online = platform.account("bg10001").onlineSeconds;
        // Another 125 s of host time leaves onlineSeconds unchanged, which proves the heartbeat
        // stopped.
        app.advance(125_000);
        app.settle(300);
        assertEquals(online, platform.account("bg10001").onlineSeconds);
    }

    @Test
    public void roleEventsReachTheServerWithTheirType() throws Exception {
        AppHost app = Flows.launch();
        Flows.loginOnScreen(app, "bg10001", "pass1001");
        // Level 1 with isCreate true, level 1 again, then level 2. These map to the create, enter
        // and level-up codes checked below.
        String[] payloads = {String.format(ROLE, 1, true), String.format(ROLE, 1, false), String.format(ROLE, 2, false)};
        for (int i = 0; i < payloads.length; i++) {
            int sent = i + 1;
            app.send("setGameRoleInfo", payloads[i]);
            // Waiting for each event before sending the next keeps the server's order equal to the
            // send order.
            assertTrue(app.waitFor(() -> platform.roleEvents().size() == sent, 10000));
        }
        List<Object> types = new ArrayList<>();
        for (Map<String, Object> event : platform.roleEvents()) {
            types.add(((Number) event.get("type")).intValue());
        }
        // Server codes: 1 create, 2 enter the game, 3 level up.
        assertEquals(List.of(1, 2, 3), types);
        assertEquals(2L, ((Number) platform.roleEvents().get(2).get("roleLevel")).longValue());
        assertEquals("阿福", platform.roleEvents().get(0).get("roleName"));

        // A role report without partyId reaches nothing: after a 500 ms settle the server still
        // holds three events.
        app.send("setGameRoleInfo", String.format(ROLE, 3, false).replace("\"partyId\":\"p1\",", ""));
        app.settle(500);
        assertEquals(3, platform.roleEvents().size());
    }

    @Test
    public void backKeyAsksBeforeExiting() {
        AppHost app = Flows.launch();
        Flows.loginOnScreen(app, "bg10001", "pass1001");
        app.advance(2000);
        // Back opens the exit prompt. tap returns true only when the button exists, and cancel
        // keeps MainActivity running.
        app.back();
        assertTrue(app.tap("btn_exit_cancel"));
        assertFalse(app.find(MainActivity.class).isFinishing());

        app.back();
        assertTrue(app.tap("btn_exit_confirm"));
        // Exit happens only after host time moves on.
        app.advance(200);
        assertTrue(app.exited());
    }

    @Test
    public void loggedEventsAreStoredInTheEventLog() {
        AppHost app = Flows.launch();
        Flows.loginOnScreen(app, "bg10001", "pass1001");
        Context context = RuntimeEnvironment.getApplication();
        List<String> events = new ArrayList<>();
        String loginUser = null;
        // Rows stamped before now plus 1 ms are everything logged so far.
        for (Object row : EventLogDao.getInstance().queryLogsBefore(context, System.currentTimeMillis() + 1)) {
            BingoEventLog log = (BingoEventLog) row;
            events.add(log.getEvent());
            if ("loginSuccess".equals(log.getEvent())) {
                // Keeps the user id of the last loginSuccess row found.
                loginUser = log.getContent().getUserId();
            }
        }
        assertTrue(events.toString(), events.containsAll(List.of("launch_game", "launchLogin", "loginSuccess")));
        assertEquals("bg10001", loginUser);
    }
}
