/*
 * Holds the shared notification id, theme codes and preference keys for the updater.
 * NEXT_UPDATE_TIME is computed once, one day after the interface is first initialized.
 */
package com.lorvito.updater;

public interface Constants {
    int NOTIFICATION_FOR_UPDATE = 100006;
    int THEME_BLACK = 0;
    int THEME_WHITE = 1;

    String UPDATE_ONETIME_WORKER = "check_updates_onetime";
    String UPDATE_AVAILABLE = "update_available";
    String UPDATE_PARAMS = "update_params";
    String UPDATE_TIMESTAMP = "update_timestamp";

    long NEXT_UPDATE_TIME = System.currentTimeMillis() + 24 * 60 * 60 * 1000;
}
