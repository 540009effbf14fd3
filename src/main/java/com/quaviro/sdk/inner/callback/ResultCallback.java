package com.quaviro.sdk.inner.callback;

/**
 * Receives an outcome as a numeric code plus a message: 0 for success or the user's consent,
 * other codes for a failure, a refusal or another choice, as each caller defines them.
 */
public interface ResultCallback {
    void onFailure(int code, String message);
}
