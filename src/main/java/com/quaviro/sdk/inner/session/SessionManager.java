/*
 * Holds process-wide SDK state in one lazily created singleton: app, user, channel and device
 * codes, the game configuration, registered callbacks, and flags for login, debug, voucher and
 * floating-window behaviour. Other SDK code writes values through the setters and reads them back
 * later, so a field is null or at its default until something sets it. The asset config map is
 * loaded on first demand by getConfigMap, and PackageUtil keeps its own copy of the result. reset
 * drops the singleton so the next getInstance starts again from defaults.
 */
package com.quaviro.sdk.inner.session;

import android.content.Context;

import com.quaviro.sdk.callback.BingoDebugCallBack;
import com.quaviro.sdk.callback.BingoSDKCallBack;
import com.quaviro.sdk.inner.bean.Game;
import com.quaviro.sdk.inner.bean.GameEvent;
import com.quaviro.sdk.inner.callback.UserInfoCallback;
import com.quaviro.sdk.inner.util.LogUtil;
import com.quaviro.sdk.inner.util.AssetConfigUtil;
import com.quaviro.sdk.view.FloatingViewState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * SessionManager 是 Bingo SDK 内部的会话状态管理类。
 *
 * <p>此类维护 SDK 的运行时状态，包括游戏配置、初始化/登录回调、设备信息等。</p>
 *
 * <p>此类是单例，利用 {@link #getInstance()} 获取实例。</p>
 *
 * <p>此类为 Bingo SDK 内部使用。</p>
 *
 */
public class SessionManager {

    //#region 单例模式实现

    private static volatile SessionManager instance;

    /**
     * 获取 SessionManager 单例，用于保存 SDK 运行时状态信息。
     *
     * @return 持有信息的单例对象
     */
    public static SessionManager getInstance() {
        // Double-checked locking: the unlocked check skips synchronization once the object exists,
        // and the second check inside the lock stops two threads that both saw null from each
        // creating an instance; volatile makes the fully constructed object visible to other
        // threads.
        if (instance == null) {
            synchronized (SessionManager.class) {
                if (instance == null) {
                    instance = new SessionManager();
                }
            }
        }
        return instance;
    }

    /**
     * 私有构造函数，防止外部实例化。
     */
    private SessionManager() {
    }

    //#endregion


    //#region 基础字段

    private String appId;
    private String userCode;
    private String token;
    private String deviceCode;
    private String channelCode;
    private String loginToken;
    /**
     * initCallBack can be set only once through setInitCallBack, while loginCallBack and
     * changeAccountCallBack are overwritten on every set.
     */
    private UserInfoCallback initCallBack;
    private UserInfoCallback loginCallBack;
    private UserInfoCallback changeAccountCallBack;
    private String oaidCert;
    private BingoSDKCallBack sdkCallBack;
    private BingoDebugCallBack debugCallBack;
    /**
     * Defaults: the SDK switch and the floating window start enabled, debug starts off, and
     * extraText starts empty rather than null.
     */
    private boolean sdkEnabled = true;
    private boolean roleCreatePending = false;
    private boolean floatingEnabled = true;
    private String extraText = "";
    private boolean debugEnabled = false;
    private boolean updateChecked = false;
    private boolean voucherShown = false;

    private Game game;
    private GameEvent gameEvent;
    private List vouchers;
    private List eventList;
    private List floatWindows;
    private Map configMap;
    private boolean configLoaded = false;
    /**
     * retryCount has no initializer, so it starts at 0.
     */
    private int retryCount;

    //#endregion

    //#region 公共字段

    public final HashMap orderReportFlags = new HashMap();
    //#endregion

    //#region 私有字段

    private boolean oneKeyLoginAvailable = false;
    /**
     * Created once per instance and never replaced, so callers can keep the reference; after
     * reset, the next instance brings a new state object.
     */
    private final FloatingViewState floatingViewState = new FloatingViewState();
    private boolean silentLoginRunning = false;

    //#endregion

    //#region 公共属性

    /**
     * 获取 Bingo App ID。
     *
     * @return Bingo App ID 字符串
     */
    public String getAppId() {
        return appId;
    }

    /**
     * 获取用户编码。
     *
     * @return 用户编码字符串
     */
    public String getUserCode() {
        return userCode;
    }

    /**
     * 获取用户 Token。
     *
     * @return 用户 Token 字符串
     */
    public String getToken() {
        return token;
    }

    /**
     * 获取渠道编码。
     *
     * @return 渠道编码字符串
     */
    public String getChannelCode() {
        return channelCode;
    }

    /**
     * 获取登录令牌（AccountUtil.saveAccount 存在这里）。
     *
     * @return 登录令牌字符串
     */
    public String getLoginToken() {
        return loginToken;
    }

    /**
     * 获取附加文本。
     *
     * @return 附加文本，默认为空字符串
     */
    public String getExtraText() {
        return extraText;
    }

    /**
     * 获取重试次数。
     *
     * @return 重试次数
     */
    public int getRetryCount() {
        return retryCount;
    }

    /**
     * 获取代金券列表。
     *
     * @return 代金券列表，如果为 null 则先创建空列表
     */
    public List getVouchers() {
        // Created lazily so callers can add without a null check. After setVouchers(null), the
        // next call creates a fresh empty list.
        if (vouchers == null) {
            vouchers = new ArrayList();
        }
        return this.vouchers;
    }

    /**
     * 获取悬浮窗入口列表。
     *
     * @return 悬浮窗入口列表
     */
    public List getFloatWindows() {
        // Unlike getVouchers, this returns null until setFloatWindows is called.
        return this.floatWindows;
    }

    /**
     * 是否启用调试模式。
     *
     * @return true 表示启用，否则返回 false
     */
    public boolean isDebugEnabled() {
        return debugEnabled;
    }

    /**
     * 是否启用 SDK 总开关。
     *
     * @return true 表示启用，否则返回 false
     */
    public boolean isSdkEnabled() {
        return this.sdkEnabled;
    }

    /**
     * 是否正在静默登录。
     *
     * @return true 表示正在登录，否则返回 false
     */
    public boolean isSilentLoginRunning() {
        return silentLoginRunning;
    }

    /**
     * 是否已检查过应用更新。
     *
     * @return true 表示已检查过更新，否则返回 false
     */
    public boolean isUpdateChecked() {
        return this.updateChecked;
    }

    /**
     * 是否还需上报创建角色。
     *
     * @return true 表示还需上报，否则返回 false
     */
    public boolean isRoleCreatePending() {
        return this.roleCreatePending;
    }

    /**
     * 一键登录是否可用。
     *
     * @return true 表示可用，否则返回 false
     */
    public boolean isOneKeyLoginAvailable() {
        return this.oneKeyLoginAvailable;
    }

    /**
     * 是否已显示代金券弹窗。
     *
     * @return true 表示已显示，否则返回 false
     */
    public boolean isVoucherShown() {
        return this.voucherShown;
    }
    //#endregion

    //#region 公共方法

    /**
     * 丢弃当前单例，下次获取时重新创建。
     */
    public synchronized void reset() {
        // Only clears the static reference. Code that already holds the old object still sees its
        // fields, and the next getInstance builds a fresh instance with every field at its
        // default.
        SessionManager.instance = null;
    }

    //#endregion

    //#region  内部方法

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }

    public void setChannelCode(String channelCode) {
        this.channelCode = channelCode;
    }

    public void setLoginToken(String loginToken) {
        this.loginToken = loginToken;
    }

    public void setInitCallBack(UserInfoCallback callback) {
        // The first non-null callback wins and later registrations are ignored; passing null first
        // leaves the slot open for a later call.
        if (this.initCallBack != null) {
            return;
        }
        this.initCallBack = callback;
    }

    public UserInfoCallback getInitCallBack() {
        return this.initCallBack;
    }

    public void setSdkCallBack(BingoSDKCallBack callback) {
        this.sdkCallBack = callback;
    }

    public BingoSDKCallBack getSdkCallBack() {
        return this.sdkCallBack;
    }

    public void setDebugCallBack(BingoDebugCallBack callback) {
        // Stored only while debug mode is on, so setDebugEnabled(true) must come first; a callback
        // passed while debug is off is dropped and is not stored later.
        if (this.debugEnabled) {
            this.debugCallBack = callback;
        }
    }

    public void notifyDebugResult(String name, JSONObject data, Object result) {
        // Checks only that a callback is stored, not debugEnabled, so a callback stored earlier
        // keeps receiving results after debug is turned off.
        if (this.debugCallBack != null) {
            this.debugCallBack.onResult(name, data, result);
        }
    }

    public void setDebugEnabled(boolean debugEnabled) {
        this.debugEnabled = debugEnabled;
    }

    public void setSdkEnabled(boolean sdkEnabled) {
        this.sdkEnabled = sdkEnabled;
    }

    public void setSilentLoginRunning(boolean silentLoginRunning) {
        this.silentLoginRunning = silentLoginRunning;
    }

    public void setVouchers(List vouchers) {
        this.vouchers = vouchers;
    }

    public void setFloatWindows(List floatWindows) {
        this.floatWindows = floatWindows;
    }

    public void setGame(Game game) {
        this.game = game;
    }

    public Game getGame() {
        return this.getGameChecked(true);
    }

    public Game getGameChecked(boolean checkNull) {
        // getGame passes true and so throws IllegalStateException when no game is set; pass false
        // to get null instead.
        if (checkNull && game == null) {
            throw new IllegalStateException("游戏配置为空,请确认初始化流程已完成");
        }
        return game;
    }

    public Map getConfigMap(Context context) {
        // bingoconf.xml 只尝试加载一次
        if ((this.configMap == null || this.configMap.isEmpty()) && !this.configLoaded) {
            // Loads only while the map is null or empty and no attempt has been made; configLoaded
            // is set even when the loader returns null, so a missing file is not read again.
            this.configMap = AssetConfigUtil.loadBingoConf(context);
            this.configLoaded = true;
        }
        // Example: the first call loads null, marks configLoaded and throws here, and every later
        // call skips loading and throws again. An empty loaded map is returned without throwing.
        if (this.configMap == null) {
            throw new IllegalArgumentException("未找到bingoconf.xml,请检查assets文件夹是否存在该文件,且包含正确的内容");
        }
        return this.configMap;
    }

    public void setUpdateChecked(boolean updateChecked) {
        this.updateChecked = updateChecked;
    }

    public void setRoleCreatePending(boolean roleCreatePending) {
        this.roleCreatePending = roleCreatePending;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public void setEventList(List eventList) {
        this.eventList = eventList;
    }

    public void setOneKeyLoginAvailable(boolean oneKeyLoginAvailable) {
        this.oneKeyLoginAvailable = oneKeyLoginAvailable;
    }

    public void setLoginCallBack(UserInfoCallback callback) {
        // Each login screen launch registers its own callback, so the latest one is kept.
        this.loginCallBack = callback;
    }

    public UserInfoCallback getLoginCallBack() {
        return this.loginCallBack;
    }

    public void setChangeAccountCallback(UserInfoCallback callback) {
        this.changeAccountCallBack = callback;
    }

    public UserInfoCallback getChangeAccountCallback() {
        return this.changeAccountCallBack;
    }

    public void setOaidCert(String oaidCert) {
        this.oaidCert = oaidCert;
    }

    public String getOaidCert() {
        return this.oaidCert;
    }

    public void setDeviceCode(String deviceCode) {
        this.deviceCode = deviceCode;
    }
    public String getDeviceCode() {
        // Logs the value on every read.
        LogUtil.i("Session getDeviceCode : " + this.deviceCode);
        return this.deviceCode;
    }

    public void setGameEvent(GameEvent gameEvent) {
        this.gameEvent = gameEvent;
    }

    public GameEvent getGameEvent() {
        return this.gameEvent;
    }

    public void setFloatingEnabled(boolean floatingEnabled) {
        this.floatingEnabled = floatingEnabled;
    }

    public FloatingViewState getFloatingViewState() {
        return this.floatingViewState;
    }

    public void setVoucherShown(boolean voucherShown) {
        this.voucherShown = voucherShown;
    }

    //#endregion


}
