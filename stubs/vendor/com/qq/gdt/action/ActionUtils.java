/*
 * Stand-in for the GDT action SDK's event helper, which no registry serves. It sends nothing: it
 * keeps an in-memory record of the events the app reports, for tests to read.
 */
package com.qq.gdt.action;

import java.util.ArrayList;
import java.util.List;

public class ActionUtils {

    private static final List<String> EVENTS = new ArrayList<>();

    private ActionUtils() {
    }

    public static void onRegister(String method, boolean isSuccess) {
        record("onRegister", method, isSuccess);
    }

    public static void onLogin(String method, boolean isSuccess) {
        record("onLogin", method, isSuccess);
    }

    public static void onCheckout(String type, String name, String id, int num,
                                  boolean isVirtualCurrency, String virtualCurrencyType,
                                  String currency, boolean isSuccess) {
        record("onCheckout", type, name, id, num, isVirtualCurrency, virtualCurrencyType, currency,
                isSuccess);
    }

    public static void onPurchase(String type, String name, String id, int num, String channel,
                                  String currency, int value, boolean isSuccess) {
        record("onPurchase", type, name, id, num, channel, currency, value, isSuccess);
    }

    public static void onCreateRole(String role) {
        record("onCreateRole", role);
    }

    public static void onUpdateLevel(int level) {
        record("onUpdateLevel", level);
    }

    /**
     * Returns the events recorded since the last drain, oldest first (e.g. "onLogin phone true"),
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
