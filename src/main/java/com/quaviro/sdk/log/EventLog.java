/*
 * Turns an event name and a JSON payload into a BingoEventLog stamped with the current time and
 * stores it through EventLogDao. The payload is mapped to BaseEvent with Gson, and a payload that
 * cannot be mapped is logged and dropped without storing anything.
 */
package com.quaviro.sdk.log;

import android.content.Context;

import com.quaviro.sdk.BingoSdkCore;
import com.quaviro.sdk.db.EventLogDao;
import com.quaviro.sdk.inner.bean.BaseEvent;
import com.quaviro.sdk.inner.bean.BingoEventLog;
import com.quaviro.sdk.inner.util.LogUtil;
import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * 作用：统计
 */
public class EventLog {

    private Gson gson;
    private EventLog() {
        gson = new Gson();
    }

    public static EventLog newInstance() {
        return new EventLog();
    }

    public void log(final Context context,final String event, final JSONObject obj) {
        LogUtil.i("统计日志: " + event);
        BingoEventLog log = new BingoEventLog();
        try {
            // A null obj also ends here, since obj.toString() throws inside the try and the catch
            // returns.
            BaseEvent baseEvent = gson.fromJson(obj.toString(), BaseEvent.class);
            log.setContent(baseEvent);
        } catch (Exception e) {
            LogUtil.e("json转换错误: " + e.getMessage());
            return;
        }
        log.setEvent(event);
        log.setTime(System.currentTimeMillis());
        EventLogDao.getInstance().insertLog(BingoSdkCore.getInstance().getContext(), log);
    }
}
