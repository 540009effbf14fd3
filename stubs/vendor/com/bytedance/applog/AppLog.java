/*
 * Stand-in for the ByteDance AppLog SDK, which no registry serves. It sends nothing: it stores the
 * init config and keeps an in-memory record of the calls the app makes, for tests to read.
 */
package com.bytedance.applog;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class AppLog {

    private static final AppLog INSTANCE = new AppLog();
    private static final List<String> EVENTS = new ArrayList<>();
    private static volatile InitConfig initConfig;

    private AppLog() {
    }

    public static AppLog getInstance() {
        return INSTANCE;
    }

    public static void init(Context context, InitConfig config) {
        initConfig = config;
        record("init", config.getAid(), config.getChannel());
    }

    public static InitConfig getInitConfig() {
        return initConfig;
    }

    public static void setEncryptAndCompress(boolean enable) {
        record("setEncryptAndCompress", enable);
    }

    public static void setUserUniqueID(String id) {
        record("setUserUniqueID", id);
    }

    public static void onResume(Activity activity) {
        record("onResume", activity == null ? null : activity.getClass().getSimpleName());
    }

    public static void onPause(Activity activity) {
        record("onPause", activity == null ? null : activity.getClass().getSimpleName());
    }

    /**
     * Returns the calls recorded since the last drain, oldest first (e.g. "setUserUniqueID 10001"),
     * and clears the record.
     */
    public static List<String> drainEvents() {
        synchronized (EVENTS) {
            List<String> events = new ArrayList<>(EVENTS);
            EVENTS.clear();
            return events;
        }
    }

    private static void record(String name, Object... args) {
        StringBuilder sb = new StringBuilder(name);
        for (Object arg : args) {
            sb.append(' ').append(arg);
        }
        synchronized (EVENTS) {
            EVENTS.add(sb.toString());
        }
    }
}
