/*
 * Fetches the OAID through the MSA identifier SDK and passes it to an OaidCallback. initOaid
 * initializes the certificate once per listener instance, then calls InitSdk with this object as
 * the listener, so an asynchronous result arrives later through onSupport. For the error codes it
 * logs, initOaid calls onSupport itself with a new IdSupplierImpl so the callback still fires. For
 * the sync-ok, async-delay and unknown codes, it makes no callback itself.
 */
package com.quaviro.sdk.inner.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.bun.miitmdid.pojo.IdSupplierImpl;

public class OaidListener implements IIdentifierListener {
    /**
     * Set only from InitCert's return value. A failed or throwing initialization leaves it false,
     * so the next initOaid call tries again.
     */
    private boolean certInitialized = false;
    private final OaidCallback callback;

    public interface OaidCallback {
        void onResult(String oaid);
    }

    public OaidListener(OaidCallback callback) {
        this.callback = callback;
    }

    public void initOaid(Context ctx, String certificate) {
        // An empty certificate is only logged; initialization still goes ahead with it.
        if (TextUtils.isEmpty(certificate)) {
            LogUtil.e("oaid证书为空");
        }
        if (!certInitialized) {
            try {
                certInitialized = MdidSdkHelper.InitCert(ctx, certificate);
            } catch (Error e) {
                e.printStackTrace();
            }
            LogUtil.i("初始化oaid证书: " + certInitialized);
        }
        int code = 0;
        // If InitSdk throws an Error, the method returns before any result path, so this call
        // never invokes the callback.
        try {
            code = MdidSdkHelper.InitSdk(ctx, false, true, false, false, this);
        } catch (Error e) {
            e.printStackTrace();
            return;
        }
        LogUtil.i("初始化oaid code: " + code);
        IdSupplierImpl supplier = new IdSupplierImpl();

        // Each code means what the log message beside it says.
        if (code == 1008614) {
            Log.i(LogUtil.DEFAULT_TAG, "result delay (async)");
        } else if (code == 1008610) {
            Log.i(LogUtil.DEFAULT_TAG, "result ok (sync)");
        } else if (code == 1008615) {
            Log.e(LogUtil.DEFAULT_TAG, "oaid sdk call error");
            onSupport(supplier);
        } else if (code == 1008616) {
            Log.e(LogUtil.DEFAULT_TAG, "oaid cert not init or check not pass");
            onSupport(supplier);
        } else if (code == 1008612) {
            Log.e(LogUtil.DEFAULT_TAG, "oaid device not supported");
            onSupport(supplier);
        } else if (code == 1008611) {
            Log.e(LogUtil.DEFAULT_TAG, "oaid manufacturer not supported");
            onSupport(supplier);
        } else if (code == 1008613) {
            Log.e(LogUtil.DEFAULT_TAG, "oaid failed to load config file");
            onSupport(supplier);
        } else {
            Log.e(LogUtil.DEFAULT_TAG, "getDeviceIds: unknown code: " + code);
        }
    }


    @Override
    public void onSupport(IdSupplier supplier) {
        // A null supplier still produces a callback, with an empty OAID. With a null callback, the
        // result is simply dropped.
        if (supplier == null) {
            if (callback != null) {
                callback.onResult("");
            }
            return;
        }
        LogUtil.i("oaid isSupport: " + supplier.isSupported()
                + "\tisLimited: " + supplier.isLimited());
        String oaid = supplier.getOAID();
        if (callback != null) {
            callback.onResult(oaid);
        }
    }
}
