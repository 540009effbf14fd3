/*
 * Holds process-wide SDK session state in a lazily created singleton. The state covers the login
 * token and user name, device code, session key, two listeners, an SDK callback, event and
 * float-window data, and flags for initialization, enabling, forced refresh and permission.
 * getInstance uses double-checked locking, so only one object is created across threads, but the
 * fields themselves are not synchronized. reset drops the shared instance so the next getInstance
 * builds a fresh one with default values. Callers still holding the old object keep seeing its
 * state.
 */
package app.session;

import callback.UserInfoCallback;
import com.quaviro.sdk.callback.BingoSDKCallBack;
import com.quaviro.sdk.inner.util.LogUtil;
import com.quaviro.sdk.inner.bean.FloatWindow;
import com.quaviro.sdk.inner.bean.GameEvent;
import com.quaviro.sdk.inner.bean.UserMsg;

import java.util.List;

public class SdkSession {
    /**
     * volatile lets the double-checked lock in getInstance publish a fully built object to other
     * threads.
     */
    private static volatile SdkSession instance;
    private boolean initialized;
    /**
     * Defaults to true, so a new session counts as enabled until setEnabled(false) is called.
     */
    private boolean enabled = true;
    private boolean forceRefresh = false;
    private String token;
    private String userName;
    private String extraData = "";
    private UserInfoCallback primaryListener;
    private UserInfoCallback secondaryListener;
    private String deviceCode;
    private String sessionKey;
    private List<UserMsg> userMessages;
    private GameEvent gameEvent;
    private List<FloatWindow> floatWindows;
    private BingoSDKCallBack sdkCallback;
    /**
     * Defaults to true, so isBlocked is false for a new session.
     */
    private boolean allowed = true;
    private int status;

    private SdkSession() {
    }

    public static SdkSession getInstance() {
        if (instance == null) {
            synchronized (SdkSession.class) {
                if (instance == null) {
                    instance = new SdkSession();
                }
            }
        }
        return instance;
    }

    public String getDeviceCode() {
        // Logs the device code on every read, including when it is still null.
        LogUtil.i("getDeviceCode : " + deviceCode);
        return deviceCode;
    }

    public UserInfoCallback getSecondaryListener() {
        return secondaryListener;
    }

    // Only the first listener passed in is kept
    public void setSecondaryListener(UserInfoCallback secondaryListener) {
        // A later call with a different listener is ignored. Passing null while the field is unset
        // leaves it unset, and only reset followed by getInstance gives a session without it.
        if (this.secondaryListener == null) {
            this.secondaryListener = secondaryListener;
        }
    }

    public BingoSDKCallBack getSdkCallback() {
        return sdkCallback;
    }

    public void setSdkCallback(BingoSDKCallBack sdkCallback) {
        this.sdkCallback = sdkCallback;
    }

    public GameEvent getGameEvent() {
        return gameEvent;
    }

    public void setGameEvent(GameEvent gameEvent) {
        this.gameEvent = gameEvent;
    }

    public List<FloatWindow> getFloatWindows() {
        return floatWindows;
    }

    public void setFloatWindows(List<FloatWindow> floatWindows) {
        this.floatWindows = floatWindows;
    }

    public void setDeviceCode(String deviceCode) {
        this.deviceCode = deviceCode;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public UserInfoCallback getPrimaryListener() {
        return primaryListener;
    }

    // Only the first listener passed in is kept
    public void setPrimaryListener(UserInfoCallback primaryListener) {
        // Same first-one-wins rule as the secondary listener. A new value only takes effect on a
        // fresh instance after reset.
        if (this.primaryListener == null) {
            this.primaryListener = primaryListener;
        }
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getExtraData() {
        return extraData;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isForceRefresh() {
        return forceRefresh;
    }

    public void setForceRefresh(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
    }

    /**
     * Plain negation of allowed, so it is true only after setAllowed(false).
     */
    public boolean isBlocked() {
        return !isAllowed();
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    public boolean isAllowed() {
        return allowed;
    }

    public void setAllowed(boolean allowed) {
        this.allowed = allowed;
    }

    /**
     * Synchronized on this object, not on the class lock that getInstance uses. The old object's
     * fields are left as they are.
     */
    public synchronized void reset() {
        instance = null;
    }

    public void setUserMessages(List<UserMsg> userMessages) {
        this.userMessages = userMessages;
    }
}
