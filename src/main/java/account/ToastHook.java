/*
 * Swallows exceptions thrown while a Toast's internal handler dispatches messages. The static
 * block resolves reflective access once per class load: first the toast's mTN object, then that
 * object's mHandler. hookHandler reads a toast's existing handler and puts a wrapper in its place
 * that forwards handleMessage to the original, so only that toast instance is affected.
 */
package account;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.lang.reflect.Field;

/**
 * 替换Toast内部的Handler,吞掉分发消息时抛出的异常
 */
public class ToastHook {
    private static Field toastTnField;
    private static Field handlerField;
    static {
        // If either lookup fails, the fields stay null; hookHandler then fails inside its own try
        // and leaves the toast unchanged.
        try {
            toastTnField = Toast.class.getDeclaredField("mTN");
            toastTnField.setAccessible(true);
            Class tnClass = toastTnField.getType();
            handlerField = tnClass.getDeclaredField("mHandler");
            handlerField.setAccessible(true);
        } catch (Exception e) {
        }
    }

    public static void hookHandler(Toast toast) {
        try {
            Object tnObject = toastTnField.get(toast);
            Handler originHandler = (Handler) handlerField.get(tnObject);
            handlerField.set(tnObject, new ToastHandlerWrapper(originHandler));
        } catch (Exception e) {
        }
    }

    private static class ToastHandlerWrapper extends Handler {
        private Handler delegate;

        public ToastHandlerWrapper(Handler delegate) {
            this.delegate = delegate;
        }

        @Override
        public void dispatchMessage(Message msg) {
            // Handler.dispatchMessage ends in the overridden handleMessage, so exceptions from the
            // original handler surface here and are discarded.
            try {
                super.dispatchMessage(msg);
            } catch (Exception e){
            }
        }

        @Override
        public void handleMessage(Message msg) {
            delegate.handleMessage(msg);
        }
    }
}
