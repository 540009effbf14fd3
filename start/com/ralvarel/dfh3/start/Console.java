package com.ralvarel.dfh3.start;

import com.ralvarel.dfh3.sdk.SdkCfg;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import standin.Platform;
import standin.PlatformConfig;
import standin.StandIns;

/**
 * The start: runs the app under Robolectric with the stand-ins, and lets a person use it with
 * typed commands on standard input (see "help"); the app's clock runs with real time. With
 * -Dsdk=empty the shell uses its offline SDK. Every message that the app sends to the game is
 * printed as "game <- NAME PAYLOAD".
 */
@RunWith(RobolectricTestRunner.class)
public class Console {

    private static final String HELP = String.join("\n",
            "commands:",
            "  send NAME [PAYLOAD]   the game sends its bridge message NAME with PAYLOAD",
            "  screen                the top activity and the open dialogs, with their views",
            "  tap ID                tap the shown view with this id name (or this text, or a link's text)",
            "  type ID TEXT          type TEXT into the shown text field with this id name",
            "  js ACTION [DATA]      the shown page calls the app's JavaScript interface with ACTION and DATA",
            "  back                  press the back key",
            "  wait MS               let MS milliseconds pass",
            "  restart               end the app's process and start it again on the same device, its data kept",
            "  quit                  end");

    public static void main(String[] args) {
        // Going through JUnitCore lets Robolectric's runner build the Android environment around
        // `run`; the exit code is 0 only when that test passes.
        Result result = JUnitCore.runClasses(Console.class);
        result.getFailures().forEach(f -> System.out.println("failed: " + f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        if ("empty".equals(System.getProperty("sdk"))) {
            SdkCfg.SD_TYPE = SdkCfg.empty;
        }
        File cdn = new File(System.getProperty("standin.cdn", "target/cdn"));
        StandIns.start(cdn);
        Platform.get().seed();
        offerUpdate(cdn);
        AppHost host = AppHost.launch();
        host.setListener(m -> System.out.println("game <- " + m));
        live(host, 2500);
        int toasts = report(host, 0);
        System.out.println(HELP);
        System.out.print(host.screen());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        // The exit check comes before the read, so the loop ends either when the app has ended its
        // process or when input runs out.
        while (!host.exited() && (line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty()) {
                continue;
            }
            System.out.println("> " + line);
            // With a limit of 3 the last part keeps its spaces: "type name hello world" gives
            // "type", "name", "hello world". `rest` is everything after the first space, so "tap
            // Log in" looks for "Log in".
            String[] parts = line.split("\\s+", 3);
            String rest = line.contains(" ") ? line.substring(line.indexOf(' ') + 1) : "";
            switch (parts[0]) {
                case "send":
                    if (parts.length < 2) {
                        System.out.println("usage: send NAME [PAYLOAD]");
                    } else if (!host.send(parts[1], parts.length > 2 ? parts[2] : "")) {
                        System.out.println("the app does not listen to " + parts[1]);
                    }
                    break;
                case "screen":
                    System.out.print(host.screen());
                    break;
                case "tap":
                    if (!host.tap(rest)) {
                        System.out.println("no shown view " + rest);
                    }
                    break;
                case "type":
                    if (parts.length < 3 || !host.type(parts[1], parts[2])) {
                        System.out.println("usage: type ID TEXT, with ID a shown text field");
                    }
                    break;
                case "js":
                    // A non-numeric ACTION skips the call; a null result from either path prints
                    // the usage line.
                    String script = parts.length < 2 || !parts[1].matches("\\d+") ? null
                            : host.js(Integer.parseInt(parts[1]), parts.length > 2 ? parts[2] : "");
                    if (script == null) {
                        System.out.println("usage: js ACTION [DATA], with a page showing that takes it");
                    } else if (!script.isEmpty()) {
                        System.out.println("page <- " + script);
                    }
                    break;
                case "back":
                    host.back();
                    break;
                case "restart":
                    // `restart` returns a new host with no listener, so the listener is attached
                    // again, and startup gets 2500 ms as it does at launch.
                    host = host.restart();
                    host.setListener(m -> System.out.println("game <- " + m));
                    live(host, 2500);
                    break;
                case "wait":
                    try {
                        host.advance(Long.parseLong(rest));
                    } catch (NumberFormatException e) {
                        System.out.println("usage: wait MS");
                    }
                    break;
                case "quit":
                case "exit":
                    return;
                default:
                    System.out.println(HELP);
            }
            // This runs after every command, unknown ones included, so delayed work appears before
            // the report.
            live(host, 300);
            toasts = report(host, toasts);
        }
        if (host.exited()) {
            System.out.println("the app ended");
        }
    }

    /** Lets this much real time pass, the app's clock with it. */
    private static void live(AppHost host, long millis) {
        // Each step advances the main looper 20 ms and then sleeps 20 ms, keeping app time near
        // real time; it stops early once the app has exited.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end && !host.exited(); ) {
            host.advance(20);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** An APK put in the CDN folder as apk/dfh3-VERSION.apk is offered by init as the app's update. */
    private static void offerUpdate(File cdn) {
        // Only names such as dfh3-1.2.3.apk match; `list` returns null when the apk folder is
        // missing, and the first name it gives is used.
        String[] apks = new File(cdn, "apk").list((dir, name) -> name.matches("dfh3-[\\d.]+\\.apk"));
        if (apks == null || apks.length == 0) {
            return;
        }
        String name = apks[0];
        PlatformConfig.Update update = new PlatformConfig.Update();
        // For "dfh3-1.2.apk" this strips the prefix and suffix, leaving "1.2".
        update.versionName = name.substring("dfh3-".length(), name.length() - ".apk".length());
        update.versionDesc = "新版本 " + update.versionName;
        update.downloadUrl = "https://cdn.example/apk/" + name;
        // The size is in mebibytes to two decimals, since 10485.76 is 1048576/100: 5,242,880 bytes
        // becomes 500, then 5.0.
        update.size = Math.round(new File(cdn, "apk/" + name).length() / 10485.76) / 100.0;
        Platform.get().config().update = update;
    }

    /** Prints the toasts shown since the last report and the intents that left the app. */
    private static int report(AppHost host, int seen) {
        // The count covers every toast ever shown, but only the latest text is printed even if
        // several appeared; the count is returned as the next `seen`.
        int shown = ShadowToast.shownToastCount();
        if (shown > seen) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        // Intents are removed from the host's own list, so each is printed once.
        while (!host.outsideIntents().isEmpty()) {
            System.out.println("started outside the app: " + host.outsideIntents().remove(0));
        }
        return shown;
    }
}
