package com.quaviro.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quaviro.sdk.activity.BingoSideActivity;
import com.quaviro.sdk.inner.bean.FloatWindow;
import com.quaviro.sdk.inner.session.SessionManager;
import com.ralvarel.dfh3.Apps;
import com.ralvarel.dfh3.Flows;
import com.ralvarel.dfh3.start.AppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Platform;
import standin.PlatformConfig;

@RunWith(RobolectricTestRunner.class)
public class FloatingTest {

    @Before
    public void setUp() throws Exception {
        Flows.fresh();
        Platform.get().addAccount("bg10001", "pass1001");
    }

    private static AppHost loggedIn() {
        AppHost app = Flows.launch();
        Flows.loginOnScreen(app, "bg10001", "pass1001");
        return app;
    }

    /** The ball, which follows a login by a second. */
    private static View ball(AppHost app) {
        app.advance(1000);
        return app.view("bingo_floating_view");
    }

    private static int id(AppHost app, String name) {
        return app.top().getResources().getIdentifier(name, "id", app.top().getPackageName());
    }

    private static void touch(AppHost app, View ball, int action, float x, float y) {
        ball.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        app.pump();
    }

    /** Drags the ball by its corner to (x, y) and drops it; null drops it on the close area. */
    private static void drag(AppHost app, View ball, int[] to) {
        float x0 = ball.getX();
        float y0 = ball.getY();
        touch(app, ball, MotionEvent.ACTION_DOWN, x0, y0);
        touch(app, ball, MotionEvent.ACTION_MOVE, x0 + 30, y0 + 30);
        if (to == null) {
            to = new int[2];
            shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().getLocationOnScreen(to);
        }
        touch(app, ball, MotionEvent.ACTION_MOVE, to[0], to[1]);
        touch(app, ball, MotionEvent.ACTION_UP, to[0], to[1]);
    }

    @Test
    public void theDroppedBallKeepsItsPlaceAcrossARestartAndHidesOnTheCloseArea() throws Exception {
        AppHost app = loggedIn();
        View ball = ball(app);
        drag(app, ball, new int[] {40, 300});
        assertEquals(40, ball.getX(), 0);
        assertEquals(300, ball.getY(), 0);

        AppHost next = Apps.restart(app);
        next.send("showlogin", "");
        assertTrue(next.waitFor(() -> next.count("onLoginSuccess") == 1, 10000));
        ball = ball(next);
        assertEquals(40, ball.getX(), 0);
        assertEquals(300, ball.getY(), 0);

        drag(next, ball, null);
        assertNull(next.view("bingo_floating_view"));
    }

    @Test
    public void aTapOpensTheSidePanelWithTheEntriesAndTheUnreadDot() {
        Platform.get().setUnread("bg10001", "礼包", 2);
        AppHost app = loggedIn();
        assertTrue(app.waitFor(() -> ((FloatWindow) SessionManager.getInstance().getFloatWindows().get(1)).getUnreadMsgCount() == 2, 10000));
        ball(app);
        app.tap("bingo_floating_view");
        assertTrue(app.top() instanceof BingoSideActivity);

        RecyclerView list = (RecyclerView) app.view("bingo_side_list");
        String[] names = {"用户中心", "礼包", "客服"};
        assertEquals(names.length, list.getChildCount());
        for (int i = 0; i < names.length; i++) {
            View row = list.getChildAt(i);
            assertEquals(names[i], ((TextView) row.findViewById(id(app, "bingo_tv_side_msg"))).getText());
            assertEquals(i == 1, row.findViewById(id(app, "bingo_tv_side_red_dot")).getVisibility() == View.VISIBLE);
        }
        WebView page = (WebView) app.view("bingo_side_webview");
        assertEquals(PlatformConfig.PAGES + "user.html", shadowOf(page).getLastLoadedUrl());
        app.tap("礼包");
        assertEquals(PlatformConfig.PAGES + "gift.html", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void noBallWhereTheGameDisallowsIt() {
        Platform.get().config().game.showFloatWindows = false;
        assertNull(ball(loggedIn()));
    }
}
