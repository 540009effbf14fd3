package com.quaviro.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.game.GameReportHelper;
import com.quaviro.sdk.inner.util.PrefsUtil;
import com.ralvarel.dfh3.Apps;
import com.ralvarel.dfh3.Flows;
import com.ralvarel.dfh3.start.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import standin.Platform;

@RunWith(RobolectricTestRunner.class)
public class AdReportTest {

    @Test
    public void adChannelGetsTheAccountRegisterLoginAndRoleAndOaidIsAsked() throws Exception {
        Flows.fresh();
        Platform.get().addAccount("bg20002", "pass2002");
        AppHost app = Flows.launch();
        Flows.loginOnScreen(app, "bg20002", "pass2002");
        // The device offers no OAID here; the answer is still kept.
        assertEquals("", PrefsUtil.getPrefs(RuntimeEnvironment.getApplication()).getString("oaid", null));

        app = Apps.restart(app);
        app.send("showlogin", "");
        AppHost silent = app;
        assertTrue(app.waitFor(() -> silent.count("onLoginSuccess") == 1, 10000));
        app.advance(3500);
        app.send("setGameRoleInfo", "{\"serverID\":\"s1\",\"serverName\":\"一区\",\"gameRoleName\":\"阿福\",\"gameRoleID\":\"88\","
                + "\"gameRoleBalance\":0,\"vipLevel\":\"0\",\"gameRoleLevel\":1,\"partyId\":\"\",\"partyName\":\"\","
                + "\"roleCreateTime\":\"1\",\"curTime\":\"1\",\"sex\":\"1\",\"isCreate\":true}");

        List<String> appLog = AppLog.drainEvents();
        assertTrue(appLog.toString(), appLog.contains("init 235810 bingo"));
        assertTrue(appLog.toString(), appLog.contains("setUserUniqueID bg20002"));
        List<String> events = new ArrayList<>(GameReportHelper.drainEvents());
        assertTrue(events.toString(), events.containsAll(List.of(
                "onEventRegister account true", "onEventLogin account true", "onEventCreateGameRole 阿福")));
    }
}
