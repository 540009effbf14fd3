package com.quaviro.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.quaviro.sdk.activity.BingoGameEventActivity;
import com.quaviro.sdk.activity.BingoWebActivity;
import com.ralvarel.dfh3.Apps;
import com.ralvarel.dfh3.Flows;
import com.ralvarel.dfh3.MainActivity;
import com.ralvarel.dfh3.start.AppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.Platform;
import standin.PlatformConfig;

@RunWith(RobolectricTestRunner.class)
public class GameEventTest {

    private final Platform platform = Platform.get();
    private AppHost app;

    @Before
    public void setUp() throws Exception {
        Flows.fresh();
        platform.addAccount("bg10001", "pass1001");
        platform.config().gameEvent.popup = true;
    }

    private String loaded(String id) {
        return shadowOf((WebView) app.view(id)).getLastLoadedUrl();
    }

    /** A new start on the same day: the stored account logs in by itself; true when the event page shows. */
    private boolean eventAfterRestart() throws Exception {
        app = Apps.restart(app);
        app.send("showlogin", "");
        assertTrue(app.waitFor(() -> app.count("onLoginSuccess") == 1, 10000));
        app.advance(1000);
        return app.waitFor(() -> app.top() instanceof BingoGameEventActivity, 3000);
    }

    @Test
    public void theEventPageShowsAfterLoginAndOnlyOnceADayForShowTypeOne() throws Exception {
        app = Flows.launch();
        Flows.loginOnScreen(app, "bg10001", "pass1001");
        app.advance(1000);
        assertTrue(app.waitFor(() -> app.top() instanceof BingoGameEventActivity, 10000));
        assertEquals(PlatformConfig.PAGES + "event.html", loaded("bingo_game_webview"));
        app.tap("layout_bingo_game_event_close");
        assertTrue(app.top() instanceof MainActivity);

        // Show type 2 shows it at every login; type 1 not again the same day.
        platform.config().gameEvent.showType = 2;
        assertTrue(eventAfterRestart());
        platform.config().gameEvent.showType = 1;
        assertFalse(eventAfterRestart());
    }

    @Test
    public void thePageClosesGetsTheTokenOpensPagesAndShares() {
        app = Flows.launch();
        Flows.loginOnScreen(app, "bg10001", "pass1001");
        app.advance(2000);
        assertTrue(app.waitFor(() -> app.top() instanceof BingoGameEventActivity, 10000));

        String reply = app.js(15, "");
        assertTrue(reply, reply.contains(platform.account("bg10001").token));

        app.js(16, "{\"url\":\"" + PlatformConfig.PAGES + "gift.html\",\"orientation\":2}");
        assertTrue(app.top() instanceof BingoWebActivity);
        assertEquals(PlatformConfig.PAGES + "gift.html", loaded("bingo_web_webview"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, app.top().getRequestedOrientation());
        app.tap("bingo_web_close");
        assertTrue(app.top() instanceof BingoGameEventActivity);

        String share = "{\"title\":\"邀请\",\"content\":\"一起来玩\",\"url\":\"" + PlatformConfig.PAGES + "event.html\"}";
        app.js(28, "{\"title\":\"邀请\"}");
        assertEquals("分享信息不完整", ShadowToast.getTextOfLatestToast());
        app.js(28, share);
        app.tap("layout_bingo_share_wechat");
        assertEquals("尚未安装微信,请安装后重试", ShadowToast.getTextOfLatestToast());
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(qq);
        app.js(28, share);
        app.tap("layout_bingo_share_qq");
        Intent sent = app.outsideIntents().get(app.outsideIntents().size() - 1);
        assertEquals("com.tencent.mobileqq", sent.getComponent().getPackageName());
        assertEquals("一起来玩 " + PlatformConfig.PAGES + "event.html", sent.getStringExtra(Intent.EXTRA_TEXT));

        app.js(1, "");
        assertTrue(app.top() instanceof MainActivity);
    }

    @Test
    public void theEventPageLoadsNoPlainHttpPartsIntoItsSecurePage() {
        app = Flows.launch();
        Flows.loginOnScreen(app, "bg10001", "pass1001");
        app.advance(1000);
        assertTrue(app.waitFor(() -> app.top() instanceof BingoGameEventActivity, 10000));
        WebView page = (WebView) app.view("bingo_game_webview");
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, page.getSettings().getMixedContentMode());
    }
}
