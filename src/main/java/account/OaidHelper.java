/*
 * Requests the device OAID through MdidSdkHelper, registering itself as the listener so the SDK
 * reports back via OnSupport, which forwards the id to the OaidCallback given at construction.
 */
package account;

import android.content.Context;
import android.util.Log;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;

/**
 * 获取 OAID 的管理类
 */
public class OaidHelper implements IIdentifierListener {

    private OaidCallback callback;

    public OaidHelper(OaidCallback callback) {
        this.callback = callback;
    }

    private int initOaidSdk(Context context) {
        return MdidSdkHelper.InitSdk(context, true, this);
    }

    @Override
    public void OnSupport(boolean isSupport, IdSupplier supplier) {
        // No callback fires when the SDK supplies no IdSupplier, so callers may never hear back.
        if (supplier == null) {
            return;
        }
        String oaid = supplier.getOAID();
        if (callback != null) {
            callback.onOaidGot(oaid);
        }
    }

    /**
     * 获取oaid
     * 结果通过 OaidCallback onOaidGot 回调
     *
     * @param context 初始化 SDK 所用的 Context
     */
    public void requestOaid(Context context) {
        // The init result code is only logged; the OAID itself arrives later through OnSupport.
        int resultCode = initOaidSdk(context);
        Log.i("Bingo", "get oaid res: " + resultCode);
        Log.d(getClass().getSimpleName(), "return value: " + resultCode);
    }

    public interface OaidCallback {
        void onOaidGot(String oaid);
    }
}
