/*
 * Declares an activity that adds no behaviour of its own to the platform Activity class.
 */
package com.app.rtt.permissions;

import android.app.Activity;

public class PermissionActivity extends Activity {
}
