package com.quaviro.sdk.inner.callback;

/**
 * Receives a failure as a numeric code plus a readable message.
 */
public interface ErrorCallback {
    void onFailure(int code, String message);
}
