/*
 * Holds the SQL names for the event log table, where each row keeps one event's name, JSON content
 * and time.
 */
package com.quaviro.sdk.db;

public abstract class EventLogSchema {
    public static final String TABLE_NAME = "Log";

    /**
     * IF NOT EXISTS lets the statement run on every open without failing once the table is there.
     */
    public static final String CREATE_TABLE = "create table IF NOT EXISTS " + TABLE_NAME + " (" +
            "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "event VARCHAR," +//事件名
            "content TEXT," +//事件参数, BaseEvent 的 JSON
            "add_time INTEGER" +//记录时间, 毫秒
            ")";
}
