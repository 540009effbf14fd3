/*
 * Checks the privacy dialog the splash shows before the game: the deny paths, agreeing, and when
 * the question comes back. asked passes the splash wait and reports whether the dialog or the game
 * came first. Answers persist across host restarts. The policy version in the platform config
 * decides when an earlier agreement no longer counts, and a failed request skips the question.
 */
package com.quaviro.sdk;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ralvarel.dfh3.Flows;
import com.ralvarel.dfh3.MainActivity;
import com.ralvarel.dfh3.start.AppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Platform;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @Before
    public void setUp() throws Exception {
        Flows.fresh();
    }

    /** Passes the splash's wait; true when the privacy dialog shows, false when the game opens. */
    private static boolean asked(AppHost app) {
        app.advance(2000);
        // Waits for whichever appears first, the agree button or the game activity.
        assertTrue(app.waitFor(() -> app.view("btn_privacy_agree") != null || app.find(MainActivity.class) != null, 10000));
        return app.view("btn_privacy_agree") != null;
    }

    @Test
    public void denyLeadsBackOrEndsTheApp() {
        AppHost app = AppHost.launch();
        assertTrue(asked(app));
        // The first deny shows a prompt whose ok returns to the dialog. The second deny's cancel
        // ends the app without opening the game.
        app.tap("btn_privacy_deny");
        app.tap("btn_privacy_ok");
        assertNull(app.view("btn_privacy_ok"));
        app.tap("btn_privacy_deny");
        app.tap("btn_privacy_cancel");
        assertTrue(app.exited());
        assertNull(app.find(MainActivity.class));
    }

    @Test
    public void agreeOpensTheGameAndTheNextStartSkipsTheDialog() throws Exception {
        AppHost app = AppHost.launch();
        assertTrue(asked(app));
        app.tap("btn_privacy_agree");
        assertTrue(app.waitFor(() -> app.find(MainActivity.class) != null, 10000));
        assertFalse(asked(app.restart()));
    }

    @Test
    public void anUnansweredOrNewerPolicyIsAskedAgainAndAFailedRequestOpensTheGame() throws Exception {
        AppHost app = AppHost.launch();
        assertTrue(asked(app));
        // Restarting without an answer asks again.
        app = app.restart();
        assertTrue(asked(app));
        app.tap("btn_privacy_agree");

        // A newer policy version asks again despite the earlier agreement.
        Platform.get().config().privacy.version = 2;
        app = app.restart();
        assertTrue(asked(app));

        Platform.get().config().privacy.version = 3;
        // With the platform down the version cannot be fetched, so the game opens without asking.
        Platform.get().setDown(true);
        assertFalse(asked(app.restart()));
    }
}
