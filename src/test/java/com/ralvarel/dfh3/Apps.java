package com.ralvarel.dfh3;

import com.ralvarel.dfh3.start.AppHost;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;

import standin.Platform;
import standin.StandIns;

/**
 * Test helper. Robolectric keeps static state between tests, so each test starts as a fresh
 * process: {@link #fresh()} ends the last test's process ({@link AppHost#endProcess()}), resets the
 * platform stand-in and gives the CDN an empty folder. The app's System.exit becomes an exception
 * that the host records.
 */
public final class Apps {

    public static File cdn;

    private Apps() {
    }

    /** A new process with empty stand-ins; call before the app is first touched in a test. */
    public static void fresh() throws Exception {
        if (!(System.getSecurityManager() instanceof ExitGuard)) {
            System.setSecurityManager(new ExitGuard());
        }
        newCdn();
        AppHost.endProcess();
        Platform.get().reset();
    }

    /** Starts the app from its launcher and agrees to the privacy terms when they are asked. */
    public static AppHost launch() {
        return pastSplash(AppHost.launch());
    }

    private static AppHost pastSplash(AppHost app) {
        app.advance(2000);
        app.waitFor(() -> app.view("btn_privacy_agree") != null || app.find(MainActivity.class) != null, 10000);
        app.tap("btn_privacy_agree");
        app.waitFor(() -> app.find(MainActivity.class) != null, 10000);
        return app;
    }

    /** {@link AppHost#restart()}, past the splash. */
    public static AppHost restart(AppHost host) throws Exception {
        return pastSplash(host.restart());
    }

    /** A fresh, empty CDN folder. */
    public static File newCdn() throws Exception {
        cdn = Files.createTempDirectory("cdn").toFile();
        StandIns.start(cdn);
        return cdn;
    }

    private static final class ExitGuard extends SecurityManager {
        /** Only the app's own exits are stopped; the test runner still ends its process. */
        @Override
        public void checkExit(int status) {
            boolean fromApp = StackWalker.getInstance().walk(frames -> frames.map(StackWalker.StackFrame::getClassName)
                    .filter(name -> !name.startsWith(ExitGuard.class.getName()))
                    .anyMatch(name -> name.startsWith("com.quaviro.") || name.startsWith("com.ralvarel.dfh3.")));
            if (fromApp) {
                throw new SecurityException("exit " + status);
            }
        }

        @Override
        public void checkPermission(Permission perm) {
        }

        @Override
        public void checkPermission(Permission perm, Object context) {
        }
    }
}
