package com.quaviro.sdk.inner.bean;

import java.util.List;

/**
 * The init response: the game's settings, its float-window entries and an optional update.
 */
public class GameConfig {
    private Game game;
    private List<FloatWindow> floatWindows;
    /**
     * Null when no update is offered.
     */
    private UpdateBean update;

    public List<FloatWindow> getFloatWindows() {
        return floatWindows;
    }

    public Game getGame() {
        return game;
    }

    public UpdateBean getUpdate() {
        return update;
    }
}
