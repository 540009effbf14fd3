/*
 * Stand-in for the GDT action SDK, which no registry serves. It sends nothing: it stores the init
 * values and the privacy controller, and keeps an in-memory record of the calls the app makes,
 * for tests to read.
 */
package com.qq.gdt.action;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class GDTAction {

    private static final List<String> EVENTS = new ArrayList<>();
    private static volatile PrivateController privateController;
    private static volatile String appId;
    private static volatile String appKey;
    private static volatile String channel;

    private GDTAction() {
    }

    public static void setPrivateController(PrivateController controller) {
        privateController = controller;
    }

    public static PrivateController getPrivateController() {
        return privateController;
    }

    public static void init(Context context, String userActionSetId, String secretKey) {
        init(context, userActionSetId, secretKey, null);
    }

    public static void init(Context context, String userActionSetId, String secretKey, String appChannel) {
        appId = userActionSetId;
        appKey = secretKey;
        channel = appChannel;
        record("init", userActionSetId, secretKey, appChannel);
    }

    public static void logAction(String actionType) {
        record("logAction", actionType);
    }

    public static void setUserUniqueId(String userId) {
        record("setUserUniqueId", userId);
    }

    /**
     * Returns the calls recorded since the last drain, oldest first (e.g. "logAction START_APP"),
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
