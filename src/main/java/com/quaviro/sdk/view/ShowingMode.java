package com.quaviro.sdk.view;

/**
 * Enum with two display modes, NORMAL and STICKY, and no behaviour.
 */
public enum ShowingMode {

    NORMAL,

    STICKY,
}
