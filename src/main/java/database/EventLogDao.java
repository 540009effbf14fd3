/*
 * Queues event logs in a local SQLite database and stores each event's content as JSON through
 * Gson, reading it back as BaseEvent. A single shared instance opens the database lazily through
 * LogDbHelper. insertLog writes logs and queryLogs reads them oldest first in batches. deleteLogs
 * removes them one by one using the _id values that queryLogs fills in, and clearLogs removes them
 * all at once.
 */
package database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quaviro.sdk.db.EventLogSchema;
import com.quaviro.sdk.inner.util.LogUtil;
import com.quaviro.sdk.inner.bean.BaseEvent;
import com.quaviro.sdk.inner.bean.BingoEventLog;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class EventLogDao {

    /**
     * Passed to LogDbHelper as the database file name; queries use EventLogSchema.TABLE_NAME for
     * the table.
     */
    private final String tableName = "Log";
    private final int version = 1;

    private LogDbHelper helper;

    private Gson gson = new Gson();

    private static class InstanceHolder {
        private static final EventLogDao instance = new EventLogDao();
    }

    private EventLogDao() {

    }

    public static EventLogDao getInstance() {
        return EventLogDao.InstanceHolder.instance;
    }

    /**
     * If the stored JSON fails to parse, the error is logged and the log is still returned with
     * its id, time and event but no content.
     */
    private BingoEventLog readLog(Cursor cursor) {
        BingoEventLog eventLog = new BingoEventLog();
        long _id = cursor.getLong(cursor.getColumnIndex("_id"));
        long add_time = cursor.getLong(cursor.getColumnIndex("add_time"));
        String event = cursor.getString(cursor.getColumnIndex("event"));
        String content = cursor.getString(cursor.getColumnIndex("content"));
        eventLog.set_id(_id);
        eventLog.setTime(add_time);
        eventLog.setEvent(event);
        try {
            eventLog.setContent(gson.fromJson(content, BaseEvent.class));
        } catch (Exception e) {
            LogUtil.e("从数据库读取错误: " + e.getMessage());
        }
        return eventLog;
    }

    private SQLiteDatabase getDatabase(Context context) {
        if (helper == null) {
            helper = new LogDbHelper(context, tableName, null, version);
        }
        return helper.getWritableDatabase();
    }

    public long insertLog(Context context, BingoEventLog eventLog) {
        SQLiteDatabase db = getDatabase(context);

        ContentValues values = new ContentValues();
        try {
            // When serialization throws, no content value is put, so the row is inserted with only
            // event and time.
            values.put("content", gson.toJson(eventLog.getContent()));
        }catch (Exception e) {
            LogUtil.e("插入数据库: 转json错误: " + e.getMessage());
        }
        values.put("event", eventLog.getEvent());
        values.put("add_time", eventLog.getTime());
        return db.insert(EventLogSchema.TABLE_NAME, null, values);
    }

    public List<BingoEventLog> queryLogs(Context context, long fromTime) {
        List<BingoEventLog> eventLogs = new ArrayList<>();
        SQLiteDatabase db = getDatabase(context);
        // Selects rows whose add_time is strictly before fromTime, in ascending order and capped
        // at 40. For example, with 100 older rows only the oldest 40 come back, and a row stamped
        // exactly at fromTime is left out.
        Cursor cursor = db.query(EventLogSchema.TABLE_NAME, null, "add_time < ? ", new String[]{String.valueOf(fromTime)}, null, null, "add_time ASC ", "40");
        if (cursor.moveToFirst()) {
            do {
                BingoEventLog eventLog = readLog(cursor);
                LogUtil.i("读取到一条日志: " + eventLog.toString());
                eventLogs.add(eventLog);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return eventLogs;
    }

    public void clearLogs(Context context) {
        SQLiteDatabase db = getDatabase(context);
        db.delete(EventLogSchema.TABLE_NAME ,null, null );
    }

    /**
     * Deletes row by row, so a failing delete is logged and the rest still run. Null or empty
     * input returns before the database is opened.
     */
    public void deleteLogs(Context context, List<BingoEventLog> eventLogs) {
        if (eventLogs == null || eventLogs.size() == 0) {
            return;
        }
        SQLiteDatabase db = getDatabase(context);
        for (BingoEventLog log : eventLogs) {
            try {
                db.delete(EventLogSchema.TABLE_NAME, "_id=?", new String[]{String.valueOf(log.get_id())});
            } catch (Exception e) {
                LogUtil.e("deleteLogs: id-> " + log.get_id() + " error", e.getMessage());
            }
        }
        LogUtil.i("删除数据库数据完毕");
    }
}
