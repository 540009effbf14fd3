package com.ralvarel.dfh3;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.quaviro.sdk.web.WebRequest;
import com.ralvarel.dfh3.start.AppHost;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedMessageQueue;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.security.Permission;
import java.util.Arrays;
import java.util.HashMap;

import standin.Platform;
import standin.StandIns;

/**
 * Test helper. Robolectric keeps static state between tests, so each test starts as a fresh
 * process: {@link #fresh()} clears the app's singletons, resets the platform stand-in and gives
 * the CDN an empty folder. The app's System.exit becomes an exception that the host records.
 */
public final class Apps {

    public static File cdn;

    /** The app's process-wide state: class, field, the value a new process starts with. */
    private static final Object[][] STATICS = {
            {"com.quaviro.sdk.BingoSdkCore", "instance", null},
            {"com.quaviro.sdk.inner.session.SessionManager", "instance", null},
            {"com.quaviro.sdk.inner.util.DialogManager", "instance", null},
            {"com.quaviro.sdk.inner.util.DialogQueue", "instance", null},
            {"com.quaviro.sdk.web.DownloadManager", "instance", null},
            {"com.quaviro.sdk.worker.OnlineHeartbeatWorker", "instance", null},
            {"com.quaviro.sdk.worker.UnreadMsgSyncWorker", "instance", null},
            {"com.quaviro.sdk.inner.util.PackageUtil", "cacheMap", null},
            {"com.quaviro.sdk.channel.ToutiaoReport", "initialized", false},
            {"com.quaviro.sdk.web.AccountVerifyHelper", "retryCount", 0},
            {"com.quaviro.sdk.web.AccountVerifyHelper", "retryDelayMillis", 5000L},
            {"com.quaviro.sdk.activity.BingoUpdateActivity", "dismissCallback", null},
            {"com.quaviro.sdk.activity.BingoWebPayActivity", "callBack", null},
    };

    private Apps() {
    }

    /** A new process with empty stand-ins; call before the app is first touched in a test. */
    public static void fresh() throws Exception {
        if (!(System.getSecurityManager() instanceof ExitGuard)) {
            System.setSecurityManager(new ExitGuard());
        }
        newCdn();
        endLastProcess();
        resetStatics();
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

    /** Ends every activity and starts the app again as a new process on the same device. */
    public static AppHost restart(AppHost host) throws Exception {
        return pastSplash(relaunch(host));
    }

    /** Like {@link #restart}, but leaves the splash to the test. */
    public static AppHost relaunch(AppHost host) throws Exception {
        host.dialogs().forEach(Dialog::dismiss);
        for (Activity activity; (activity = host.top()) != null; host.pump()) {
            activity.finish();
        }
        // The old process's pending work dies with it.
        ((ShadowPausedMessageQueue) Shadow.extract(Looper.getMainLooper().getQueue())).reset();
        resetStatics();
        RuntimeEnvironment.getApplication().onCreate();
        return AppHost.launch();
    }

    /** A fresh, empty CDN folder. */
    public static File newCdn() throws Exception {
        cdn = Files.createTempDirectory("cdn").toFile();
        StandIns.start(cdn);
        return cdn;
    }

    /**
     * The work that the last test's app left running (requests, the hot update) ends before the
     * next one starts, and what it posted to the main thread is dropped.
     */
    private static void endLastProcess() throws Exception {
        Field field = WebRequest.class.getDeclaredField("client");
        field.setAccessible(true);
        Dispatcher requests = ((OkHttpClient) field.get(null)).dispatcher();
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            boolean updating = Thread.getAllStackTraces().values().stream().anyMatch(stack -> Arrays.stream(stack)
                    .anyMatch(frame -> frame.getClassName().equals(HotUpdate.class.getName())));
            if (requests.runningCallsCount() == 0 && !updating) {
                break;
            }
        }
        ((ShadowPausedMessageQueue) Shadow.extract(Looper.getMainLooper().getQueue())).reset();
    }

    private static void resetStatics() throws Exception {
        for (Object[] entry : STATICS) {
            set(Class.forName((String) entry[0]), null, (String) entry[1], entry[2]);
        }
        // androidx's FileProvider keeps its roots, which are new directories in each test.
        set(FileProvider.class, null, "sCache", new HashMap<>());
        for (String dao : new String[] {"com.quaviro.sdk.db.AccountDao", "com.quaviro.sdk.db.EventLogDao"}) {
            Object instance = Class.forName(dao).getMethod("getInstance").invoke(null);
            instance.getClass().getMethod("close").invoke(instance);
            set(instance.getClass(), instance, "dbHelper", null);
        }
    }

    private static void set(Class<?> type, Object target, String name, Object value) throws IOException {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(target, value);
        } catch (ReflectiveOperationException e) {
            throw new IOException(type.getName() + "." + name, e);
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
