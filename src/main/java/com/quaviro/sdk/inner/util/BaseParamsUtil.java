package com.quaviro.sdk.inner.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.quaviro.sdk.BingoSdkCore;
import com.quaviro.sdk.bean.RechargeOptions;
import com.quaviro.sdk.bean.RoleEventOptions;
import com.quaviro.sdk.inner.bean.Account;
import com.quaviro.sdk.inner.session.SessionManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the bodies of the platform requests. The keys are BaseEvent's field names, since event
 * logs keep the same params. A null context falls back to the SDK's own.
 */
public abstract class BaseParamsUtil {

    public static JSONObject getBaseParams(Context context) {
        return getBaseParamsWithFlags(context, true, true);
    }

    public static JSONObject buildBaseParams(Context context) {
        return getBaseParams(context);
    }

    /**
     * @param withDevice  adds the device code
     * @param withAccount adds the login token and the current account's uid
     */
    public static JSONObject getBaseParamsWithFlags(Context context, boolean withDevice, boolean withAccount) {
        if (context == null) {
            context = BingoSdkCore.getInstance().getContext();
        }
        JSONObject params = new JSONObject();
        try {
            SharedPreferences prefs = PrefsUtil.getPrefs(context);
            params.put("appNumber", PackageUtil.getAppNumber());
            params.put("teamCompanyNumber", PackageUtil.getTeamCompanyNumber());
            params.put("channelNumber", PackageUtil.getChannelNumber());
            params.put("number", PackageUtil.getDispatchNumber());
            params.put("deviceType", "Android");
            params.put("deviceSdkInt", Build.VERSION.SDK_INT);
            params.put("sdkVersionInt", DeviceUtil.getLibraryVersionCode());
            params.put("timeZone", DeviceUtil.getTimeZone());
            params.put("ip", DeviceUtil.getLocalIp(context));
            params.put("provinces", prefs.getString("province", ""));
            params.put("city", prefs.getString("city", ""));
            if (withDevice) {
                params.put("deviceCode", SessionManager.getInstance().getDeviceCode());
            }
            if (withAccount) {
                params.put("token", SessionManager.getInstance().getLoginToken());
                Account account = AccountUtil.getCurrentAccount(context);
                if (account != null) {
                    params.put("userId", account.getUid());
                }
            }
        } catch (JSONException e) {
            LogUtil.e("组装基础参数错误: " + e.getMessage());
        }
        return params;
    }

    public static JSONObject getLaunchParams(Context context) {
        JSONObject params = getBaseParams(context);
        try {
            params.put("ext", SessionManager.getInstance().getExtraText());
        } catch (JSONException e) {
            LogUtil.e("组装启动参数错误: " + e.getMessage());
        }
        return params;
    }

    public static JSONObject buildOrderParams(Activity activity, RechargeOptions options) {
        JSONObject params = getBaseParams(activity);
        try {
            params.put("amount", options.getAmount());
            params.put("unitName", options.getUnitName());
            params.put("unitNumber", options.getUnitNumber());
            params.put("ratio", options.getRatio());
            params.put("orderId", options.getOrderId());
            params.put("ext", options.getExt());
            params.put("serverId", options.getServerId());
            params.put("serverName", options.getServerName());
            params.put("roleName", options.getRoleName());
            params.put("roleLevel", options.getRoleLevel());
            params.put("roleId", options.getRoleId());
        } catch (JSONException e) {
            LogUtil.e("组装下单参数错误: " + e.getMessage());
        }
        return params;
    }

    /**
     * @param type 1 create role, 2 enter game, 3 role upgrade
     */
    public static JSONObject buildRoleEventParams(Context context, RoleEventOptions options, int type) {
        JSONObject params = getBaseParams(context);
        try {
            params.put("serverId", options.getServerId());
            params.put("serverName", options.getServerName());
            params.put("roleName", options.getRoleName());
            params.put("roleId", options.getRoleId());
            params.put("roleLevel", options.getRoleLevel());
            params.put("balance", options.getBalance());
            params.put("vip", options.getVip());
            params.put("party", options.getParty());
            params.put("roleCreateTime", options.getRoleCreateTime());
            params.put("roleLevelUpTime", options.getRoleLevelUpTime());
            params.put("type", type);
        } catch (JSONException e) {
            LogUtil.e("组装角色参数错误: " + e.getMessage());
        }
        return params;
    }
}
