/*
 * Reports a numeric status, whether it succeeded, and a message.
 */
package com.quaviro.sdk.inner.callback;

public interface StatusCallback {
    void onStatus(int status, boolean success, String message);
}
