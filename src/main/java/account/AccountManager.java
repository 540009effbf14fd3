/*
 * Keeps the SDK's account records and the current login. Registration encrypts the password with a
 * key derived from an MD5 of the current time, saves the record through AccountDao, then makes it
 * the current account. The current token and user id are held both in the static token field and
 * in preferences under two keys, so saveCurrentAccount and clearAccount update both together.
 * getSavedAccount rebuilds a partial Account from those keys, and getLoggedInAccount looks up the
 * full record. The two import methods decrypt a JSON payload from an image's Exif Make tag and
 * pass user ids not already known to registerAccount.
 */
package account;

import android.content.Context;
import android.media.ExifInterface;
import android.net.Uri;
import android.text.TextUtils;

import com.quaviro.sdk.inner.encrypt.aes.AesCipher;
import com.quaviro.sdk.inner.encrypt.md5.Md5Util;
import com.quaviro.sdk.inner.bean.Account;
import com.quaviro.sdk.inner.bean.UserInfo;
import com.quaviro.sdk.inner.util.DeviceUtil;
import com.google.gson.Gson;
import com.qq.gdt.action.GDTAction;

import analytics.ToutiaoReporter;
import database.AccountDao;
import keygen.KeyDeriver;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class AccountManager {
    private static final Gson gson = new Gson();
    /**
     * In-memory copy of the current token. It starts empty and this class never reloads it from
     * preferences, so after a restart getToken returns empty until saveCurrentAccount runs.
     */
    private static String token = "";

    public static long deleteAccount(Context context, String userId) {
        return AccountDao.getInstance().deleteAccount(context, userId);
    }

    public static String getToken() {
        return token;
    }

    /**
     * Reverses the encryption done in registerAccount. The stored P_key goes through the same
     * KeyDeriver step to rebuild the AES key, so both arguments must come from the same stored
     * Account.
     */
    public static String decryptPassword(String encryptedKey, String encryptedPassword) {
        return AesCipher.decrypt(encryptedPassword, KeyDeriver.deriveKey(encryptedKey));
    }

    /**
     * Empties the token in memory and in preferences but leaves the AccountDao record in place, so
     * the account can still be listed. After this, getLoggedInAccount returns null because the
     * saved uid is empty.
     */
    public static void clearAccount(Context context) {
        token = "";
        PreferenceHelper.getEditor(context)
                .putString("current_token", "")
                .putString("current_user_name", "")
                .apply();
    }

    /**
     * The static token is set before preferences are written, and apply() writes asynchronously.
     * The uid is stored under current_user_name, which getSavedAccount reads back as the uid.
     */
    public static void saveCurrentAccount(Context context, Account account) {
        token = account.getToken();
        PreferenceHelper.getEditor(context)
                .putString("current_token", token)
                .putString("current_user_name", account.getUid())
                .apply();
    }

    // Restores an account stored encrypted in the image's Exif "Make" tag
    public static void importAccountFromFile(Context context, File file, Set<String> existingIds) {
        try {
            ExifInterface exif = new ExifInterface(file.getCanonicalPath());
            String make = exif.getAttribute("Make");
            if (TextUtils.isEmpty(make)) {
                return;
            }
            // Only the text before the first dot is used. For example, photo.jpg gives photo, 5
            // characters, which the loop pads with 27 'a' characters to reach 32.
            String[] parts = file.getName().split("\\.");
            String namePart = parts[0];
            int length = namePart.length();
            // The key is the file name padded with 'a' or cut to 32 characters
            String key;
            if (length < 32) {
                int padCount = 32 - length;
                StringBuilder builder = new StringBuilder(namePart);
                for (int i = 0; i < padCount; i++) {
                    builder.append("a");
                }
                key = builder.toString();
            } else {
                key = namePart.substring(0, 32);
            }
            // A wrong key or a payload that is not JSON throws. The catch below only logs it, so
            // the import then does nothing.
            String decrypted = AesCipher.decrypt(make, key);
            JSONObject json = new JSONObject(decrypted);
            String userId = json.optString("userId");
            String password = json.optString("password");
            String showName = json.optString("showName");
            // Skips user ids the caller already holds, so importing the same image twice does not
            // create a second record.
            if (existingIds.contains(userId)) {
                return;
            }
            // A new UserInfo supplies the token and the bind and real-name flags, so an imported
            // account gets whatever a fresh UserInfo returns for them.
            registerAccount(context, userId, password, new UserInfo(), showName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void registerAccount(Context context, String userId, String password,
                                     UserInfo userInfo, String showName) {
        Account account = new Account();
        // The current time in milliseconds is hashed with MD5 to form the per-account P_key saved
        // with the record. decryptPassword needs that key to rebuild the AES key.
        String timeStr = System.currentTimeMillis() + "";
        String encryptedKey = Md5Util.md5(timeStr);
        String derivedKey = KeyDeriver.deriveKey(encryptedKey);
        String encryptedPassword = AesCipher.encrypt(password, derivedKey);
        // A display name of exactly 11 characters gives type 1, and any other length gives type 2.
        // For example, a 10-character name gives 2.
        int showingType = showName.length() == 11 ? 1 : 2;
        account.setUid(userId)
                .setPassword(encryptedPassword)
                .setGame(DeviceUtil.getAppName(context))
                .setP_key(encryptedKey)
                .setToken(userInfo.getToken())
                .setBindPhone(userInfo.isBind())
                .setRealName(userInfo.isRealName())
                .setShowingUid(showName)
                .setShowingType(showingType);
        // The record is saved before it becomes current, so getLoggedInAccount can find it by uid
        // straight away.
        AccountDao.getInstance().saveAccount(context, account);
        saveCurrentAccount(context, account);
        ToutiaoReporter.setUserId(userId);
        // The analytics class may be missing at runtime. NoClassDefFoundError is swallowed so that
        // registration still finishes.
        try {
            GDTAction.setUserUniqueId(userId);
        } catch (NoClassDefFoundError ignored) {
        }
    }

    // Restores an account stored encrypted in the image's Exif "Make" tag
    public static void importAccountFromUris(Context context, Map<Uri, String> uriMap,
                                            Set<String> existingIds) {
        InputStream is = null;
        try {
            // Only the first map entry is used, and its value supplies the file name for the key.
            // An empty map makes next() throw, which the catch logs.
            Map.Entry<Uri, String> entry = uriMap.entrySet().iterator().next();
            is = context.getContentResolver().openInputStream(entry.getKey());
            // Exif is read from a stream because a content Uri has no file path. The finally block
            // closes the stream on every path, including the early returns.
            ExifInterface exif = new ExifInterface(is);
            String make = exif.getAttribute("Make");
            if (TextUtils.isEmpty(make)) {
                return;
            }
            // Builds the key exactly as importAccountFromFile does, so both paths decrypt the same
            // image the same way.
            String[] parts = entry.getValue().split("\\.");
            String namePart = parts[0];
            int length = namePart.length();
            // The key is the file name padded with 'a' or cut to 32 characters
            String key;
            if (length < 32) {
                int padCount = 32 - length;
                StringBuilder builder = new StringBuilder(namePart);
                for (int i = 0; i < padCount; i++) {
                    builder.append("a");
                }
                key = builder.toString();
            } else {
                key = namePart.substring(0, 32);
            }
            String decrypted = AesCipher.decrypt(make, key);
            JSONObject json = new JSONObject(decrypted);
            String userId = json.optString("userId");
            String password = json.optString("password");
            String showName = json.optString("showName");
            if (existingIds.contains(userId)) {
                return;
            }
            registerAccount(context, userId, password, new UserInfo(), showName);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static List<Account> getAccounts(Context context) {
        return AccountDao.getInstance().getAccounts(context);
    }

    public static List<Account> getStoredAccounts(Context context) {
        return AccountDao.getInstance().getAllAccounts(context);
    }

    /**
     * Looks up the stored record for the uid saved in preferences. It returns an empty string when
     * no record exists or the record's uid is empty.
     */
    public static String getCurrentCallBackString(Context context) {
        String userId = getSavedAccount(context).getUid();
        Account account = AccountDao.getInstance().getAccount(context, userId);
        if (account == null || TextUtils.isEmpty(account.getUid())) {
            return "";
        }
        return account.getCallBackString();
    }

    public static Account getSavedAccount(Context context) {
        Object tokenValue = PreferenceHelper.getValue(context, "current_token");
        Object nameValue = PreferenceHelper.getValue(context, "current_user_name");
        // getValue returns null for a missing key, so each value falls back to an empty string
        // instead of throwing on toString.
        String tokenStr = tokenValue == null ? "" : tokenValue.toString();
        String nameStr = nameValue != null ? nameValue.toString() : "";
        Account account = new Account();
        account.setToken(tokenStr).setUid(nameStr);
        return account;
    }

    /**
     * Returns null when no uid is saved, as happens right after clearAccount. Otherwise it returns
     * whatever AccountDao holds for that uid.
     */
    public static Account getLoggedInAccount(Context context) {
        Account savedAccount = getSavedAccount(context);
        if (TextUtils.isEmpty(savedAccount.getUid())) {
            return null;
        }
        return AccountDao.getInstance().getAccount(context, savedAccount.getUid());
    }
}
