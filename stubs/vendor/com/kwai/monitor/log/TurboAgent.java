/*
 * Stand-in for the Kwai monitor SDK, which no registry serves. It sends nothing: it stores the init
 * config and keeps an in-memory record of the events the app reports, for tests to read.
 */
package com.kwai.monitor.log;

import java.util.ArrayList;
import java.util.List;

public class TurboAgent {

    private static final List<String> EVENTS = new ArrayList<>();
    private static volatile TurboConfig config;

    private TurboAgent() {
    }

    public static void init(TurboConfig turboConfig) {
        config = turboConfig;
        record("init", turboConfig.getAppId(), turboConfig.getAppName(), turboConfig.getAppChannel());
    }

    public static TurboConfig getConfig() {
        return config;
    }

    public static void onAppActive() {
        record("onAppActive");
    }

    public static void onRegister() {
        record("onRegister");
    }

    public static void onGameCreateRole(String roleName) {
        record("onGameCreateRole", roleName);
    }

    public static void onGameUpgradeRole(int level) {
        record("onGameUpgradeRole", level);
    }

    public static void onOrderSubmit(int amount) {
        record("onOrderSubmit", amount);
    }

    public static void onPay(int amount) {
        record("onPay", amount);
    }

    /**
     * Returns the events recorded since the last drain, oldest first (e.g. "onPay 13"), and clears
     * the record.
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
