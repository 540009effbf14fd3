/*
 * Callback pair that reports whether a requested permission was granted or denied.
 */
package com.quaviro.sdk.callback;

public interface PermissionCallback {
    /**
     * 权限授予回调
     */
    void onPermissionGranted();

    /**
     * 权限拒绝回调
     */
    void onPermissionDenied();
}
