/*
 * Stores user accounts in a local SQLite database and reads them back as Account objects. A single
 * shared instance opens the database lazily through AccountDbHelper, and every public method
 * reaches it through getDatabase with a Context. Saving is an upsert keyed on uid. Deleting only
 * sets the is_deleted flag through that same save path, and the two list methods differ only in
 * whether flagged rows are kept. All readers map rows to objects through readAccount.
 */
package database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quaviro.sdk.inner.util.DeviceUtil;

import com.quaviro.sdk.inner.util.LogUtil;
import com.quaviro.sdk.inner.bean.Account;

import java.util.ArrayList;
import java.util.List;

public class AccountDao {

    /**
     * Used both as the database file name handed to the helper and as the table name in queries.
     */
    private final String tableName = "account";
    /**
     * Schema version passed to the helper; opening a database stored at version 1 makes the helper
     * run its 1 to 2 upgrade.
     */
    private final int version = 2;

    private AccountDbHelper helper;

    /**
     * The JVM initializes this holder, and so builds the single instance, the first time
     * getInstance reads it.
     */
    private static class InstanceHolder {
        private static AccountDao instance = new AccountDao();
    }

    private AccountDao() {

    }

    public static AccountDao getInstance() {
        return AccountDao.InstanceHolder.instance;
    }

    /**
     * The helper is built with whatever Context arrives first and is kept afterwards, so later
     * contexts do not replace it. getWritableDatabase creates or upgrades the schema on the first
     * open.
     */
    private SQLiteDatabase getDatabase(Context context) {
        if (helper == null) {
            helper = new AccountDbHelper(context, tableName, null, version);
        }
        return helper.getWritableDatabase();
    }

    /**
     * A count query on uid decides between update and insert. The return value means different
     * things per branch: update gives the number of rows changed, such as 1 for an existing uid,
     * while insert gives the new row id or -1 on failure.
     */
    public long saveAccount(Context context, Account account) {
        boolean isExist = false;
        SQLiteDatabase db = getDatabase(context);
        String sql = "select count(*) from account where uid = ?";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(account.getUid())});
        try {
            if (cursor.moveToFirst()) {
                int count = cursor.getInt(0);
                if (count > 0) isExist = true;
            }
        }catch (Exception e){

        }
        finally {
            cursor.close();
        }
        ContentValues values = new ContentValues();

        if (isExist) {
            values.put("password", account.getPassword());
            values.put("p_key", account.getP_key());
            values.put("game", account.getGame());
            values.put("token", account.getToken());
            values.put("nick_name", account.getNickName());
            values.put("is_bind_phone", account.isBindPhone());
            values.put("is_real_name", account.isRealName());
            // modify_time is refreshed on every save, and both list queries sort on it descending,
            // so the most recently saved account comes first.
            values.put("modify_time", System.currentTimeMillis());
            values.put("game", DeviceUtil.getAppName(context));
            values.put("showing_uid", account.getShowingUid());
            values.put("showing_type", account.getShowingType());
            values.put("is_deleted", account.isDeleted());
            return db.update(tableName, values, "uid = ?", new String[]{account.getUid()});
        } else {
            values.put("uid", account.getUid());
            values.put("password", account.getPassword());
            values.put("p_key", account.getP_key());
            values.put("game", account.getGame());
            values.put("token", account.getToken());
            values.put("nick_name", account.getNickName());
            values.put("is_bind_phone", account.isBindPhone());
            values.put("is_real_name", account.isRealName());
            values.put("modify_time", System.currentTimeMillis());
            values.put("game", DeviceUtil.getAppName(context));
            values.put("showing_uid", account.getShowingUid());
            values.put("showing_type", account.getShowingType());
            values.put("is_deleted", account.isDeleted());
            return db.insert(tableName, null, values);
        }
    }

    /**
     * Soft delete: the row stays and only is_deleted is set, through saveAccount's update branch.
     * Returns 0 when no row has this uid, otherwise the updated-row count from saveAccount.
     */
    public long deleteAccount(Context context, String uid) {
        Account account = getAccount(context, uid);
        if (account == null) {
            return 0;
        }
        account.setDeleted(true);
        return saveAccount(context, account);
    }

    /**
     * Lists accounts with the newest modify_time first and leaves out rows whose is_deleted flag
     * is set; getAllAccounts returns the same list with those rows included.
     */
    public List<Account> getAccounts(Context context) {
        SQLiteDatabase db = getDatabase(context);
        Cursor cursor = db.query(tableName, null, null, null, null, null, "modify_time DESC");
        List<Account> accounts = new ArrayList<>();
        try {
            if (cursor.moveToFirst()) {
                do {
                    Account account = readAccount(cursor);
                    if (!account.isDeleted()) {
                        accounts.add(account);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {

        } finally {
            cursor.close();
        }
        return accounts;
    }

    /**
     * helper stays assigned after closing, so a later getDatabase call asks the same helper for a
     * database again.
     */
    public void close() {
        try {
            if (helper != null) {
                LogUtil.i("close database");
                helper.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the first row matching uid, whether deleted or not, or null when none matches.
     */
    public Account getAccount(Context context, String uid) {
        SQLiteDatabase db = getDatabase(context);
        Cursor cursor = db.query(tableName, null, "uid = ?", new String[]{uid}, null, null, null);
        Account account = null;
        try {
            if (cursor.moveToFirst()) {
                account = readAccount(cursor);
            }
        } catch (Exception e) {

        } finally {
            cursor.close();
        }
        return account;
    }

    public List<Account> getAllAccounts(Context context) {
        SQLiteDatabase db = getDatabase(context);
        Cursor cursor = db.query(tableName, null, null, null, null, null, "modify_time DESC");
        List<Account> accounts = new ArrayList<>();
        try {
            if (cursor.moveToFirst()) {
                do {
                    accounts.add(readAccount(cursor));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {

        } finally {
            cursor.close();
        }
        return accounts;
    }

    /**
     * Maps the cursor's current row to an Account, so the caller must already have the cursor
     * positioned on a row. Integer flag columns count as true only when they hold 1; 0 or any
     * other value reads as false.
     */
    private Account readAccount(Cursor cursor) {
        int _id = cursor.getInt(cursor.getColumnIndex("_id"));
        String uid = cursor.getString(cursor.getColumnIndex("uid"));
        String password = cursor.getString(cursor.getColumnIndex("password"));
        String p_key = cursor.getString(cursor.getColumnIndex("p_key"));
        String game = cursor.getString(cursor.getColumnIndex("game"));
        String token = cursor.getString(cursor.getColumnIndex("token"));
        String nick_name = cursor.getString(cursor.getColumnIndex("nick_name"));
        boolean is_real_name = (cursor.getInt(cursor.getColumnIndex("is_real_name")) == 1);
        boolean is_bind_phone = cursor.getInt(cursor.getColumnIndex("is_bind_phone")) == 1;
        String gameName = cursor.getString(cursor.getColumnIndex("game"));
        String showingUid = cursor.getString(cursor.getColumnIndex("showing_uid"));
        int showingType = cursor.getInt(cursor.getColumnIndex("showing_type"));
        boolean isDeleted = cursor.getInt(cursor.getColumnIndex("is_deleted")) == 1;
        Account account = new Account();
        account.set_id(_id).setUid(uid).setPassword(password).setP_key(p_key).setGame(game).setToken(token)
                .setNickName(nick_name).setRealName(is_real_name).setBindPhone(is_bind_phone).setGame(gameName)
                .setShowingUid(showingUid).setShowingType(showingType).setDeleted(isDeleted);
        return account;
    }
}
