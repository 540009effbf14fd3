package com.quaviro.sdk.web;

/**
 * The platform's answer: {"code": int, "msg": String, "data": T}; code 0 is success.
 */
public class FormatResponse<T> {
    private int code;
    private String msg;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
