/*
 * Checks that links open the in-app web page. The agreement link in the privacy dialog loads its
 * page with query parameters, starting with appNumber. An anchor inside an update's HTML
 * description loads its href unchanged. Tapping the dialog link a second time loads the same
 * address as the first tap. Both tests launch through AppHost directly, not Apps.launch(), because
 * Apps.launch() agrees to the privacy terms and the dialog would be gone.
 */
package com.quaviro.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.TextView;

import com.quaviro.sdk.activity.BingoUpdateActivity;
import com.quaviro.sdk.activity.BingoWebActivity;
import com.ralvarel.dfh3.Flows;
import com.ralvarel.dfh3.start.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Platform;
import standin.PlatformConfig;

@RunWith(RobolectricTestRunner.class)
public class WebPageTest {

    @Test
    public void linksInADialogAndInTheUpdateTextOpenTheWebPage() throws Exception {
        // Reset first; the update set on the platform config below would otherwise be wiped.
        Flows.fresh();
        PlatformConfig.Update update = new PlatformConfig.Update();
        update.versionName = "9.9.9";
        // The description holds an HTML anchor whose visible text, 更新说明, the test later taps.
        update.versionDesc = "修复问题,详见<a href=\"" + PlatformConfig.PAGES + "gift.html\">更新说明</a>";
        update.downloadUrl = "https://cdn.example/dfh3.apk";
        // Set before launch so the app finds a newer version when it starts.
        Platform.get().config().update = update;
        AppHost app = AppHost.launch();
        app.advance(2000);
        assertTrue(app.waitFor(() -> app.view("btn_privacy_agree") != null, 10000));

        // tap() by visible text returns whether a matching view was found.
        assertTrue(app.tap("《用户协议》"));
        assertTrue(app.top() instanceof BingoWebActivity);
        assertEquals("《用户协议》", String.valueOf(((TextView) app.view("bingo_web_title")).getText()));
        String url = shadowOf((WebView) app.view("bingo_web_webview")).getLastLoadedUrl();
        // Prefix only: more query parameters follow appNumber.
        assertTrue(url, url.startsWith(PlatformConfig.PAGES + "agreement.html?appNumber=1021&"));
        // Closing returns to the privacy dialog so its agree button can be tapped next.
        app.tap("bingo_web_close");

        app.tap("btn_privacy_agree");
        // After agreeing, the configured update brings up the update screen.
        assertTrue(app.waitFor(() -> app.top() instanceof BingoUpdateActivity, 10000));
        assertTrue(app.tap("更新说明"));
        assertTrue(app.top() instanceof BingoWebActivity);
        // Exact match: unlike the agreement page, the anchor's href gets no query parameters.
        assertEquals(PlatformConfig.PAGES + "gift.html", shadowOf((WebView) app.view("bingo_web_webview")).getLastLoadedUrl());
    }

    @Test
    public void aDialogLinkTappedAgainOpensTheSameAddress() throws Exception {
        Flows.fresh();
        AppHost app = AppHost.launch();
        app.advance(2000);
        assertTrue(app.waitFor(() -> app.view("btn_privacy_agree") != null, 10000));
        assertTrue(app.tap("《用户协议》"));
        String first = shadowOf((WebView) app.view("bingo_web_webview")).getLastLoadedUrl();
        app.tap("bingo_web_close");

        assertTrue(app.tap("《用户协议》"));
        // Whatever parameters follow appNumber must be the same on both taps.
        assertEquals(first, shadowOf((WebView) app.view("bingo_web_webview")).getLastLoadedUrl());
    }
}
