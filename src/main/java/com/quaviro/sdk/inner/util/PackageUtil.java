/*
 * Reads keyed string settings from the bingoconf.xml map served by SessionManager.getConfigMap.
 * The map is fetched on first use and kept in a static cache for later calls. The four numeric
 * identity getters instead delegate to BingoSdkCore.
 */
package com.quaviro.sdk.inner.util;

import android.content.Context;
import android.text.TextUtils;

import com.quaviro.sdk.BingoSdkCore;
import com.quaviro.sdk.components.utils.StringUtil;
import com.quaviro.sdk.inner.session.SessionManager;

import java.util.Map;

public class PackageUtil {

	/**
	 * Stays null until a config load succeeds; once set it is never refreshed, even after
	 * SessionManager.reset.
	 */
	private static Map<String, String> cacheMap;




	/**
	 * 获取BuglyId
	 *
	 * @param context
	 */

	public static String getBuglyAppId(Context context) {
		// All public getters here pass false, so a missing key never throws. A missing or
		// unreadable config file still throws through loadContent.
		return getString(context, "bugly_app_id",false);
	}

	public static String getBuglyAppChannel(Context context) {
		return getString(context, "bugly_app_channel", false);
	}

	public static String getGdtAppKey(Context context) {
		return getString(context, "gdt_app_key", false);
	}

	public static String getGdtAppId(Context context) {
		return getString(context, "gdt_app_id", false);
	}
	public static String getGdtAppChannel(Context context) {
		return getString(context, "gdt_app_channel", false);
	}

	public static String getKsAppId(Context context) {
		return getString(context, "ks_app_id", false);
	}
	public static String getKsAppName(Context context) {
		return getString(context, "ks_app_name", false);
	}
	public static String getKsAppChannel(Context context) {
		return getString(context, "ks_app_channel", false);
	}

	public static int getAppNumber() {
	    return BingoSdkCore.getInstance().getAppNumber();
	}
	public static String getChannelNumber() {
	    return BingoSdkCore.getInstance().getChannelNumber();
	}
	public static String getDispatchNumber() {
	    return BingoSdkCore.getInstance().getDispatchNumber();
	}
	public static int getTeamCompanyNumber() {
	    return BingoSdkCore.getInstance().getTeamCompanyNumber();
	}

	public static int getOaidVersion(Context context) {
		String versionStr = getString(context, "oaid_version",false);
		// A missing or empty value becomes "0", and a non-numeric value such as "v2" is caught by
		// the parse below, so both yield 0.
		if(TextUtils.isEmpty(versionStr)){
			versionStr  = "0";
		}
		int version = 0;
		try {
			version = Integer.parseInt(versionStr);
		}catch (Exception e){
			version = 0;
		}
		return version;
	}

	public static String getRangersAppId(Context context) {
		return getString(context, "rangers_app_id", false);
	}

	public static String getRangersAppChannel(Context context) {
		return getString(context, "rangers_app_channel", false);
	}



	/**
	 * 获取缓冲内容
	 *
	 * @param context
	 */
	private static void loadContent(Context context) {
		// If getConfigMap throws, cacheMap stays null and the exception reaches the caller, so the
		// next call tries getConfigMap again.
		if (cacheMap == null) {
			cacheMap = SessionManager.getInstance().getConfigMap(context);
		}
	}

	private static Integer getInteger(Context context, String key) {
		loadContent(context);
		String value = cacheMap.get(key);
		// Rejects empty values and any value with a non-digit, so "-5" or "12a" throw here. A
		// digit string too large for int, such as "99999999999", passes this check but makes
		// parseInt throw NumberFormatException.
		if (TextUtils.isEmpty(value) || !TextUtils.isDigitsOnly(value)) {
			throw new RuntimeException(
					String.format("bingoconf.xml文件中缺少%s,或者对应的值不是纯数字", key));
		}
		return Integer.parseInt(value);
	}

	private static String getString(Context context, String key,
									  boolean mandatory) {
		loadContent(context);
		String value = cacheMap.get(key);
		// Throws only for mandatory keys; otherwise the null for a missing key goes on to
		// StringUtil.filterNull.
		if (mandatory && TextUtils.isEmpty(value)) {
			throw new RuntimeException(
					String.format("bingoconf.xml文件中缺少%s,或者对应的值为空", key));
		}
		return StringUtil.filterNull(value);
	}

}
