/*
 * Checks the hot update that runs before the game engine starts. The app reads version.txt from
 * the CDN's hotupdate folder and compares it with its local version. If the CDN version is newer,
 * it downloads game_hot_<local version>.zip, extracts it under its files dir, saves the new
 * version and deletes the zip. An equal version starts the engine at once, and a failed download
 * shows a retry tip. quitGame with a message runs the check again in a new MainActivity.
 */
package com.ralvarel.dfh3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvarel.dfh3.sdk.SdkCfg;
import com.ralvarel.dfh3.start.AppHost;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class HotUpdateTest {

    /**
     * The version the app starts with; the tests expect it saved when nothing is downloaded.
     */
    private static final String LOCAL = "202412201739";
    /**
     * A newer version; publish() writes it so the app downloads an update.
     */
    private static final String REMOTE = "202501150930";
    private File hotupdate;

    @Before
    public void cdn() throws Exception {
        // The empty SDK puts no login screen in the way of startup.
        SdkCfg.SD_TYPE = SdkCfg.empty;
        Apps.fresh();
        // Folder on the CDN where the app looks for version.txt and the update zips.
        hotupdate = new File(Apps.cdn, "dfh3/android/hotupdate");
        hotupdate.mkdirs();
    }

    private void remoteVersion(String version) throws Exception {
        // Written with no trailing newline; savedVersion() is compared with these exact strings.
        Files.write(new File(hotupdate, "version.txt").toPath(), version.getBytes(StandardCharsets.UTF_8));
    }

    private static boolean engineStarted() {
        // The engine counts as started once its root layout has been attached to a parent view.
        return EgretNativeAndroid.getCurrent().getRootFrameLayout().getParent() != null;
    }

    private static File gameRoot(MainActivity main) {
        // The extracted game lives under a path built from the game URL's scheme, host and path.
        return new File(main.getFilesDir(), "https/cdn.example/dfh3/android/game");
    }

    private static String savedVersion(MainActivity main) throws Exception {
        return new String(Files.readAllBytes(new File(main.getFilesDir(), "version.txt").toPath()), StandardCharsets.UTF_8);
    }

    /** Puts the newer version on the CDN: its number and the update from the local version. */
    private void publish(byte[] script) throws Exception {
        remoteVersion(REMOTE);
        // The zip is named after the version being updated from, so it can only update LOCAL.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(hotupdate, "game_hot_" + LOCAL + ".zip")))) {
            zip.putNextEntry(new ZipEntry("index.html"));
            zip.write("<html>new</html>".getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("js/main.min.js"));
            zip.write(script);
        }
    }

    @Test
    public void newerVersionDownloadsExtractsAndIsKeptAcrossStarts() throws Exception {
        // A 300 000-byte script; its extracted length is checked below.
        byte[] script = new byte[300_000];
        publish(script);
        List<String> tips = new ArrayList<>();
        // Watches the loading text from the moment the activity exists, before the main thread runs.
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            // Post-created runs after the activity's onCreate, so loading_text exists.
            public void onActivityPostCreated(Activity activity, Bundle savedInstanceState) {
                if (!(activity instanceof MainActivity)) {
                    return;
                }
                TextView tip = activity.findViewById(ResUtils.getId(activity, "loading_text"));
                tip.addTextChangedListener(new TextWatcher() {
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    public void afterTextChanged(Editable s) {
                        // Every text is kept, because the 100% tip is replaced by later tips.
                        tips.add(s.toString());
                    }
                });
            }

            public void onActivityStarted(Activity activity) {
            }

            public void onActivityResumed(Activity activity) {
            }

            public void onActivityPaused(Activity activity) {
            }

            public void onActivityStopped(Activity activity) {
            }

            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            public void onActivityDestroyed(Activity activity) {
            }
        });
        AppHost app = Apps.launch();
        MainActivity main = app.find(MainActivity.class);
        assertTrue(app.waitFor(HotUpdateTest::engineStarted, 10000));

        // The list of tips is the failure message.
        assertTrue(String.valueOf(tips), tips.contains("更新版本中:100%"));
        assertEquals("<html>new</html>", new String(Files.readAllBytes(new File(gameRoot(main), "index.html").toPath()), StandardCharsets.UTF_8));
        assertEquals(script.length, new File(gameRoot(main), "js/main.min.js").length());
        assertEquals(REMOTE, savedVersion(main));
        // After extraction the downloaded zip is gone from the files dir.
        assertFalse(new File(main.getFilesDir(), "game_hot_" + LOCAL + ".zip").exists());

        // The next start finds the saved version current and downloads nothing.
        new File(hotupdate, "game_hot_" + LOCAL + ".zip").delete();
        app = Apps.restart(app);
        main = app.find(MainActivity.class);
        assertTrue(app.waitFor(HotUpdateTest::engineStarted, 10000));
        assertTrue(app.dialogs().isEmpty());
        assertEquals(REMOTE, savedVersion(main));
    }

    @Test
    public void sameVersionStartsTheGameAtOnce() throws Exception {
        remoteVersion(LOCAL);
        AppHost app = Apps.launch();
        MainActivity main = app.find(MainActivity.class);
        assertTrue(app.waitFor(HotUpdateTest::engineStarted, 10000));
        // No game folder is created when the versions match.
        assertFalse(gameRoot(main).exists());
        assertEquals(LOCAL, savedVersion(main));
        assertTrue(app.dialogs().isEmpty());
    }

    @Test
    public void quitGameWithAMessageUpdatesAndRestartsTheGame() throws Exception {
        remoteVersion(LOCAL);
        AppHost app = Apps.launch();
        assertTrue(app.waitFor(HotUpdateTest::engineStarted, 10000));
        MainActivity first = app.find(MainActivity.class);
        // Removes the first loading view, so a loading view found later belongs to the new
        // activity.
        app.send("destroySplash", "");

        // Published after the first start, so only the quitGame restart sees the update.
        publish(new byte[10]);
        // A non-empty payload restarts the game; ShellTest shows that an empty one exits.
        app.send("quitGame", "update");
        MainActivity main = app.find(MainActivity.class);
        // The restart gives a new MainActivity instance.
        assertNotSame(first, main);
        assertNotNull(main.findViewById(ResUtils.getId(main, "loading_layout")));
        assertTrue(app.waitFor(HotUpdateTest::engineStarted, 10000));
        assertEquals(REMOTE, savedVersion(main));
        // The new game's engine view under its loading view, and one login for one showlogin.
        assertEquals(2, ((ViewGroup) main.findViewById(ResUtils.getId(main, "rootView"))).getChildCount());
        app.send("showlogin", "");
        assertEquals(1, app.count("onLoginSuccess"));
        assertFalse(app.exited());
    }

    @Test
    public void failedDownloadShowsTheNetworkTip() throws Exception {
        // A newer version but no zip on the CDN, so the download fails.
        remoteVersion(REMOTE);
        AppHost app = Apps.launch();
        assertTrue(app.waitFor(() -> tipShowing("下载游戏包失败，点确定重新加载游戏！"), 10000));
        // The local version stays saved after the failure.
        assertEquals(LOCAL, savedVersion(app.find(MainActivity.class)));
    }

    private static boolean tipShowing(String text) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView message = d.findViewById(android.R.id.message);
            // contentEquals compares the CharSequence text without converting it; only showing
            // dialogs count.
            if (d.isShowing() && message != null && text.contentEquals(message.getText())) {
                return true;
            }
        }
        return false;
    }
}
