/*
 * Keeps login accounts in a local SQLite table through one singleton and one lazily built helper.
 * Every public method first goes through getDatabase, which creates the helper on first use and
 * returns the writable database; close releases it, and the next call reopens it. saveAccount is
 * an insert-or-update keyed by uid and stamps modify_time on each call. Both list readers sort on
 * that stamp, newest first: getAllWithDeleted returns every row, and getAll drops rows whose
 * is_deleted flag is set. markDeleted reuses getByUid and saveAccount rather than issuing its own
 * SQL.
 */
package com.quaviro.sdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.quaviro.sdk.inner.bean.Account;
import com.quaviro.sdk.inner.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class AccountDao {

    /**
     * Null until the first getDatabase call. close keeps the reference, so later calls reopen the
     * database through the same helper.
     */
    private AccountDbHelper dbHelper;
    /**
     * Passed to the helper as the database file name and also used as the table name in every
     * query, so it must match the table that DbSchema creates.
     */
    private final String tableName = "account";
    /**
     * Schema version given to SQLiteOpenHelper. Raising it makes AccountDbHelper.onUpgrade run
     * with the old number, so that method needs a case that adds each new column.
     */
    private final int version = 3;


    /**
     * The JVM initialises this holder, and so the single instance, once, on the first getInstance
     * call.
     */
    private static class AccountDaoHolder {
        private static final AccountDao instance = new AccountDao();

    }

    public static AccountDao getInstance() {
        return AccountDaoHolder.instance;
    }


    private AccountDao() {
    }

    /**
     * 用完后需要关闭数据库
     */
    public void close() {
        try {
            if (dbHelper != null) {
                LogUtil.i("close database");
                dbHelper.close();
            }
        } catch (Exception e) {
            Log.e(LogUtil.getDefaultTag(), "close database error: " + e.getMessage());
        }
    }

    /**
     * 获取数据库对象
     */
    private SQLiteDatabase getDatabase(Context context) {
        if (dbHelper == null) {
            // The helper keeps the application context, so this long-lived singleton does not hold
            // on to the caller's context.
            dbHelper = new AccountDbHelper(context.getApplicationContext(), tableName, null, version);
        }
        // On the first open this runs AccountDbHelper.onCreate, or onUpgrade if the stored version
        // is older.
        return dbHelper.getWritableDatabase();
    }

    /**
     * 从数据库中读取账号信息,包含所有删除状态的账号
     */
    public List getAllWithDeleted(Context context) {
        Cursor cursor = getDatabase(context).query(tableName, null, null, null, null, null, "modify_time DESC");
        List<Account> accountList = new ArrayList<Account>();
        // If one row fails to convert, the loop stops and the error is dropped. The rows read
        // before it are still returned.
        try {
            if (cursor.moveToFirst()) {
                do {
                    Account account = cursorToAccount(cursor);
                    accountList.add(account);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
        } finally {
            cursor.close();
        }
        return accountList;
    }

    /**
     * 标记为删除
     */
    public long markDeleted(Context context, String uid) {
        // A uid with no row changes nothing. This is a soft delete: the row stays and only getAll
        // hides it.
        Account account = getByUid(context, uid);
        if (account == null) {
            return 0;
        }
        account.setDeleted(true);
        // The row exists, so saveAccount takes its update path. The loaded password, if non-empty,
        // is written back unchanged, and modify_time is refreshed, which moves this account to the
        // top of getAllWithDeleted.
        return saveAccount(context,account);
    }

    /**
     * 根据uid查询账号
     *
     * @param uid 账号uid
     */
    public Account getByUid(Context context, String uid) {
        SQLiteDatabase db = getDatabase(context);
        // If several rows share the uid, only the first one returned is used. saveAccount itself
        // only inserts when the count for that uid is zero.
        Cursor cursor = db.query(tableName, null, "uid = ?", new String[]{uid}, null, null, null);
        Account account = null;
        try {
            // No matching row leaves account null, and null is returned.
            if (cursor.moveToFirst()) {
                account = cursorToAccount(cursor);
            }
        } catch (Exception e) {
            LogUtil.e("从数据库获取账号异常: " + e.getMessage());
        } finally {
            cursor.close();
        }
        if (account != null) {
            LogUtil.i("get single account from db: " + account);
        }
        return account;
    }

    /**
     * 从数据库中读取未删除的账号信息
     */
    public List getAll(Context context) {
        Cursor cursor = getDatabase(context).query(tableName, null, null, null, null, null, "modify_time DESC");
        List<Account> accountList = new ArrayList<Account>();
        try {
            if (cursor.moveToFirst()) {
                do {
                    Account account = cursorToAccount(cursor);
                    //保证不会添加到删除的账号
                    if (!account.isDeleted()) {
                        accountList.add(account);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
        } finally {
            cursor.close();
        }
        LogUtil.i("Account DBManager getAll finished, size: " + accountList.size());
        return accountList;
    }

    /**
     * Flag columns read as true only when they equal 1, so null or any other value reads as false.
     * The game column is read and set twice with the same value.
     */
    private Account cursorToAccount(Cursor cursor) {
        int id = cursor.getInt(cursor.getColumnIndex("_id"));
        String uid = cursor.getString(cursor.getColumnIndex("uid"));
        String password = cursor.getString(cursor.getColumnIndex("password"));
        String key = cursor.getString(cursor.getColumnIndex("p_key"));
        String game = cursor.getString(cursor.getColumnIndex("game"));
        String token = cursor.getString(cursor.getColumnIndex("token"));
        String nickName = cursor.getString(cursor.getColumnIndex("nick_name"));
        int realName = cursor.getInt(cursor.getColumnIndex("is_real_name"));
        boolean isRealName = realName == 1;
        int bindPhone = cursor.getInt(cursor.getColumnIndex("is_bind_phone"));
        boolean isBindPhone = bindPhone == 1;
        String gameName = cursor.getString(cursor.getColumnIndex("game"));
        String showingUid = cursor.getString(cursor.getColumnIndex("showing_uid"));
        int showingType = cursor.getInt(cursor.getColumnIndex("showing_type"));
        int isDeleted = cursor.getInt(cursor.getColumnIndex("is_deleted"));
        long tokenExpired = cursor.getLong(cursor.getColumnIndex("token_expired"));
        Account account = new Account();
        account.set_id(id)
                .setUid(uid)
                .setPassword(password)
                .setP_key(key)
                .setGame(game)
                .setToken(token)
                .setNickName(nickName)
                .setRealName(isRealName)
                .setBindPhone(isBindPhone)
                .setGame(gameName)
                .setShowingUid(showingUid)
                .setShowingType(showingType)
                .setDeleted(isDeleted == 1)
                .setTokenExpired(tokenExpired);
        return account;
    }


    /**
     * Returns the new row id on insert (-1 if the insert fails) or the number of rows changed on
     * update.
     */
    public long saveAccount(Context context, Account account) {
        SQLiteDatabase db = getDatabase(context);
        long result = -1;
        Cursor cursor = db.rawQuery(
                String.format("select count(*) from %s where %s = ?", tableName, "uid"),
                new String[]{String.valueOf(account.getUid())}
        );
        int count = 0;
        try {
            // If the count query fails, count stays 0 and the account is inserted.
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
        } catch (Exception e) {
        } finally {
            cursor.close();
        }
        ContentValues cv = new ContentValues();
        cv.put("game", account.getGame());
        cv.put("token", account.getToken());
        cv.put("nick_name", account.getNickName());
        // Booleans are written as 1 or 0, which matches the == 1 checks in cursorToAccount.
        cv.put("is_bind_phone", account.isBindPhone());
        cv.put("is_real_name", account.isRealName());
        // Set on every save, insert or update, and used for the newest-first order in both list
        // readers.
        cv.put("modify_time", System.currentTimeMillis());
        cv.put("showing_uid", account.getShowingUid());
        cv.put("showing_type", account.getShowingType());
        cv.put("is_deleted", account.isDeleted());
        cv.put("token_expired", account.getTokenExpired());
        // Only the insert path writes uid, so an update never changes which uid a row belongs to.
        if (count <= 0) {
            cv.put("password", account.getPassword());
            cv.put("p_key", account.getP_key());
            cv.put("uid", account.getUid());
            result = db.insert(tableName, null, cv);
        } else {
            String password = account.getPassword();
            // An empty or null password leaves the stored password and p_key as they were. Both
            // are replaced together only when a new password is given, so saving an account
            // without a password keeps its old credentials.
            if (!TextUtils.isEmpty(password)) {
                cv.put("password", password);
                cv.put("p_key", account.getP_key());
            } else {
                LogUtil.i("不更新密码");
            }
            result = db.update(tableName, cv, "uid = ?", new String[]{account.getUid()});
        }
        return result;
    }


}
