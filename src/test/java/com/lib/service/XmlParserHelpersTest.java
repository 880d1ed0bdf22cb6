/*
 * Runs under Robolectric to check that the XmlParser$$ExternalSyntheticApiModelOutline0 helpers
 * return platform objects carrying the values they were given: a notification builder bound to a
 * channel id, a NotificationChannel, a shortcut builder and a LocaleList. A second test checks the
 * helper that asks an activity whether a permission rationale should be shown.
 */
package com.lib.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.app.rtt.deivcefragments.QrCodeScannerActivity;
import com.app.rtt.permissions.PermissionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class XmlParserHelpersTest {
    @Test
    public void helpersBuildTheirApiObjects() {
        Context app = RuntimeEnvironment.getApplication();
        assertEquals("updates", XmlParser$$ExternalSyntheticApiModelOutline0.m(app, "updates").build().getChannelId());

        // The channel must keep id, name and importance exactly as passed.
        NotificationChannel channel = XmlParser$$ExternalSyntheticApiModelOutline0.m("updates", "Updates", NotificationManager.IMPORTANCE_LOW);
        assertEquals("updates", channel.getId());
        assertEquals("Updates", channel.getName());
        assertEquals(NotificationManager.IMPORTANCE_LOW, channel.getImportance());

        // The shortcut builder needs a short label and an intent before build succeeds, so the
        // test sets both.
        assertEquals("update_shortcut", XmlParser$$ExternalSyntheticApiModelOutline0.m_2(app, "update_shortcut")
                .setShortLabel("u").setIntent(new Intent(Intent.ACTION_MAIN)).build().getId());

        // toLanguageTags joins the tags with commas in array order.
        assertEquals("ru,et", XmlParser$$ExternalSyntheticApiModelOutline0.m(new Locale[]{new Locale("ru"), new Locale("et")}).toLanguageTags());
    }

    @Test
    public void permissionRationaleFollowsTheHost() {
        QrCodeScannerActivity scanner = Robolectric.setupActivity(QrCodeScannerActivity.class);
        PermissionActivity permissions = Robolectric.setupActivity(PermissionActivity.class);
        // The rationale flag is set on the application's package manager, so both activities see
        // it for CAMERA while ACCESS_FINE_LOCATION stays false.
        shadowOf(scanner.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);

        assertTrue(XmlParser$$ExternalSyntheticApiModelOutline0.m(scanner, Manifest.permission.CAMERA));
        assertTrue(XmlParser$$ExternalSyntheticApiModelOutline0.m(permissions, Manifest.permission.CAMERA));
        assertFalse(XmlParser$$ExternalSyntheticApiModelOutline0.m(permissions, Manifest.permission.ACCESS_FINE_LOCATION));
    }
}
