package org.egret.runtime.launcherInterface;

/**
 * Stand-in for the Egret runtime's player interface (the engine is not served by any registry):
 * only the callback type that the app registers for the game's named messages.
 */
public interface INativePlayer {

    interface INativeInterface {
        void callback(String message);
    }
}
