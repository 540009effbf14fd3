package com.quaviro.sdk.inner.util;

import android.util.Log;

import com.quaviro.sdk.inner.session.SessionManager;

/**
 * The SDK's log, under one tag. Messages are written only while debug is on
 * (SessionManager.isDebugEnabled(), set through the facade's setDebug), except e(msg, true).
 * Nothing here may call code that logs through this class, or a log call would recurse.
 */
public abstract class LogUtil {
    public static final String DEFAULT_TAG = "Bingo_sdk";

    public static String getDefaultTag() {
        return DEFAULT_TAG;
    }

    public static void d(String msg) {
        if (isEnabled()) {
            Log.d(DEFAULT_TAG, String.valueOf(msg));
        }
    }

    public static void e(String msg) {
        if (isEnabled()) {
            Log.e(DEFAULT_TAG, String.valueOf(msg));
        }
    }

    /**
     * Logs msg followed by detail, e.g. an exception message, which may be null.
     */
    public static void e(String msg, String detail) {
        if (isEnabled()) {
            Log.e(DEFAULT_TAG, msg + ": " + detail);
        }
    }

    /**
     * With force true the message is written even while debug is off.
     */
    public static void e(String msg, boolean force) {
        if (force || isEnabled()) {
            Log.e(DEFAULT_TAG, String.valueOf(msg));
        }
    }

    public static void i(String msg) {
        if (isEnabled()) {
            Log.i(DEFAULT_TAG, String.valueOf(msg));
        }
    }

    private static boolean isEnabled() {
        return SessionManager.getInstance().isDebugEnabled();
    }
}
