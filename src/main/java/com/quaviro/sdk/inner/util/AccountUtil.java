/*
 * Keeps the SDK's saved game accounts and which one is current. saveAccount encrypts the password
 * with a key derived from a new timestamp MD5, stores the account through AccountDao, writes its
 * uid under the "current_user_name" preference and hands the uid to the channel's data logger.
 * getCurrentAccount reads that preference and looks the uid up in AccountDao, while
 * clearCurrentUser blanks it. The two restore methods read AES cipher text from an image's Exif
 * Make tag, decrypt it with a key built from the file name, and pass the result to saveAccount
 * unless the uid is already in the given set.
 */
package com.quaviro.sdk.inner.util;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import androidx.exifinterface.media.ExifInterface;

import com.quaviro.sdk.BingoSdkCore;
import com.quaviro.sdk.db.AccountDao;
import com.quaviro.sdk.inner.bean.Account;
import com.quaviro.sdk.inner.bean.UserInfo;
import com.quaviro.sdk.inner.encrypt.KeyDerivation;
import com.quaviro.sdk.inner.encrypt.aes.AesCipher;
import com.quaviro.sdk.inner.encrypt.md5.Md5Util;
import com.quaviro.sdk.inner.session.SessionManager;
import com.quaviro.sdk.interf.SdkInterface;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public abstract class AccountUtil {
    private static final Gson gson = new Gson();

    /**
     * The uid is set to an empty string rather than removed, which getCurrentAccount treats the
     * same as no user. The logger's user id is cleared only when a channel implementation exists.
     */
    public static void clearCurrentUser(Context context) {
        PrefsUtil.getEditor(context).putString("current_user_name", "").apply();

        SdkInterface sdkInterface = BingoSdkCore.getInstance().getChannelImpl();
        if (sdkInterface != null) {
            sdkInterface.getDataLogger().setUserUniqueID(null);
        }
    }

    /**
     * 根据uid查询account
     */
    private static Account queryAccount(Context context, String uid) {
        return AccountDao.getInstance().getByUid(context, uid);
    }

    /**
     * 用info生成的密钥解密cipherText
     *
     * @param info    生成密钥用的
     * @param cipherText 需要解密的信息
     */
    public static String decryptWithKey(String info, String cipherText) {
        // Empty or null input returns "" without touching the cipher. Passing an account's stored
        // p_key as info reverses the encryption done in saveAccount, since both derive the key
        // through KeyDerivation.deriveKey.
        if (TextUtils.isEmpty(info) || TextUtils.isEmpty(cipherText)) {
            return "";
        }

        // 解密用户信息
        return AesCipher.decrypt(cipherText, KeyDerivation.deriveKey(info));
    }

    /**
     * 获取所有的保存用户信息
     */
    public static List getSavedAccounts(Context context) {
        return AccountDao.getInstance().getAll(context);
    }

    /**
     * 删除某个账号
     */
    public static long deleteAccount(Context context, String uid) {
        return AccountDao.getInstance().markDeleted(context, uid);
    }

    /**
     * 保存用户信息
     */
    public static void saveAccount(Context context, String uid, String pwd, UserInfo userInfo, String showingUid) {
        Account account = new Account();
        String p_key = "";
        String encrypt_pwd = "";
        // With no password, both p_key and the stored password stay empty strings. Otherwise p_key
        // is the MD5 of the current time in milliseconds, so every save gets its own key.
        if (!TextUtils.isEmpty(pwd)) {
            p_key = Md5Util.md5(System.currentTimeMillis() + "");
            encrypt_pwd = AesCipher.encrypt(pwd, KeyDerivation.deriveKey(p_key));
        }

        // The session keeps the login token. An account restored from
        // its picture comes with no token and leaves the session's as it is.
        if (!TextUtils.isEmpty(userInfo.getToken())) {
            SessionManager.getInstance().setLoginToken(userInfo.getToken());
        }

        // 按显示账号的长度区分账号类型
        int showingType = showingUid.length() == 11 ? 1 : 2;
        account.setUid(uid)      // 账号
                .setPassword(encrypt_pwd) // 密码
                .setGame(DeviceUtil.getAppName(context))      // 游戏名
                .setP_key(p_key)  // 密匙
                .setToken(userInfo.getToken()) // token
                .setBindPhone(userInfo.isBind()) // 绑定手机
                .setRealName(userInfo.isRealName()) // 是否实名
                .setShowingUid(showingUid) // 显示账号
                .setShowingType(showingType) // 账号类型
                .setTokenExpired(userInfo.getExpireTime()); // 过期时间

        // 保存账号信息
        AccountDao.getInstance().saveAccount(context, account);
        // 保存当前账号
        saveCurrentUser(context, account);

        // 设置账号id
        SdkInterface sdkInterface = BingoSdkCore.getInstance().getChannelImpl();
        // Only after the row and the current-user preference are written does the channel logger
        // learn the uid.
        if (sdkInterface != null) {
            sdkInterface.getDataLogger().setUserUniqueID(uid);
        }
    }

    /**
     * 保存当前登录用户
     */
    public static void saveCurrentUser(Context context, Account account) {
        PrefsUtil.getEditor(context).putString("current_user_name", account.getUid()).apply();
    }

    /**
     * 从图片Exif信息中恢复账号
     */
    public static void restoreAccountFromUri(Context context, Map map, Set uidSet) {

        // The stream is declared outside the try so the finally block can close it whatever path
        // is taken.
        InputStream in = null;
        try {
            Iterator it = map.entrySet().iterator();
            // Only the first entry is read: its key is the image Uri and its value the file name.
            // An empty map makes next() throw, which the catch below only logs.
            Map.Entry<Uri, String> entry = (Map.Entry<Uri, String>) it.next();

            in = context.getContentResolver().openInputStream(entry.getKey());
            if (in == null) {
                return;
            }
            ExifInterface exifInterface = new ExifInterface(in);
            // The Make tag holds the cipher text. A missing or empty tag means there is nothing to
            // restore.
            String cipher = exifInterface.getAttribute(ExifInterface.TAG_MAKE);
            if (TextUtils.isEmpty(cipher)) {
                return;
            }

            // The AES key is the file name up to its first dot, padded with 'a' or cut to exactly
            // 32 characters. Example: "abc123.jpg" gives "abc123" followed by 26 'a' characters.
            // The key is used raw, not passed through KeyDerivation.
            String key = entry.getValue().split("\\.")[0];
            if (key.length() < 32) {
                StringBuilder sb = new StringBuilder(key);
                for (int i = 0, length = 32 - key.length(); i < length; i++) {
                    sb.append("a");
                }
                key = sb.toString();
            } else {
                key = key.substring(0, 32);
            }

            // The plain text must be JSON with userId, password and showName. optString yields ""
            // for a missing field. A bad key, bad cipher text or bad JSON ends in the catch, and
            // nothing is saved.
            String plainText = AesCipher.decrypt(cipher, key);
            JSONObject jsonObject = new JSONObject(plainText);
            String uid = jsonObject.optString("userId");
            String password = jsonObject.optString("password");
            String showingUid = jsonObject.optString("showName");
            // Uids already in uidSet are skipped, so restoring never overwrites an existing
            // account. The restored plain password is encrypted again in saveAccount under a new
            // p_key.
            if (!uidSet.contains(uid)) {
                saveAccount(context, uid, password, new UserInfo(), showingUid);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // A failure to close is only logged.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 从图片文件Exif信息中恢复账号
     */
    public static void restoreAccountFromFile(Context context, File file, Set uidSet) {
        try {
            // Same decoding as restoreAccountFromUri, but ExifInterface reads the file by its
            // canonical path, so there is no stream here to close.
            ExifInterface exifInterface = new ExifInterface(file.getCanonicalPath());
            String cipher = exifInterface.getAttribute(ExifInterface.TAG_MAKE);
            if (TextUtils.isEmpty(cipher)) {
                return;
            }

            // The key comes from the file's own name by the same pad-or-truncate-to-32 rule.
            String key = file.getName().split("\\.")[0];
            if (key.length() < 32) {
                StringBuilder sb = new StringBuilder(key);
                for (int i = 0, length = 32 - key.length(); i < length; i++) {
                    sb.append("a");
                }
                key = sb.toString();
            } else {
                key = key.substring(0, 32);
            }

            String plainText = AesCipher.decrypt(cipher, key);
            JSONObject jsonObject = new JSONObject(plainText);
            String uid = jsonObject.optString("userId");
            String password = jsonObject.optString("password");
            String showingUid = jsonObject.optString("showName");
            if (!uidSet.contains(uid)) {
                saveAccount(context, uid, password, new UserInfo(), showingUid);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 获取用户列表
     */
    public static List getAccountList(Context context) {
        return AccountDao.getInstance().getAllWithDeleted(context);
    }

    /**
     * 获取当前用户回调信息
     */
    public static String getCurrentCallbackString(Context context) {
        Account account = getCurrentAccount(context);
        if (account == null) {
            return "";
        }

        // An account with no token, such as one restored from an image, yields "" just as when
        // there is no current account.
        if (TextUtils.isEmpty(account.getToken())) {
            return "";
        }
        return account.getCallBackString();
    }


    /**
     * 获取当前登录用户
     */
    public static Account getCurrentAccount(Context context) {
        LogUtil.i("AccountUtil getCurrentLoginAccount: " + context);
        // The empty default covers both a key that was never written and the blank left by
        // clearCurrentUser.
        String uid = PrefsUtil.getPrefs(context).getString("current_user_name", "");
        if (TextUtils.isEmpty(uid)) {
            LogUtil.i("get account uid from sp is empty");
            return null;
        }

        return queryAccount(context, uid);
    }
}
