/*
 * Callback for a numeric status with message, plus plain notices.
 */
package com.quaviro.sdk.web;

public interface StatusCallback {

    void onStatus(int status, String msg);

    void onNotify(String msg);
}
