package com.quaviro.sdk.view.interf;

/**
 * Called by FloatingView while it is dragged (onActionMove) and when the drag ends (onActionUp).
 */
public interface CloseActionHandler {
    void onActionMove();

    void onActionUp();
}
