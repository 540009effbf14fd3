/*
 * Stand-in for the ByteDance AppLog SDK's game event helper (com.bytedance.applog), which no
 * registry serves. It sends nothing: it keeps an in-memory record of the events the app reports,
 * for tests to read.
 */
package com.bytedance.applog;

import java.util.ArrayList;
import java.util.List;

public class GameReportHelper {

    private static final List<String> EVENTS = new ArrayList<>();

    private GameReportHelper() {
    }

    public static void onEventPurchase(String contentType, String contentName, String contentId,
                                       int contentNumber, String paymentChannel, String currency,
                                       boolean isSuccess, int currencyAmount) {
        record("onEventPurchase", contentType, contentName, contentId, contentNumber, paymentChannel,
                currency, isSuccess, currencyAmount);
    }

    public static void onEventCheckOut(String contentType, String contentName, String contentId,
                                       int contentNumber, boolean isVirtualCurrency,
                                       String virtualCurrency, String currency, boolean isSuccess,
                                       int currencyAmount) {
        record("onEventCheckOut", contentType, contentName, contentId, contentNumber,
                isVirtualCurrency, virtualCurrency, currency, isSuccess, currencyAmount);
    }

    public static void onEventCreateGameRole(String roleId) {
        record("onEventCreateGameRole", roleId);
    }

    public static void onEventUpdateLevel(int level) {
        record("onEventUpdateLevel", level);
    }

    public static void onEventRegister(String method, boolean isSuccess) {
        record("onEventRegister", method, isSuccess);
    }

    public static void onEventLogin(String method, boolean isSuccess) {
        record("onEventLogin", method, isSuccess);
    }

    /**
     * Returns the events recorded since the last drain, oldest first (e.g. "onEventLogin phone true"),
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
