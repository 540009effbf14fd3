package com.ralvarel.dfh3;

import static org.junit.Assert.assertTrue;

import com.ralvarel.dfh3.sdk.SdkCfg;
import com.ralvarel.dfh3.start.AppHost;

/**
 * Test helper: the game started with the platform SDK, as the game's side drives it.
 */
public final class Flows {

    private Flows() {
    }

    /** A fresh process with the platform SDK; call Platform's setup between this and {@link #launch()}. */
    public static void fresh() throws Exception {
        SdkCfg.SD_TYPE = SdkCfg.main;
        Apps.fresh();
    }

    /** Starts the game; its side asks for the login at once, as the game does. */
    public static AppHost launch() {
        AppHost app = Apps.launch();
        app.send("showlogin", "");
        return app;
    }

    /** Logs in on the login screen that is showing and waits for the game to get the login. */
    public static void loginOnScreen(AppHost app, String account, String password) {
        int before = app.count("onLoginSuccess");
        assertTrue(app.waitFor(() -> app.view("bingo_btn_login") != null, 10000));
        app.type("bingo_et_login_account", account);
        app.type("bingo_et_login_password", password);
        app.tap("bingo_btn_login");
        assertTrue(app.waitFor(() -> app.count("onLoginSuccess") > before, 10000));
    }
}
