/*
 * Callback for typed results, messages and errors, each tagged by type.
 */
package com.quaviro.sdk.web;

public interface WebResultCallback {

    void onResult(int type, Object content);

    void onMessage(int type, String content);

    void onError(int type, String msg);
}
