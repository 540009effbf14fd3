/*
 * Static accessors for device, app and SDK details, mostly thin wrappers over Build,
 * PackageManager, system services and NetworkUtil. getDeviceCode is the one with real logic. It
 * keeps a persistent device identifier in shared preferences and in a secondary store (an image
 * store from API 29, a file below it) and reconciles the two on each call. When neither holds a
 * value, it asks generateDeviceCode to hash device identifiers or a random UUID and to log the new
 * code. The legacy IMEI, MAC and ICCID getters all return empty strings.
 */
package com.quaviro.sdk.inner.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.quaviro.sdk.inner.encrypt.md5.Md5Util;
import com.quaviro.sdk.log.EventLog;
import com.quaviro.sdk.web.ApiUrls;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import app.media.DeviceImageUtil;

/**
 * 获取设备的相关信息
 *
 */

public class DeviceUtil {

    /**
     * 生成标识设备的唯一码(MD5(imei + mac + oaid))
     */
    private static String generateDeviceCode(Context context) {

        //imei
        String imei = getLegacyImei(context);
        //mac
        String mac = getLegacyMac(context);
        //oaid
        String oaid = getOaid(context);

        // The legacy getters return empty strings, so imei and mac contribute nothing and the
        // hashed input is in practice the oaid alone.
        String uuid = "";

        // && binds tighter than ||, so an oaid listed in INVALID_DEVICE_IDS forces the random
        // path. In that case, as when all three values are empty, a fresh UUID is hashed, giving a
        // different code on every run.
        if (TextUtils.isEmpty(imei) && TextUtils.isEmpty(mac) && TextUtils.isEmpty(oaid) || INVALID_DEVICE_IDS.contains(oaid)) {
            uuid = UUID.randomUUID().toString();
        } else {
            uuid = imei + mac + oaid;
        }

        String deviceCode = Md5Util.md5(uuid);

        // The new code is reported as a 'generateNewDeviceCode' event built on the base
        // parameters. A JSON failure only leaves out the deviceCode field; the event is still
        // logged.
        JSONObject jsonObject = BaseParamsUtil.getBaseParamsWithFlags(context, false, false);
        try {
            jsonObject.put("deviceCode", deviceCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        EventLog.newInstance().log(context, "generateNewDeviceCode", jsonObject);

        return deviceCode;
    }

    private static List<String> INVALID_DEVICE_IDS = Arrays.asList("00000000-0000-0000-0000-000000000000");

    /**
     * 验证是否为32位十六进制字符串
     */
    private static boolean isValidMd5(String code) {
        if (TextUtils.isEmpty(code)) {
            return false;
        }

        // Accepts exactly 32 hex digits in a single case. An all-lowercase or all-uppercase string
        // matches, while one mixing 'a' and 'B' does not.
        Pattern pattern = Pattern.compile("[a-f\\d]{32}|[A-F\\d]{32}");

        Matcher matcher = pattern.matcher(code);

        return matcher.matches();
    }

    /**
     * Return The Android API version.
     *
     * @return The Android API version.
     */
    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        // getRealMetrics reports the full display size, including system bar areas. If the window
        // service is unavailable, the metrics keep their default zero sizes, so getScreenWidth and
        // getScreenHeight then return 0.
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        if (windowManager != null) {
            windowManager.getDefaultDisplay().getRealMetrics(dm);
        }
        return dm;
    }

    /**
     * 获取包名
     */
    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * 当前进程名称
     */
    public static String getProcessName(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfos = manager.getRunningAppProcesses();
        if (processInfos != null) {
            for (ActivityManager.RunningAppProcessInfo info : processInfos) {
                // The current process is found by matching its pid; no match or a null process
                // list yields an empty string.
                if (info.pid == android.os.Process.myPid()) {
                    return info.processName;
                }
            }
        }

        return "";
    }

    /**
     * 当前进程Id
     */
    public static int getPid() {

        return android.os.Process.myPid();
    }

    /**
     * 应用名称
     */
    public static String getAppName(Context context) {
        if (context == null) {
            return "";
        }

        PackageManager pm = context.getPackageManager();
        String appName = "";
        try {
            appName = pm.getApplicationLabel(pm.getApplicationInfo(context.getPackageName(), 0)).toString();
        } catch (Exception ex) {
            ex.printStackTrace();
            // When the label cannot be read, the package name is used with its dots replaced, so
            // 'a.b.c' becomes 'a_b_c'.
            appName = context.getPackageName().replaceAll("\\.", "_");
        }
        return appName;
    }

    /**
     * 获取app版本名
     */
    public static String getVersionName(Context context) {
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }

    }

    /**
     * 获取app版本号
     */
    public static long getVersionCode(Context context) {
        long versionCode = 0;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

            // From API 28, getLongVersionCode returns the full 64-bit code; earlier versions read
            // the int field. A lookup failure leaves the result at 0.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                versionCode = packageInfo.getLongVersionCode();
            } else {
                versionCode = packageInfo.versionCode;
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * 获取屏幕高度
     */
    public static int getScreenHeight(Context context) {
        return getDisplayMetrics(context).heightPixels;
    }

    /**
     * 屏幕宽度
     */
    public static int getScreenWidth(Context context) {
        return getDisplayMetrics(context).widthPixels;
    }

    /**
     * 获取android版本
     */
    public static String getOsVersion() {
        String version = "";
        try {
            version = Build.VERSION.RELEASE;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getOaid(Context context) {
        // Reading through getAll lets a stored value of any type be converted with toString; a
        // missing entry gives an empty string.
        Object value = PrefsUtil.getPrefs(context).getAll().get("oaid");

        if (value == null) {
            return "";
        }

        return value.toString();
    }

    /**
     * 获取device code.从sp中获取，如果没有就生成一个新的
     */
    public static synchronized String getDeviceCode(Context context) {

        // The method is synchronized, so two concurrent callers cannot both find no stored code
        // and each generate and save a different one.
        Object deviceCode = PrefsUtil.getPrefs(context).getAll().get("device_code");

        String spDeviceCode = deviceCode != null ? deviceCode.toString() : "";  //sp文件中获取的deviceCode

        String localDeviceCode = "";

        String imageDeviceCode = "";

        // Only one secondary store is read per API level, so the other variable stays empty. The
        // local-file branch below can therefore win only under API 29.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            imageDeviceCode = DeviceImageUtil.getDeviceMake(context);
        } else {
            localDeviceCode = FileUtil.readDeviceCodeFile();
        }

        // Below API 29, imageDeviceCode is always "", so this branch is always taken.
        boolean imageCodeInvalid = !isValidMd5(imageDeviceCode);


        if (imageCodeInvalid) {

            // When the image code is not a valid MD5, the file code takes precedence, then the
            // preferences code, then a newly generated one. Whichever is chosen is written back to
            // the secondary store for this API level, so the stores converge.
            if (!TextUtils.isEmpty(localDeviceCode)) {


                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    DeviceImageUtil.syncDeviceCodeImage(context, localDeviceCode);
                } else {
                    FileUtil.writeDeviceCodeFile(localDeviceCode);
                }
                // The file code also overwrites whatever preferences held, so both stores agree on
                // the next call.
                PrefsUtil.getEditor(context).putString("device_code", localDeviceCode).apply();
                return localDeviceCode;
            }

            if (!TextUtils.isEmpty(spDeviceCode)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    DeviceImageUtil.syncDeviceCodeImage(context, spDeviceCode);
                } else {
                    FileUtil.writeDeviceCodeFile(spDeviceCode);
                }
                // The preferences value is returned without being saved again, since it was read
                // from there.
                return spDeviceCode;

            }

            String newDeviceCode = generateDeviceCode(context);

            // The new code is stored in both preferences and the secondary store, so later calls
            // return it instead of generating another one.
            PrefsUtil.getEditor(context).putString("device_code", newDeviceCode).apply();

            //同步存储新生成的deviceCode
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                DeviceImageUtil.syncDeviceCodeImage(context, newDeviceCode);
            } else {
                FileUtil.writeDeviceCodeFile(newDeviceCode);
            }

            return newDeviceCode;
        }

        // A valid image code wins over preferences. Preferences are rewritten only when they hold
        // a different value, and the image code is returned.
        if (!spDeviceCode.equals(imageDeviceCode)) {

            PrefsUtil.getEditor(context).putString("device_code", imageDeviceCode).apply();

        }
        return imageDeviceCode;
    }

    /**
     * SDK版本号
     */
    public static int getLibraryVersionCode() {
        return 1262;
    }

    /**
     * 获取本地IP地址
     */
    public static String getLocalIp(Context context) {
        return NetworkUtil.getLocalIp(context);
    }

    public static String getLibraryVersion() {
        return "1.2.62";
    }

    /**
     * 接口地址的host部分
     */
    public static String getBaseUrlHost() {

        String host = ApiUrls.getBaseUrl();

        if (ApiUrls.getBaseUrl().contains("http") || ApiUrls.getBaseUrl().contains("https")) {

            int index = ApiUrls.getBaseUrl().indexOf("//") + 2;

            host = ApiUrls.getBaseUrl().substring(index);

            return host;
        }

        return host;
    }

    /**
     * 设备时区
     * 例如：GMT+08:00
     */
    public static String getTimeZone() {
        // The 'ZZZZ' pattern formats the default time zone's offset at the current moment, so the
        // result reflects daylight saving at call time.
        SimpleDateFormat sdf = new SimpleDateFormat("ZZZZ", Locale.getDefault());

        return sdf.format(System.currentTimeMillis());
    }


    /**
     * 当前连接的wifi的ssid
     */
    public static String getWifiSsid(Context context) {

        String name = NetworkUtil.getWifiName(context);

        // One leading and one trailing double quote are removed independently, so '"Home"' becomes
        // 'Home' and an unquoted name is returned as is.
        if (name.startsWith("\"")) {
            name = name.substring(1);

        }

        if (name.endsWith("\"")) {
            name = name.substring(0, name.length() - 1);

        }

        return name;
    }

    //获取网络类型
    public static String getNetworkType(Context context) {

        return NetworkUtil.getNetworkType(context);

    }


    //------------------------------deprecated methods--------------------------

    @Deprecated
    public static String getLegacyUniqueId(Context context) {
        // Returns whatever getLegacyIccid returns, which is always an empty string.
        return getLegacyIccid(context);
    }

    @Deprecated
    public static String getLegacyIccid(Context context) {
        return "";
    }

    @Deprecated
    public static String getLegacyMac(Context context) {
        return "";
    }

    @Deprecated
    public static String getLegacyImei(Context context) {
        return "";
    }
}
