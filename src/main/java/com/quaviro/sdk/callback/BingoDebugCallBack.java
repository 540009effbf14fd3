package com.quaviro.sdk.callback;

import org.json.JSONObject;

/**
 * 提供SDK的BD统计运行方法回调
 *
 */
public interface BingoDebugCallBack {
    /**
     * @param message 说明
     * @param result  json结果
     * @param extra   扩展对象
     */
    void onResult(String message, JSONObject result, Object extra);
}
