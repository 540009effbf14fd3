/*
 * Gives the account code one private SharedPreferences file for reads and writes. getValue returns
 * the raw stored object from the full map, or null when the key is absent, so callers convert the
 * type themselves.
 */
package account;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class PreferenceHelper {
    public static SharedPreferences.Editor getEditor(Context context) {
        return getPreferences(context).edit();
    }

    public static Object getValue(Context context, String key) {
        SharedPreferences prefs = getPreferences(context);
        Map<String, ?> all = prefs.getAll();
        return all.get(key);
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("bingoSdkSetting", Context.MODE_PRIVATE);
    }
}
