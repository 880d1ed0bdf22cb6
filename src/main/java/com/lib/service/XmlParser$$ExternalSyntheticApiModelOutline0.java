/*
 * Static helpers that build Android notification builders, notification channels, shortcut
 * builders and locale lists, and that ask two activities whether to show a permission rationale;
 * none keeps state or needs a call order.
 */
package com.lib.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.content.Context;
import android.content.pm.ShortcutInfo;
import android.os.LocaleList;

import com.app.rtt.deivcefragments.QrCodeScannerActivity;
import com.app.rtt.permissions.PermissionActivity;

import java.util.Locale;

public final /* synthetic */ class XmlParser$$ExternalSyntheticApiModelOutline0 {
    /**
     * The string is the channel id; this Builder constructor exists from API 26.
     */
    public static /* synthetic */ Notification.Builder m(Context context, String str) {
        return new Notification.Builder(context, str);
    }

    /**
     * Arguments pass through unchanged as id, user-visible name and importance.
     */
    public static /* synthetic */ NotificationChannel m(String str, CharSequence charSequence, int i) {
        return new NotificationChannel(str, charSequence, i);
    }

    public static /* synthetic */ ShortcutInfo.Builder m_2(Context context, String str) {
        return new ShortcutInfo.Builder(context, str);
    }

    /**
     * The list keeps the array's order.
     */
    public static /* synthetic */ LocaleList m(Locale[] localeArr) {
        return new LocaleList(localeArr);
    }

    /**
     * Empty body, so calling it has no effect; the same holds for m$1 and m$2.
     */
    public static /* synthetic */ void m() {
    }

    /**
     * Returns true when the activity should explain the named permission before asking for it
     * again.
     */
    public static /* synthetic */ boolean m(QrCodeScannerActivity qrCodeScannerActivity, String str) {
        return qrCodeScannerActivity.shouldShowRequestPermissionRationale(str);
    }

    public static /* synthetic */ boolean m(PermissionActivity permissionActivity, String str) {
        return permissionActivity.shouldShowRequestPermissionRationale(str);
    }

    public static /* synthetic */ void m$1() {
    }

    public static /* synthetic */ void m$2() {
    }
}
