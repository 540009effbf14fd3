package com.quaviro.sdk.view;

/**
 * Position of the floating view (top-left corner, in pixels of the activity window) and whether
 * the last drag ended on the close area. One instance lives in SessionManager.
 */
public class FloatingViewState {
    private int x;
    private int y;
    private boolean requireClose;

    public FloatingViewState() {
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public boolean isRequireClose() {
        return requireClose;
    }

    public void setRequireClose(boolean requireClose) {
        this.requireClose = requireClose;
    }
}
