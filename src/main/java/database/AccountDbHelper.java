/*
 * Creates the account table from DbSchema on first open and migrates a version 1 database by
 * adding the is_deleted column.
 */
package database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.quaviro.sdk.db.DbSchema;
import com.quaviro.sdk.inner.util.LogUtil;

public class AccountDbHelper extends SQLiteOpenHelper {

    public AccountDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(DbSchema.CREATE_ACCOUNT_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only the 1 to 2 step alters the table; onCreate's statement then runs on every upgrade.
        if (oldVersion == 1 && newVersion == 2) {
            LogUtil.i("改变数据库结构");
            db.execSQL(DbSchema.ADD_IS_DELETED_COLUMN);
        }
        onCreate(db);
    }
}
