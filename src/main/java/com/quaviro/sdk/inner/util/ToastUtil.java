package com.quaviro.sdk.inner.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * Toasts that may be requested from any thread. They are shown on the main thread with the
 * application context, so a caller's Activity is not kept and may already be finishing.
 */
public abstract class ToastUtil {

    public static void showLongToast(Context context, String msg) {
        show(context, msg, Toast.LENGTH_LONG);
    }

    public static void showShortToast(Context context, String msg) {
        show(context, msg, Toast.LENGTH_SHORT);
    }

    /**
     * A null context or an empty message shows nothing.
     */
    private static void show(Context context, final String msg, final int duration) {
        if (context == null || TextUtils.isEmpty(msg)) {
            return;
        }
        Context appContext = context.getApplicationContext();
        final Context toastContext = appContext != null ? appContext : context;
        Runnable showToast = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(toastContext, msg, duration).show();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showToast.run();
        } else {
            new Handler(Looper.getMainLooper()).post(showToast);
        }
    }
}
