package org.egret.egretnativeandroid;

import android.app.Activity;
import android.os.Process;
import android.widget.FrameLayout;

import org.egret.runtime.launcherInterface.INativePlayer;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Egret native runtime, which no registry serves. It renders nothing: it keeps
 * the bridge interfaces that the app registers, lets the game's side send a named message to one
 * ({@link #sendToNative}), and hands what the app sends back through {@link #callExternalInterface}
 * to the {@link GameSide} listener.
 */
public class EgretNativeAndroid {

    /** The game's side of the bridge: receives every message the app sends to the game. */
    public interface GameSide {
        void onMessage(String name, String message);
    }

    public static class Config {
        public String preloadPath;
        public boolean showFPS;
        public int fpsLogTime;
        public boolean disableNativeRender;
        public boolean clearCache;
        public long loadingTimeout;
        public boolean immersiveMode;
        public boolean useCutout;
    }

    private static EgretNativeAndroid current;
    private static GameSide gameSide;

    public final Config config = new Config();
    private final Activity activity;
    private final Map<String, INativePlayer.INativeInterface> interfaces = new HashMap<>();
    private final FrameLayout rootFrameLayout;
    private String gameUrl;
    private boolean running;

    public EgretNativeAndroid(Activity activity) {
        this.activity = activity;
        rootFrameLayout = new FrameLayout(activity);
        current = this;
    }

    /** The runtime made last, or null before the app made one. */
    public static EgretNativeAndroid getCurrent() {
        return current;
    }

    public static void setGameSide(GameSide side) {
        gameSide = side;
    }

    public boolean checkGlEsVersion() {
        return true;
    }

    public boolean initialize(String url) {
        gameUrl = url;
        running = true;
        return true;
    }

    public String getGameUrl() {
        return gameUrl;
    }

    public boolean isRunning() {
        return running;
    }

    public FrameLayout getRootFrameLayout() {
        return rootFrameLayout;
    }

    public void pause() {
    }

    public void resume() {
    }

    /** Ends the game as the runtime does: its activity finishes and the app's process ends. */
    public void exitGame() {
        running = false;
        activity.finish();
        Process.killProcess(Process.myPid());
    }

    public void setExternalInterface(String name, INativePlayer.INativeInterface nativeInterface) {
        interfaces.put(name, nativeInterface);
    }

    /** The game's side sends a named message; false when the app registered no such interface. */
    public boolean sendToNative(String name, String message) {
        INativePlayer.INativeInterface target = interfaces.get(name);
        if (target == null) {
            return false;
        }
        target.callback(message);
        return true;
    }

    public void callExternalInterface(String name, String message) {
        GameSide side = gameSide;
        if (side != null) {
            side.onMessage(name, message);
        }
    }
}
