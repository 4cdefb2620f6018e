/*
 * Activity that finishes itself immediately on creation, so it never shows any content.
 */
package com.dalvirel.senstrobe.dfu;

import android.app.Activity;
import android.os.Bundle;

/**
* An empty notification activity
*/
public class NotificationActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
