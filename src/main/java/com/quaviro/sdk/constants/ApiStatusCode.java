/*
 * Plain int constants with no behaviour: zero means success, -1 an exception, 1 a failed request,
 * and the 1000-range values name specific refusals.
 */
package com.quaviro.sdk.constants;

/**
 * 服务端响应接口状态码
 */
public class ApiStatusCode {
    /**
     * 成功
     */
    public static final int CODE_SUCCESS = 0;
    /**
     * 异常
     */
    public static final int CODE_EXCEPTION = -1;
    /**
     * 请求失败
     */
    public static final int CODE_FAILED = 1;
    /**
     * sdk服务端的 登陆信息失效
     */
    public static final int CODE_LOGOUT = 1000;
    public static final int CODE_ANTI_ADDICTION_FORBIDDEN = 1002;
    public static final int CODE_PAY_LIMITED = 1003;
}
