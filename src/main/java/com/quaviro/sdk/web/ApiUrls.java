/*
 * Holds the platform endpoint paths and turns them into request URLs. resolve keeps an absolute
 * http or https URL as it is and otherwise prefixes the base URL that getBaseUrl picks from the
 * current server type. The base is read on every call, so a change of server affects only later
 * requests.
 */
package com.quaviro.sdk.web;

import com.quaviro.sdk.BingoSdkCore;
import com.quaviro.sdk.bean.ServerType;

/**
 * 平台接口地址. Each constant is a path relative to the base URL of the server type that
 * BingoSdkCore.setServer chose; a full http(s) URL is used as it is.
 */
public abstract class ApiUrls {

    /**
     * Both bases end with a slash and the paths start without one, so joining them gives exactly
     * one separator.
     */
    public static final String PRODUCTION_URL = "https://api.sdk.example/game-app-server-api/api/v1/";
    public static final String TEST_URL = "https://api.sdk.example/game-app-server-api/test/api/v1/";

    public static final String INIT = "sdk/init";
    public static final String PRIVACY_URL = "sdk/privacy";
    public static final String OAID_CERT = "sdk/oaidCert";
    public static final String LAUNCH_EVENT = "event/launch";
    public static final String LOGIN = "user/login";
    public static final String REGISTER = "user/register";
    public static final String MOBILE_LOGIN = "user/mobileLogin";
    public static final String LOGOUT = "user/logout";
    public static final String SEND_CODE = "sms/send";
    public static final String CHECK_MOBILE_EXIST = "user/checkMobile";
    public static final String BIND_MOBILE = "user/bindMobile";
    public static final String REAL_NAME = "user/realName";
    public static final String ONLINE_TIME = "user/onlineTime";
    public static final String UNREAD_MSG = "user/unreadMsg";
    public static final String GAME_EVENT = "game/event";
    public static final String ROLE_EVENT = "role/event";
    public static final String CREATE_ORDER = "order/create";
    public static final String ORDER_STATUS = "order/status";
    public static final String REPORT_CONTROL = "order/reportControl";
    public static final String REPORT_STATE = "report/state";
    public static final String VOUCHERS = "voucher/list";

    public static String getBaseUrl() {
        return BingoSdkCore.getInstance().getServer() == ServerType.TEST ? TEST_URL : PRODUCTION_URL;
    }

    /**
     * e.g. LOGIN resolves to the chosen base followed by user/login. A null url throws
     * NullPointerException, and the scheme check is case-sensitive, so an upper-case scheme gets
     * the base prefixed.
     */
    public static String resolve(String url) {
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return url;
        }
        return getBaseUrl() + url;
    }
}
