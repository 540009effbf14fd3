/*
 * Queues event logs in a local SQLite database. insertLog turns each log's content into JSON with
 * Gson and stores it with the event name and time. queryLogsBefore returns up to 40 of the oldest
 * rows earlier than a given time and rebuilds each content object from JSON. deleteLogs then
 * removes rows by the ids those reads filled in, and deleteAll empties the table. All of this goes
 * through a synchronized getDatabase that creates the single helper once.
 */
package com.quaviro.sdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quaviro.sdk.inner.bean.BaseEvent;
import com.quaviro.sdk.inner.bean.BingoEventLog;
import com.quaviro.sdk.inner.util.LogUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class EventLogDao {

    private EventLogDbHelper dbHelper;
    /**
     * Used as the database file name and as the table in deleteLogs; the other methods name the
     * table through EventLogSchema.TABLE_NAME.
     */
    private final String tableName = "Log";
    private final int version = 1;
    /**
     * One Gson instance handles both writing content in insertLog and reading it in cursorToLog.
     */
    private Gson gson = new Gson();


    private static class EventLogDaoHolder {
        private static final EventLogDao instance = new EventLogDao();
    }

    public static EventLogDao getInstance() {
        return EventLogDaoHolder.instance;
    }


    private EventLogDao() {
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
        }
    }

    /**
     * 获取数据库对象
     */
    private synchronized SQLiteDatabase getDatabase(Context context) {
        // Because the method is synchronized, threads calling at the same time cannot each build
        // their own helper.
        if (dbHelper == null) {
            dbHelper = new EventLogDbHelper(context, tableName, null, version);
        }
        return dbHelper.getWritableDatabase();
    }

    public void deleteAll(Context context) {
        getDatabase(context).delete(EventLogSchema.TABLE_NAME, null, null);
    }

    public void deleteLogs(Context context, List<BingoEventLog> eventLogs) {
        // A null or empty list returns before the database is opened.
        if (eventLogs == null || eventLogs.size() == 0) {
            return;
        }
        SQLiteDatabase db = getDatabase(context);
        for (BingoEventLog log : eventLogs) {
            try {
                db.delete(tableName, "_id" + "=?", new String[]{String.valueOf(log.get_id())});
            } catch (Exception e) {
                //单条删除失败时继续删除其余记录
                LogUtil.e("deleteLogs: id-> " + log.get_id() + " error", e.getMessage());
            }
        }
        LogUtil.i("删除数据库数据完毕");
    }

    public List queryLogsBefore(Context context, long time) {
        List<BingoEventLog> logs = new ArrayList<>();
        SQLiteDatabase db = getDatabase(context);
        // Oldest rows come first, and at most 40 are returned. Example: with 100 rows older than
        // time, every call returns the same 40 oldest until those are deleted.
        Cursor cursor = db.query(
                EventLogSchema.TABLE_NAME,
                null,
                "add_time" + " < ? ",
                new String[]{String.valueOf(time)},
                null,
                null,
                "add_time ASC ",
                "40"
        ); //每次最多读取40条
        if (cursor.moveToFirst()) {
            do {
                BingoEventLog log = cursorToLog(cursor);
                LogUtil.i("读取到一条日志: " + log);
                logs.add(log);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return logs;
    }

    public long insertLog(Context context, BingoEventLog bingoEventLog) {
        SQLiteDatabase db = getDatabase(context);
        ContentValues contentValues = new ContentValues();
        try {
            // If serialisation throws, the row is stored without content, and reading it back
            // gives a log with null content.
            contentValues.put("content", gson.toJson(bingoEventLog.getContent()));
        } catch (Exception e) {
            LogUtil.e("插入数据库: 转json错误: " + e.getMessage());
        }
        contentValues.put("event", bingoEventLog.getEvent());
        // This value is what queryLogsBefore filters and sorts on.
        contentValues.put("add_time", bingoEventLog.getTime());
        // Returns the new row id, or -1 if the insert fails.
        return db.insert(EventLogSchema.TABLE_NAME, null, contentValues);
    }


    /**
     * A failure partway through leaves the remaining fields unset, but the partly filled log is
     * still returned. Content is always rebuilt as BaseEvent, so only the fields BaseEvent
     * declares come back.
     */
    private BingoEventLog cursorToLog(Cursor cursor) {
        BingoEventLog log = new BingoEventLog();
        try {
            long id = cursor.getLong(cursor.getColumnIndex("_id"));
            log.set_id(id);
            long time = cursor.getLong(cursor.getColumnIndex("add_time"));
            log.setTime(time);
            String event = cursor.getString(cursor.getColumnIndex("event"));
            log.setEvent(event);
            String content = cursor.getString(cursor.getColumnIndex("content"));
            BaseEvent baseEvent = gson.fromJson(content, BaseEvent.class);
            log.setContent(baseEvent);
        } catch (Exception e) {
            LogUtil.e("从数据库读取错误: " + e.getMessage());
        }
        return log;
    }


}
