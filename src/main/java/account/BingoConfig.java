/*
 * Reads SDK settings from a key-value table loaded through ConfigLoader and returns them as typed
 * values from static getters. Every getter first calls loadConfigIfExpired, so the table is loaded
 * on first use and shared by all callers. Channel and dispatch ids prefer a dot-separated channel
 * string read by ChannelReaderUtil and fall back to the table.
 */
package account;

import android.content.Context;
import android.text.TextUtils;

import com.quaviro.sdk.inner.util.LogUtil;
import com.quaviro.sdk.components.utils.StringUtil;
import com.tencent.vasdolly.helper.ChannelReaderUtil;

import java.util.Map;

public class BingoConfig {

    /**
     * Null until the first load; once a non-empty map is stored it is never replaced.
     */
    private static Map<String, String> configMap;//配置表

    /**
     * Starts at zero, so the first elapsed-time check in loadConfigIfExpired passes and triggers a
     * load.
     */
    private static long lastLoadTime;// 上次读取配置时间

    public static int getGameId(Context context) {
        return getIntConfig(context, "game_id");
    }

    /**
     * Only plain non-negative digit strings pass; a missing key, an empty value or text such as
     * "-1" or "12a" throws instead of returning a default.
     */
    private static Integer getIntConfig(Context context, String key) {
        loadConfigIfExpired(context);
        String configValue = configMap.get(key);
        if (TextUtils.isEmpty(configValue) || !TextUtils.isDigitsOnly(configValue)) {
            throw new RuntimeException(String.format("bingoconf.xml文件中缺少%s,或者对应的值有误", key));
        }
        return Integer.parseInt(configValue);
    }

    private static String getStringConfig(Context context, String key, boolean notNull) {
        loadConfigIfExpired(context);
        String configValue = configMap.get(key);
        if (notNull && TextUtils.isEmpty(configValue)) {
            throw new RuntimeException(String.format("bingoconf.xml文件中缺少%s,或者对应的值有误", key));
        }
        return StringUtil.filterNull(configValue);
    }

    private static void checkConfigLoaded() {
        if (configMap == null) {
            throw new RuntimeException("未找到bingoconf.xml,请检查assets文件夹是否存在该文件,且包含正确的内容");
        }
    }

    public static String getBuglyChannel(Context context) {
        return getStringConfig(context, "bugly_app_channel", false);
    }

    public static String getBuglyAppId(Context context) {
        return getStringConfig(context, "bugly_app_id", false);
    }

    /**
     * Returns the first field of the packaged channel string when present, otherwise the required
     * channel_id entry, which throws if empty.
     */
    public static String getChannelId(Context context) {
        String channelId = getGdtChannelId(context);
        if (!TextUtils.isEmpty(channelId)) {
            LogUtil.i("读取到广点通分包渠道编号:" + channelId);
            return channelId;
        }
        return getStringConfig(context, "channel_id", true);
    }

    /**
     * Loads only when more than 30 minutes (1,800,000 ms) have passed since the last attempt and
     * the map is null or empty. lastLoadTime is set before the null check, so a load that throws
     * is not attempted again until that interval passes.
     */
    private static void loadConfigIfExpired(Context context) {
        if ((System.currentTimeMillis() - lastLoadTime) > 1000 * 60 * 30) {
            if (configMap == null || configMap.isEmpty()) {
                configMap = ConfigLoader.loadConfig(context);
                lastLoadTime = System.currentTimeMillis();
                checkConfigLoaded();
            }
        }
    }

    public static String getDispatchId(Context context) {
        String dispatchId = getGdtDispatchId(context);
        if (!TextUtils.isEmpty(dispatchId)) {
            LogUtil.i("读取到广点通分包号:" + dispatchId);
            return dispatchId;
        }
        return getStringConfig(context, "dispatch_id", true);
    }

    public static String getGdtAppChannel(Context context) {
        return getStringConfig(context, "gdt_app_channel", false);
    }

    public static String getGdtAppId(Context context) {
        return getStringConfig(context, "gdt_app_id", false);
    }

    public static String getGdtAppKey(Context context) {
        return getStringConfig(context, "gdt_app_key", false);
    }

    private static String getGdtChannelRaw(Context context) {
        try {
            return ChannelReaderUtil.getChannel(context);
        } catch (NoClassDefFoundError e) {
            LogUtil.i("getGdtChannel error, no class found");
            return null;
        }
    }

    private static String getGdtChannelId(Context context) {
        String raw = getGdtChannelRaw(context);
        if (TextUtils.isEmpty(raw)) {
            return null;
        }
        // Splits on a literal dot, e.g. "1001.2002" gives channel "1001" and dispatch "2002"; a
        // string with no dot yields one element and null, and fields after the second are ignored.
        String[] array = raw.split("\\.");
        if (array.length < 2) {
            return null;
        }
        return array[0];
    }

    private static String getGdtDispatchId(Context context) {
        String raw = getGdtChannelRaw(context);
        if (TextUtils.isEmpty(raw)) {
            return null;
        }
        String[] array = raw.split("\\.");
        if (array.length < 2) {
            return null;
        }
        return array[1];
    }

    public static String getKsAppChannel(Context context) {
        return getStringConfig(context, "ks_app_channel", false);
    }

    public static String getKsAppId(Context context) {
        return getStringConfig(context, "ks_app_id", false);
    }

    public static String getKsAppName(Context context) {
        return getStringConfig(context, "ks_app_name", false);
    }

    public static int getOaidVersion(Context context) {
        String v = getStringConfig(context, "oaid_version", false);
        int value = 0;

        // A missing key becomes 0, and the catch below turns any non-numeric value into 0, so a
        // bad value never throws here.
        if (TextUtils.isEmpty(v)) {
            v = "0";
        }

        try {
            value = Integer.parseInt(v);
        } catch (Exception e) {

        }
        return value;
    }

    public static String getRangersAppChannel(Context context) {
        return getStringConfig(context, "rangers_app_channel", false);
    }

    public static String getRangersAppId(Context context) {
        return getStringConfig(context, "rangers_app_id", false);
    }

    public static int getPartnerId(Context context) {
        return getIntConfig(context, "partner_id");
    }
}
