/*
 * Checks how MainActivity answers the game's messages, each sent with app.send() and answered
 * through app.last() and app.count(). The messages cover loading tips, config, clipboard copy,
 * opening an update link outside the app, system bars, video skip, an embedded web page, quitting
 * and the back key. The loading bar's drawing is checked as well. start() launches with the empty
 * SDK and waits until the engine's layout is attached, so every test begins with the game running
 * under its loading view.
 */
package com.ralvarel.dfh3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.ralvarel.dfh3.sdk.SdkCfg;
import com.ralvarel.dfh3.start.AppHost;
import com.ralvarel.dfh3.view.DFHProgressLoadingView;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShellTest {

    private AppHost app;
    private MainActivity main;

    @Before
    public void start() throws Exception {
        // Set before fresh() so launch uses the empty implementation.
        SdkCfg.SD_TYPE = SdkCfg.empty;
        Apps.fresh();
        app = Apps.launch();
        main = app.find(MainActivity.class);
        // Same check as engineStarted in HotUpdateTest: the engine's root layout has a parent.
        assertTrue(app.waitFor(() -> EgretNativeAndroid.getCurrent().getRootFrameLayout().getParent() != null, 10000));
    }

    private View rootView() {
        return main.findViewById(ResUtils.getId(main, "rootView"));
    }

    @Test
    public void startShowsLoadingViewThenAttachesEngineBeneathIt() {
        ViewGroup root = (ViewGroup) rootView();
        // Child 0 is drawn first, so the engine sits beneath the loading view.
        assertSame(EgretNativeAndroid.getCurrent().getRootFrameLayout(), root.getChildAt(0));
        assertEquals(GameConfig.GameUrl, EgretNativeAndroid.getCurrent().getGameUrl());
        TextView tip = main.findViewById(ResUtils.getId(main, "loading_text"));
        assertEquals("游戏启动中...", tip.getText().toString());
        // The loading background is a bitmap image.
        assertTrue(main.findViewById(ResUtils.getId(main, "loading_layout")).getBackground() instanceof BitmapDrawable);

        app.send("setLoadTip", "载入资源");
        assertEquals("载入资源", tip.getText().toString());
        app.send("destroySplash", "");
        // destroySplash takes the loading layout out of the view tree.
        assertNull(main.findViewById(ResUtils.getId(main, "loading_layout")));
        // Once the splash is gone, the tip has nowhere to show; this call only has to finish
        // without throwing.
        app.send("setLoadTip", "ignored once the splash is gone");
    }

    @Test
    public void getConfigAnswersWithTheShellConfig() throws Exception {
        app.send("getConfig", "");
        JSONObject config = new JSONObject(app.last("onGetConfig"));
        assertEquals("temp", config.getString("platform"));
        // With the empty SDK the config reports platform temp and asks for the login screen.
        assertTrue(config.getBoolean("isShowLogin"));
    }

    @Test
    public void copyContentFillsClipboardAndToasts() {
        app.send("copyContent", "邀请码 8848");
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        // The payload is copied to the clipboard as sent, spaces included.
        assertEquals("邀请码 8848", clipboard.getText().toString());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void versionUpdateOpensTheLinkOutsideTheApp() {
        app.send("versionUpdate", "https://cdn.example/dfh3/android/dfh3.apk");
        // The link is recorded as an intent that leaves the app.
        Intent view = app.outsideIntents().get(0);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://cdn.example/dfh3/android/dfh3.apk", view.getDataString());
    }

    @Test
    public void hideBottomUIMenuHidesTheSystemBars() {
        // Clears the flags first so the assertion sees only what the message sets.
        main.getWindow().getDecorView().setSystemUiVisibility(0);
        app.send("hideBottomUIMenu", "");
        int flags = main.getWindow().getDecorView().getSystemUiVisibility();
        // Exact equality: exactly these three flags and no others.
        assertEquals(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY, flags);
    }

    @Test
    public void skipButtonOfAVideoTellsTheGameAndGoes() {
        app.send("showVideo", "");
        assertTrue(app.tap("跳过动画"));
        assertEquals("", app.last("onSkipVideo"));
        // After a skip the button is gone; view() finds nothing by its text.
        assertNull(app.view("跳过动画"));

        app.send("showVideo", "");
        app.send("endVideo", "");
        assertNull(app.view("跳过动画"));
        // endVideo removes the button without reporting a skip, so the count stays 1.
        assertEquals(1, app.count("onSkipVideo"));
    }

    @Test
    public void openWebSitePlacesAScaledWebViewUntilClosed() {
        int width = main.getResources().getDisplayMetrics().widthPixels;
        // Position and size are in a 750-unit-wide design space scaled by screen width/750; on a
        // 480 px screen the ratio is 0.64, so x 75 becomes 48 px and width 375 becomes 240 px.
        app.send("openWebSite", "{\"url\":\"https://cdn.example/notice.html\",\"x\":75,\"y\":150,\"width\":375,\"height\":300}");
        WebView web = findWebView((ViewGroup) rootView());
        assertNotNull(web);
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) web.getLayoutParams();
        float ratio = width / 750.0f;
        // The int cast truncates, matching the expected rounding down.
        assertEquals((int) (75 * ratio), lp.leftMargin);
        assertEquals((int) (150 * ratio), lp.topMargin);
        assertEquals((int) (375 * ratio), lp.width);
        assertEquals((int) (300 * ratio), lp.height);
        assertEquals("https://cdn.example/notice.html", web.getUrl());

        app.send("openWebSite", "{\"url\":\"https://cdn.example/other.html\",\"x\":0,\"y\":0,\"width\":10,\"height\":10}");
        // A second open while a page is showing is ignored; the first URL stays.
        assertEquals("https://cdn.example/notice.html", findWebView((ViewGroup) rootView()).getUrl());
        app.send("closeWebSite", "");
        assertNull(findWebView((ViewGroup) rootView()));
        app.send("openWebSite", "{\"url\":\"https://cdn.example/notice.html\"}");
        // A payload with only a url and no position or size opens nothing.
        assertNull(findWebView((ViewGroup) rootView()));
    }

    private static WebView findWebView(ViewGroup group) {
        // Searches direct children of the root only.
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof WebView) {
                return (WebView) group.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void quitGameWithEmptyPayloadExits() {
        app.send("quitGame", "");
        assertTrue(app.exited());
        // An empty payload exits the app and finishes the activity.
        assertTrue(main.isFinishing());
    }

    @Test
    public void backKeyAsksBeforeEndingTheGame() {
        app.back();
        // 返回 dismisses the exit prompt without finishing or exiting.
        assertTrue(app.tap("返回"));
        assertFalse(main.isFinishing());
        assertFalse(app.exited());

        app.back();
        assertNotNull(app.view("您确定要退出游戏吗?"));
        // Confirming the exit prompt ends the game.
        assertTrue(app.tap("确定"));
        assertTrue(app.exited());
        assertTrue(main.isFinishing());
    }

    @Test
    public void theLoadingBarIsDrawnOnceForEachProgress() {
        DFHProgressLoadingView bar = findView((ViewGroup) rootView(), DFHProgressLoadingView.class);
        // A canvas the size of the bar, so draw() runs as it would on screen.
        Canvas canvas = new Canvas(Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888));
        bar.draw(canvas);
        // The first draw gives the bar an image.
        assertNotNull(bar.getDrawable());
        // The frame that shows the new image asks for no further frame.
        bar.draw(canvas);
        assertFalse(bar.isDirty());
    }

    /**
     * Depth-first in child order: a matching child is returned before anything inside it, and the
     * first match wins.
     */
    private static <T extends View> T findView(ViewGroup group, Class<T> type) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (type.isInstance(child)) {
                return type.cast(child);
            }
            T found = child instanceof ViewGroup ? findView((ViewGroup) child, type) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
