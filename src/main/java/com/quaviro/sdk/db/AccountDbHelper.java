/*
 * Opens the account database, creating the full table on first open and bringing older databases
 * up to date by adding the columns introduced since their version.
 */
package com.quaviro.sdk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.quaviro.sdk.inner.util.LogUtil;

public class AccountDbHelper extends SQLiteOpenHelper {

    public AccountDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // The create statement already holds every column, so a new database never passes through
        // onUpgrade.
        sqLiteDatabase.execSQL(DbSchema.CREATE_ACCOUNT_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        LogUtil.i("BingoDBHelper onUpgrade oldVersion:" + oldVersion + " newVersion:" + newVersion);
        // Cases fall through from the old version upward. Example: oldVersion 1 adds is_deleted
        // and then token_expired, oldVersion 2 adds only token_expired, and any other value adds
        // nothing.
        switch (oldVersion) {
            case 1:
                LogUtil.i("新增字段:is_deleted");
                sqLiteDatabase.execSQL(DbSchema.ADD_IS_DELETED_COLUMN);
                 //注意 ：此处故意不要break  ,接着走下一版本新增字段
            case 2:
                LogUtil.i("新增字段:token_expired");
                sqLiteDatabase.execSQL(DbSchema.ADD_TOKEN_EXPIRED_COLUMN);
                break;
            default:
                break;
        }
        LogUtil.i("数据库版本" + oldVersion);
    }

}
