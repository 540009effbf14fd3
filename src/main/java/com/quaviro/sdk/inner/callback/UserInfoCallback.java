/*
 * Delivers a user profile, a logout flag, and extra text.
 */
package com.quaviro.sdk.inner.callback;

import com.quaviro.sdk.inner.bean.UserInfo;

public interface UserInfoCallback {
    void onComplete(boolean logout, String extraTxt, UserInfo userInfo);
}
