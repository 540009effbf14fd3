/*
 * String event names for user behaviour logs, kept as constants only. The literal values, not the
 * constant names, are what any stored record or comparison sees, so renaming a constant is
 * harmless but editing a value is not. The values mix spelling styles and several differ from
 * their constant names, so copy them exactly.
 */
package com.quaviro.sdk.constants;

/**
 * 用户行为日志上报常用事件枚举值
 */
public class EventLogConstant {
    public static final String LAUNCH_LOGIN = "launchLogin";
    /**
     * Snake case here, unlike the camelCase values around it.
     */
    public static final String LAUNCH_GAME = "launch_game";
    public static final String REALNAME_SUCCESS = "realNameSuccess";
    public static final String REALNAME_FAILED = "realNameFailed";
    public static final String SHOW_REALNAME_SUCCESS = "showRealNameSuccess";
    public static final String SHOW_REALNAME_ERROR = "showRealNameError";
    public static final String KS_EVENT_REGISTER = "ksEventRegister";
    public static final String TT_SIMULATE_REGISTER = "ttSimulateRegister";
    /**
     * The value reads "OnPurchase" although the constant says PAY; the same holds for TT_EVENT_PAY
     * below.
     */
    public static final String KS_EVENT_PAY = "ksEventOnPurchase";
    public static final String TT_EVENT_PAY = "ttEventOnPurchase";
    /**
     * Contains a hyphen; keep it as written.
     */
    public static final String TT_EVENT_NOT_REPORT_PAY = "ttEvent-NotReportPurchase";
    public static final String TT_EVENT_CONTROL_NOT_REPORT = "ttEventPurchaseControlNotReport";
    public static final String SILENT_LOGIN = "silentLogin";
    public static final String LOGIN_SUCCESS = "loginSuccess";
    public static final String LOGIN_FAILED = "loginFailed";
    public static final String ABNORMAL_REPORT = "abnormalReport";
    public static final String CHANGE_ACCOUNT = "changeAccount";
    public static final String QUICK_REGISTER_SUCCESS = "quickRegisterSuccess";
    public static final String QUICK_REGISTER_FAILED = "quickRegisterFailed";
    public static final String EXIT_CONFIRM = "confirmExit";
    public static final String SHOW_EXIT_DIALOG = "showExitDialog";
    /**
     * The value is "generateNewDeviceCode", not the constant's own wording.
     */
    public static final String NEW_DEVICE_CODE = "generateNewDeviceCode";
    public static final String LOGOUT = "logout";
    public static final String SHOW_GAME_ACTIVITY = "showGameActivity";
}
