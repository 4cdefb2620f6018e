/*
 * Opens the main screen with permissions granted and checks the drawer. The menu button slides the
 * device list out and back, the version label and the five visible items have the expected text,
 * and each item starts its own activity.
 */
package com.norteza.opioid;

import static com.norteza.opioid.StrobeTest.grantPermissions;
import static com.norteza.opioid.StrobeTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.dalvirel.senstrobe.ui.ActivityDFU;
import com.dalvirel.senstrobe.ui.ActivityLanguages;
import com.dalvirel.senstrobe.ui.ActivityUserGuide;
import com.dalvirel.senstrobe.ui.activityguide.ActivityActivityGuidesList;
import com.dalvirel.senstrobe.videos.ActivityVideosList;
import com.norteza.opioid.ui.ActivityMainOA;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    @Test
    public void menuSlidesTheDrawerAndEachOaItemOpensItsScreen() {
        // Permissions come first, so the main screen starts without asking for them.
        grantPermissions();
        ActivityMainOA main = Robolectric.buildActivity(ActivityMainOA.class).setup().get();
        View list = main.findViewById(R.id.layoutDevicesList);

        main.findViewById(R.id.btnMenu).performClick();
        // Half a second of looper time lets the slide animation finish.
        idle(500);
        // The list ends 75% of its width to the right, with 1 px tolerance and integer division; a
        // 400 px list would end at 300.
        assertEquals(list.getWidth() * 75 / 100, list.getTranslationX(), 1);
        main.findViewById(R.id.btnMenu).performClick();
        idle(500);
        assertEquals(0, list.getTranslationX(), 0);

        assertEquals("Ver. 2.4.0.133", ((TextView) main.findViewById(R.id.lblVersion)).getText().toString());
        // The sixth drawer item is hidden in this app.
        assertEquals(View.GONE, main.findViewById(R.id.btn6).getVisibility());
        // The three arrays are paired by index, so their orders must match.
        int[] items = {R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4, R.id.btn5};
        String[] labels = {"Activity guide", "Instructor videos", "Firmware update", "User guide", "Select language"};
        Class<?>[] screens = {ActivityActivityGuidesList.class, ActivityVideosList.class, ActivityDFU.class,
                ActivityUserGuide.class, ActivityLanguages.class};
        for (int i = 0; i < items.length; i++) {
            TextView item = main.findViewById(items[i]);
            assertEquals(labels[i], item.getText().toString());
            assertTrue(item.performClick());
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // activity its own click started.
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
