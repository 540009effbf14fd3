/*
 * Stand-in for the MSA OAID SDK's entry point, which no registry serves. This machine offers no
 * OAID service: InitCert accepts any non-empty certificate, and both InitSdk forms answer
 * "device not supported" without calling the listener.
 */
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.miitmdid.interfaces.IIdentifierListener;

public class MdidSdkHelper {

    /** The SDK's result code for a device that offers no OAID service. */
    private static final int DEVICE_NOT_SUPPORTED = 1008612;

    private MdidSdkHelper() {
    }

    public static boolean InitCert(Context context, String cert) {
        return cert != null && !cert.isEmpty();
    }

    public static int InitSdk(Context context, boolean isLogOn, boolean isGetOAID, boolean isGetVAID,
                              boolean isGetAAID, IIdentifierListener listener) {
        return DEVICE_NOT_SUPPORTED;
    }

    /** The older API generation's form. */
    public static int InitSdk(Context context, boolean isLogOn,
                              com.bun.supplier.IIdentifierListener listener) {
        return DEVICE_NOT_SUPPORTED;
    }
}
