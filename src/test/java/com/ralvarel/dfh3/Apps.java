package com.ralvarel.dfh3;

import com.ralvarel.dfh3.start.AppHost;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.Permission;

import standin.StandIns;

/**
 * Test helper: the stand-ins with a fresh CDN folder, and a guard that turns the app's
 * System.exit into an exception the host records instead of ending the test run.
 */
public final class Apps {

    public static File cdn;

    private Apps() {
    }

    /** Starts the stand-ins on an empty CDN folder and launches the app. */
    public static AppHost launch() throws Exception {
        guardExit();
        if (cdn == null) {
            cdn = Files.createTempDirectory("cdn").toFile();
        }
        StandIns.start(cdn);
        return AppHost.launch();
    }

    /** A fresh, empty CDN folder for the next launch. */
    public static File newCdn() throws IOException {
        cdn = Files.createTempDirectory("cdn").toFile();
        return cdn;
    }

    private static void guardExit() {
        if (!(System.getSecurityManager() instanceof ExitGuard)) {
            System.setSecurityManager(new ExitGuard());
        }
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
