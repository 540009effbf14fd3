package com.quaviro.sdk.inner.bean;

/**
 * The result of a client-side check: whether the data is usable, and why not.
 */
public class ValidInfo {
    private final boolean valid;
    private final String msg;

    public ValidInfo(boolean valid, String msg) {
        this.valid = valid;
        this.msg = msg;
    }

    /**
     * The reason the data is invalid; "" when it is valid.
     */
    public String getMsg() {
        return msg;
    }

    public boolean isValid() {
        return valid;
    }
}
