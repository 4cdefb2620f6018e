/*
 * Reads the activities declared in the app's manifest through the PackageManager, launches each
 * with Robolectric, and checks that each has inflated exactly one view as its content.
 */
package com.norteza.opioid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.view.ViewGroup;

import com.dalvirel.senstrobe.dfu.NotificationActivity;
import com.norteza.opioid.ui.ActivityDeviceControlOA;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Test
    public void everyScreenOfTheManifestOpensWithItsLayout() throws Exception {
        ActivityInfo[] activities = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo("com.norteza.opioid", PackageManager.GET_ACTIVITIES).activities;
        // The count of declared activities is fixed here, so adding or removing one means changing
        // this number.
        assertEquals(13, activities.length);
        for (ActivityInfo info : activities) {
            Class<? extends Activity> screen = Class.forName(info.name).asSubclass(Activity.class);
            if (screen == ActivityDeviceControlOA.class) {
                continue; // needs a strobe: StrobeTest opens it
            }
            // Every screen gets the same intent, carrying a title and a MemberIndex of -1, for
            // screens that read those extras when they are created.
            Activity activity = Robolectric.buildActivity(screen, new Intent().putExtra("title", "1. Safety").putExtra("MemberIndex", -1)).setup().get();
            // NotificationActivity finishes as soon as it opens, so it has no layout to check.
            if (screen == NotificationActivity.class) {
                assertTrue(activity.isFinishing());
                continue;
            }
            ViewGroup content = activity.findViewById(android.R.id.content);
            // The activity's class name is the assert message, naming the screen that failed.
            assertEquals(info.name, 1, content.getChildCount());
        }
    }
}
