package com.quaviro.sdk.inner.bean;

public class CheckMobileExist {
    /**
     * True when the mobile number is already bound to an account.
     */
    private boolean existMobile;

    public boolean isExistMobile() {
        return existMobile;
    }
}
