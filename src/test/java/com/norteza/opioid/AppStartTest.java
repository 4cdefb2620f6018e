package com.norteza.opioid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvirel.senstrobe.ui.ActivitySplash;
import com.norteza.opioid.ui.ActivityMainOA;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void splashShowsBrandingThenOpensMainScreen() throws Exception {
        ActivityController<ActivitySplash> controller = Robolectric.buildActivity(ActivitySplash.class).setup();
        ActivitySplash splash = controller.get();
        TextView powered = splash.findViewById(R.id.textViewPowered);
        assertEquals("powered by Dalvirel", powered.getText().toString());
        assertEquals(splash.getColor(R.color.yellowOA), powered.getCurrentTextColor());
        TextView copyright = splash.findViewById(R.id.textViewCopyright);
        // The year is read when the test runs, so the text must end with a space and that year.
        assertTrue(copyright.getText().toString().endsWith(" " + Calendar.getInstance().get(Calendar.YEAR)));

        ImageView strobe = splash.findViewById(R.id.imgStrobe);
        Set<Integer> shown = new HashSet<>();
        // Eight samples 100 ms apart must show both drawables, and no other.
        for (int i = 0; i < 8; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            shown.add(shadowOf(strobe.getDrawable()).getCreatedFromResId());
        }
        assertEquals(Set.of(R.drawable.oa_strobe_angled_open, R.drawable.oa_strobe_angled_closed), shown);

        Intent next = null;
        // Polls at most 100 times, stopping at the first started intent.
        for (int i = 0; i < 100 && next == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(splash).getNextStartedActivity();
        }
        assertNotNull(next);
        assertEquals(ActivityMainOA.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void leavingTheSplashEarlyOpensNoMainScreen() throws Exception {
        ActivityController<ActivitySplash> controller = Robolectric.buildActivity(ActivitySplash.class).setup();
        // The splash is paused, stopped and destroyed at once; 4.5 s later it must still have
        // started nothing.
        controller.pause().stop().destroy();
        Thread.sleep(4500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }
}
