/*
 * Drives the in-app update. The platform config offers version 1.0.6 of a 200000-byte APK, the
 * update screen downloads it from a handler on a local HTTP server, and install starts through a
 * view intent on a file provider URI. setUp writes seeded random bytes to the CDN folder, so
 * assertInstallStarted can compare the installed content byte for byte. Cdn records each
 * download's Range header and can cut the first download at half, to test resuming. downloaded
 * sums APK sizes in the media store to show what is kept between attempts. Taps go through
 * tapUpdate because quicker taps are ignored.
 */
package com.quaviro.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.TextView;

import com.quaviro.sdk.activity.BingoLoginActivity;
import com.quaviro.sdk.activity.BingoUpdateActivity;
import com.ralvarel.dfh3.Apps;
import com.ralvarel.dfh3.Flows;
import com.ralvarel.dfh3.start.AppHost;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.FolderHost;
import standin.Platform;
import standin.PlatformConfig;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    private static final String APK = "apk/dfh3-1.0.6.apk";
    private static final String APK_TYPE = "application/vnd.android.package-archive";
    /**
     * Half the file is 100000 bytes, the size checked after a cut download.
     */
    private final byte[] apk = new byte[200_000];
    private PlatformConfig.Update update;

    @Before
    public void setUp() throws Exception {
        Flows.fresh();
        // The fixed seed gives the same bytes on every run, written before each test.
        new Random(6).nextBytes(apk);
        File file = new File(Apps.cdn, APK);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), apk);
        update = new PlatformConfig.Update();
        update.versionName = "1.0.6";
        update.versionDesc = "修复若干问题";
        update.downloadUrl = "https://cdn.example/" + APK;
        // Shown on screen as "0.2 MB".
        update.size = 0.2;
        Platform.get().config().update = update;
    }

    /**
     * The CDN, keeping the Range of each download of the APK. With half, the first download gets
     * half the file, then waits until end opens (held; opened at once: broken).
     */
    private final class Cdn implements HttpHandler {
        /**
         * Holds the cut first download open until the test counts it down.
         */
        final CountDownLatch end = new CountDownLatch(1);
        /**
         * A copy-on-write list, because handle runs on server threads while the test reads the
         * list.
         */
        final List<String> ranges = new CopyOnWriteArrayList<>();
        private final FolderHost files = new FolderHost(Apps.cdn);
        private final boolean half;

        Cdn(boolean half) throws Exception {
            this.half = half;
            StandInServer.start().route("cdn.example", this);
        }

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            // Only a GET of the APK counts as a download; HEAD and other requests are served from
            // the folder without being recorded.
            boolean download = "GET".equals(exchange.getRequestMethod()) && exchange.getRequestURI().getPath().endsWith(APK);
            if (download) {
                ranges.add(exchange.getRequestHeaders().getFirst("Range"));
            }
            // The count includes the request just added, so the first download sees size 1 and is
            // cut, while the second sees 2 and is served from the folder.
            if (!download || !half || ranges.size() > 1) {
                files.handle(exchange);
                return;
            }
            // Headers promise the whole length, but only half the bytes are written. When the
            // handler returns, the body is short, so the client sees a broken download. If end is
            // already open, the break comes at once, which is the error case.
            exchange.sendResponseHeaders(206, apk.length);
            OutputStream out = exchange.getResponseBody();
            out.write(apk, 0, apk.length / 2);
            out.flush();
            try {
                end.await(20, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // Restores the interrupt flag, since the exception is swallowed here.
                Thread.currentThread().interrupt();
            }
        }
    }

    private static AppHost offered(AppHost app) {
        assertTrue(app.waitFor(() -> app.top() instanceof BingoUpdateActivity, 10000));
        return app;
    }

    private static String text(AppHost app, String id) {
        return String.valueOf(((TextView) app.view(id)).getText());
    }

    /** Taps the update button a second after the last tap (quicker taps are ignored). */
    private static void tapUpdate(AppHost app) {
        // Advancing and settling a full second first gets past the one-second guard between taps.
        app.advance(1000);
        app.settle(1000);
        app.tap("bingo_btn_update");
    }

    /** The bytes the downloaded APKs hold, as the media store tells. */
    private static long downloaded() {
        long held = 0;
        // Including pending rows counts a partially written download too, which the half-size
        // checks rely on.
        Uri downloads = MediaStore.setIncludePending(MediaStore.Downloads.EXTERNAL_CONTENT_URI);
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(downloads,
                new String[] {MediaStore.MediaColumns.SIZE}, MediaStore.MediaColumns.MIME_TYPE + "=?", new String[] {APK_TYPE}, null)) {
            while (c.moveToNext()) {
                held += c.getLong(0);
            }
        }
        return held;
    }

    private void assertInstallStarted(AppHost app) throws Exception {
        // Waits for the first intent that leaves the app.
        assertTrue(app.waitFor(() -> !app.outsideIntents().isEmpty(), 10000));
        Intent install = app.outsideIntents().get(0);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(APK_TYPE, install.getType());
        assertEquals("com.dfh3.bg001.BingoFileProvider", install.getData().getAuthority());
        // Reads through the provider URI and compares every byte with what setUp wrote.
        try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(install.getData())) {
            assertArrayEquals(apk, in.readAllBytes());
        }
    }

    @Test
    public void aNewerVersionDownloadsWithPauseAndContinueThenInstalls() throws Exception {
        Cdn cdn = new Cdn(true);
        AppHost app = offered(Flows.launch());
        assertEquals("修复若干问题", text(app, "bingo_tv_update_content"));
        assertTrue(text(app, "bingo_tv_update_size").endsWith("0.2 MB"));
        assertNotNull(app.view("iv_close"));

        tapUpdate(app);
        app.tap("bingo_btn_continue"); // the mobile-data warning
        // Progress reaches 50% while the server still holds the first response open.
        assertTrue(app.waitFor(() -> text(app, "bingo_btn_update").equals("50.0 %"), 10000));
        // A tap during the download pauses it.
        tapUpdate(app);
        assertEquals("已暂停", text(app, "bingo_btn_update"));
        // Releasing the latch ends the cut response, and the half received stays stored.
        cdn.end.countDown();
        assertTrue(app.waitFor(() -> downloaded() == apk.length / 2, 10000));

        // Continuing sends a second request starting at 100000, asserted below as the Range
        // "bytes=100000-200000".
        tapUpdate(app);
        assertInstallStarted(app);
        assertEquals("bytes=" + apk.length / 2 + "-" + apk.length, cdn.ranges.get(1));
        assertEquals("安  装", text(app, "bingo_btn_update"));
    }

    @Test
    public void aBrokenDownloadShowsTheErrorDialog() throws Exception {
        // The latch is opened before launch, so the first response breaks right after half the
        // file.
        new Cdn(true).end.countDown();
        AppHost app = offered(Flows.launch());
        tapUpdate(app);
        app.tap("bingo_btn_continue");
        assertTrue(app.waitFor(() -> app.view("我知道了") != null, 10000));
        assertTrue(text(app, "tv_content").startsWith("下载错误"));
        app.tap("我知道了");
        assertNull(app.view("我知道了"));
        // Dismissing the error leaves the download paused rather than failed.
        assertEquals("已暂停", text(app, "bingo_btn_update"));
    }

    @Test
    public void onlyANewerVersionIsOfferedAndOnlyAnOptionalOneCloses() throws Exception {
        // 1.0.5 is not offered, and the app goes straight to login.
        update.versionName = "1.0.5";
        AppHost app = Apps.launch();
        assertTrue(app.waitFor(() -> app.top() instanceof BingoLoginActivity, 10000));

        // 1.0.10 must be offered. This holds only if versions compare part by part, since as text
        // "1.0.10" sorts before "1.0.5".
        update.versionName = "1.0.10";
        update.forceUpdate = true;
        AppHost forced = offered(Apps.restart(app));
        // A forced update has no close button, and back does not leave the screen.
        assertNull(forced.view("iv_close"));
        forced.back();
        assertTrue(forced.top() instanceof BingoUpdateActivity);

        update.forceUpdate = false;
        AppHost optional = offered(Apps.restart(forced));
        // An optional update closes through iv_close and continues to login.
        optional.tap("iv_close");
        assertTrue(optional.waitFor(() -> optional.top() instanceof BingoLoginActivity, 10000));
    }

    @Test
    public void aMissingFileShowsTheErrorAndTheButtonTriesAgain() throws Exception {
        File file = new File(Apps.cdn, APK);
        // Without the file, the request for file details fails and the error dialog shows.
        assertTrue(file.delete());
        AppHost app = offered(Apps.launch());
        tapUpdate(app);
        app.tap("bingo_btn_continue");
        assertTrue(app.waitFor(() -> app.view("我知道了") != null, 10000));
        assertEquals("获取文件信息失败", text(app, "tv_content"));
        app.tap("我知道了");

        // Once the file is back, the same button retries and the install starts.
        Files.write(file.toPath(), apk);
        tapUpdate(app);
        assertInstallStarted(app);
    }

    @Test
    public void aFinishedDownloadInstallsAfterARestartOnceInstallsAreAllowed() throws Exception {
        // A CDN that always serves the whole file, so each download completes in one request.
        Cdn cdn = new Cdn(false);
        AppHost app = offered(Apps.launch());
        tapUpdate(app);
        app.tap("bingo_btn_continue");
        assertInstallStarted(app);
        assertTrue(app.waitFor(() -> downloaded() == apk.length, 10000));

        AppHost next = offered(Apps.restart(app));
        // Installs are not allowed now, so continuing shows the authorise dialog, which sends the
        // settings intent for unknown app sources.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(false);
        tapUpdate(next);
        next.tap("bingo_btn_continue");
        assertTrue(next.waitFor(() -> next.view("授权") != null, 10000));
        next.tap("授权");
        Intent settings = next.outsideIntents().remove(0);
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());

        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
        // Permission is granted before the result is delivered, so returning from settings starts
        // the install.
        shadowOf(next.top()).receiveResult(settings, Activity.RESULT_OK, null);
        assertInstallStarted(next);
        // Only one download was made in the whole test, so the restarted app reused the finished
        // file.
        assertEquals(1, cdn.ranges.size());
    }

    /** A first download that breaks at half the file, leaving that half stored. */
    private AppHost brokenAtHalf() throws Exception {
        // The latch opens at once, so the first download breaks at half and shows the error
        // dialog.
        new Cdn(true).end.countDown();
        AppHost app = offered(Flows.launch());
        tapUpdate(app);
        app.tap("bingo_btn_continue");
        assertTrue(app.waitFor(() -> app.view("我知道了") != null, 10000));
        app.tap("我知道了");
        // The half received must be in the media store before a test resumes from it.
        assertTrue(app.waitFor(() -> downloaded() == apk.length / 2, 10000));
        return app;
    }

    @Test
    public void aResumeAnsweredWithTheWholeFileInstallsTheFileOnce() throws Exception {
        AppHost app = brokenAtHalf();
        // This CDN ignores the Range and sends the whole file with 200.
        StandInServer.start().route("cdn.example", exchange -> StandInServer.send(exchange, 200, APK_TYPE, apk));
        // The resume asks for a range but receives the whole file with 200. The install must still
        // hold exactly the APK's bytes, not half the file plus the whole file.
        tapUpdate(app);
        assertInstallStarted(app);
    }

    @Test
    public void aResumeAnsweredWithAnErrorStatusShowsTheErrorAndKeepsWhatIsStored() throws Exception {
        AppHost app = brokenAtHalf();
        // HEAD succeeds with the file's details, but every GET is refused with 503.
        StandInServer.start().route("cdn.example", exchange -> {
            if ("HEAD".equals(exchange.getRequestMethod())) {
                StandInServer.send(exchange, 200, APK_TYPE, apk);
            } else {
                StandInServer.send(exchange, 503, "text/plain", "busy");
            }
        });
        tapUpdate(app);
        assertTrue(app.waitFor(() -> app.view("我知道了") != null, 10000));
        assertEquals("下载失败", text(app, "tv_content"));
        // The failed resume keeps the stored half and starts no install.
        assertEquals(apk.length / 2, downloaded());
        assertTrue(app.outsideIntents().isEmpty());
    }

    @Test
    public void onADeviceWithoutWifiTheDownloadAsksFirstAndInstalls() throws Exception {
        AppHost app = offered(Apps.launch());
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Removing the Wi-Fi network info makes the update treat the connection as mobile data.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        tapUpdate(app);
        // tap returns true only if the warning's continue button existed.
        assertTrue(app.tap("bingo_btn_continue")); // the mobile-data warning
        assertInstallStarted(app);
    }
}
