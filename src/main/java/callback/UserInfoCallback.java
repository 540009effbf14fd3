/*
 * Callback receiving a success flag, a message and a UserInfo object.
 */
package callback;

import com.quaviro.sdk.inner.bean.UserInfo;

public interface UserInfoCallback {
    void onUserInfo(boolean isSuccess, String info, UserInfo userInfo);
}
