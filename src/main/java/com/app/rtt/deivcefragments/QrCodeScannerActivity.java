/*
 * Declares an activity that adds nothing to the platform Activity class.
 */
package com.app.rtt.deivcefragments;

import android.app.Activity;

public class QrCodeScannerActivity extends Activity {
}
