package com.quaviro.sdk.web;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

/**
 * Result of a platform request, delivered on the main thread. Success goes to onResponse, which
 * hands the data to onSuccess; a non-zero code to onFailure, which hands it to onFail; a network,
 * HTTP or parse error to onError.
 */
public class JsonCallback<T> {

    private final Type type;

    public JsonCallback(Class<T> clazz) {
        this.type = TypeToken.getParameterized(FormatResponse.class, clazz).getType();
    }

    /**
     * @param type the whole answer's type, e.g. FormatResponse&lt;List&lt;Vouchers&gt;&gt;
     */
    public JsonCallback(Type type) {
        this.type = type;
    }

    Type getType() {
        return type;
    }

    @SuppressWarnings("unchecked")
    public void onResponse(int code, Object data) {
        onSuccess(code, (T) data);
    }

    public void onSuccess(int code, T data) {
    }

    public void onFailure(int code, String msg) {
        onFail(code, msg);
    }

    public void onFail(int code, String msg) {
    }

    public void onError(int code, String msg) {
    }
}
