package com.quaviro.sdk.callback;

/**
 * 提供SDK的登录、注销、切换账号等回调
 *
 */
public interface BingoSDKCallBack {
    /**
     * 初始化回调
     *
     * @param code    初始化状态码
     * @param message 描述
     */
    void onInitFinished(int code, String message);

    /**
     * 登录回调
     *
     * @param code    登录状态码
     * @param message 描述
     */
    void onLoginFinished(int code, String message);

    /**
     * 渠道退出登录的时候会回调这个方法
     */
    void onLogout();

    /**
     * 切换账号回调
     *
     * @param code    切换账号状态码
     * @param message 描述
     */
    void onChangeAccount(int code, String message);

    /**
     * 支付回调
     *
     * @param code    支付状态码
     * @param message 描述
     */
    void onPayFinished(int code, String message);

    /**
     * 实名认证回调
     *
     * @param code 实名结果
     */
    void onRealNameFinished(int code);
}
