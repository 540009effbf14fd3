/*
 * Reads integration settings from the configuration map that SessionManager supplies, fetching the
 * map on the first lookup and reusing it afterwards. Integer keys must hold plain digits, and
 * every string key read here is required, so a missing or malformed entry throws
 * IllegalArgumentException.
 */
package com.quaviro.sdk.interf;

import android.content.Context;
import android.text.TextUtils;

import com.quaviro.sdk.inner.session.SessionManager;
import com.quaviro.sdk.components.utils.StringUtil;

import java.util.Map;

public class ConfigReferReader implements ReferReader {

    private Map config;

    private Integer getIntConfig(Context context, String key){
        loadConfig(context);
        String value = (String) config.get(key);
        // isDigitsOnly rejects signs, so "-5" throws here; a digit string beyond int range, such
        // as "3000000000", passes this check and then parseInt throws NumberFormatException.
        if (TextUtils.isEmpty(value) || !TextUtils.isDigitsOnly(value)) {
            throw new IllegalArgumentException(String.format("bingoconf.xml文件中缺少%s,或者对应的值不是不是纯数字", key));
        }
        return Integer.parseInt(value);
    }

    /**
     * @param required 是否必须有,如果必须但是缺失,会抛出异常
     */
    private String getStringConfig(Context context, String key, boolean required){
        loadConfig(context);
        String value = (String) config.get(key);
        // With required false, an empty or missing value is not an error and goes through
        // StringUtil.filterNull instead.
        if (required && TextUtils.isEmpty(value)) {
            throw new IllegalArgumentException(String.format("bingoconf.xml文件中缺少%s,或者对应的值为空", key));
        }
        return StringUtil.filterNull(value);
    }

    @Override
    public int getPartnerId(Context context) {
        return getIntConfig(context, "partner_id");
    }

    private void loadConfig(Context context){
        if (config == null){
            config = SessionManager.getInstance().getConfigMap(context);
        }
    }

    @Override
    public int getGameId(Context context) {
        return getIntConfig(context, "game_id");
    }

    @Override
    public String getChannelId(Context context) {
        return getStringConfig(context, "channel_id", true);
    }

    @Override
    public String getDispatchId(Context context) {
        return getStringConfig(context, "dispatch_id", true);
    }
}
