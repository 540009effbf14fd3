/*
 * Holds the SDK's start-up settings: auto login (on by default), whether to show the login screen
 * on account change (off by default), and a default floating-ball position. The two boolean
 * setters return this so calls can be chained, but the position setter does not.
 */
package com.quaviro.sdk.bean;

import java.util.Arrays;

public class InitOptions {
    private boolean showLoginWhenChangeAccount;
    private boolean autoLogin = true;

    private int[] defaultFloatingLocation;

    public int[] getDefaultFloatingLocation() {
        // A null or one-element array is replaced by {-1, -1} and stored, so later calls return
        // that same array; arrays of two or more elements are returned unchanged.
        if (defaultFloatingLocation == null || defaultFloatingLocation.length < 2) {
            defaultFloatingLocation = new int[]{-1, -1};
        }
        return defaultFloatingLocation;
    }

    public boolean isAutoLogin() {
        return autoLogin;
    }

    public boolean isShowLoginWhenChangeAccount() {
        return showLoginWhenChangeAccount;
    }

    /**
     * 设置是否自动登录，默认为 true
     *
     * @param autoLogin 是否自动登录
     * @return InitOptions object
     */
    public InitOptions setAutoLogin(boolean autoLogin) {
        this.autoLogin = autoLogin;
        return this;
    }

    /**
     * 设置默认的悬浮球位置
     * @param defaultFloatingLocation 悬浮球位置
     */
    public void setDefaultFloatingLocation(int[] defaultFloatingLocation) {
        // Stored by reference with no checks; the getter checks the length later.
        this.defaultFloatingLocation = defaultFloatingLocation;
    }

    /**
     * 设置切换账号时，是否显示登录界面，默认为 false
     *
     * @param showLoginWhenChangeAccount 切换账号时是否显示登录界面
     * @return InitOptions object
     */
    public InitOptions setShowLoginWhenChangeAccount(boolean showLoginWhenChangeAccount) {
        this.showLoginWhenChangeAccount = showLoginWhenChangeAccount;
        return this;
    }

    @Override
    public String toString() {
        // Arrays.toString prints null if no position was set and the getter has not yet filled in
        // the default.
        return "InitOptions{" +
                "showLoginWhenChangeAccount=" + showLoginWhenChangeAccount +
                ", autoLogin=" + autoLogin +
                ", defaultFloatingLocation=" + Arrays.toString(defaultFloatingLocation) +
                '}';
    }
}
