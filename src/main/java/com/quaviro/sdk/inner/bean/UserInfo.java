package com.quaviro.sdk.inner.bean;

import android.text.TextUtils;

/**
 * The account returned by login and registration.
 */
public class UserInfo {
    /**
     * The account uid, saved as Account.uid.
     */
    private String userName;
    /**
     * Set only for accounts the server has just generated, so the user can be shown it once.
     */
    private String password;
    private String token;
    /**
     * Epoch milliseconds when the token expires.
     */
    private long expireTime;
    private boolean bind;
    private boolean realName;
    private boolean forceRealName;
    private boolean forceBindPhone;

    /**
     * An empty instance, used when an account restored from a saved image is stored without a
     * login.
     */
    public UserInfo() {
    }

    public long getExpireTime() {
        return expireTime;
    }

    public String getPassword() {
        return password;
    }

    public String getToken() {
        return token;
    }

    public String getUserName() {
        return userName;
    }

    public boolean isBind() {
        return bind;
    }

    public boolean isForceBindPhone() {
        return forceBindPhone;
    }

    public boolean isForceRealName() {
        return forceRealName;
    }

    public boolean isRealName() {
        return realName;
    }

    /**
     * Checks on the client that the response can be saved as an account: userName and token must
     * both be non-empty.
     */
    public ValidInfo isValid() {
        if (TextUtils.isEmpty(userName)) {
            return new ValidInfo(false, "用户名为空");
        }
        if (TextUtils.isEmpty(token)) {
            return new ValidInfo(false, "token为空");
        }
        return new ValidInfo(true, "");
    }

    /**
     * Used in log lines, so password and token are left out.
     */
    @Override
    public String toString() {
        return "UserInfo{" +
                "userName='" + userName + '\'' +
                ", expireTime=" + expireTime +
                ", bind=" + bind +
                ", realName=" + realName +
                ", forceRealName=" + forceRealName +
                ", forceBindPhone=" + forceBindPhone +
                '}';
    }
}
