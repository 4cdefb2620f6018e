/*
 * Exercises ModeAnimationLayout and SegmentButton inside a plain Robolectric Activity. strobeImage
 * gives each lens an ImageView of four opaque layers, and alphas() prints them as '#' for a
 * visible layer and '.' for one with alpha 0. Modes come from two builders: mode() fills the nRF51
 * pattern layout for StrobeMode.parseFrom, and nrf52Mode() builds a 620-byte dump for
 * StrobeSettings.parseFrom and takes its mode 1. Animation time passes only by idling the main
 * looper for a given number of milliseconds.
 */
package com.dalvirel.senstrobe.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.dalvirel.senstrobe.R;
import com.dalvirel.senstrobe.datastructures.StrobeMode;
import com.dalvirel.senstrobe.datastructures.StrobeSettings;
import com.dalvirel.senstrobe.enums.StrobesState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** ModeAnimationLayout and SegmentButton, as a host program of the library uses them. */
@RunWith(RobolectricTestRunner.class)
public class StrobeControlsTest {
    private final Activity host = Robolectric.buildActivity(Activity.class).setup().get();

    private ImageView strobeImage() {
        ImageView image = new ImageView(host);
        // Four layers per lens, one per segment on that side; they start fully opaque.
        Drawable[] layers = new Drawable[4];
        for (int i = 0; i < 4; i++) {
            layers[i] = new ColorDrawable(0xFF000000);
        }
        image.setImageDrawable(new LayerDrawable(layers));
        return image;
    }

    /** An 8-pattern mode (nRF51 layout) of (timeout, mask) pairs; the rest stay invalid. */
    private static StrobeMode mode(int segments, int... timeoutsAndMasks) {
        // For the k-th pair, the timeout goes to byte 4k and the mask to 4k + 2, low bytes only,
        // so values above 255 are cut. mode(4, 0, 0, 100, m) leaves pattern 0 with timeout 0 and
        // gives pattern 1 timeout 100 with mask m.
        byte[] data = new byte[32];
        for (int i = 0; i < timeoutsAndMasks.length; i += 2) {
            data[i * 2] = (byte) timeoutsAndMasks[i];
            data[i * 2 + 2] = (byte) timeoutsAndMasks[i + 1];
        }
        StrobeMode mode = new StrobeMode();
        mode.parseFrom(data);
        mode.segmentsCount = segments;
        return mode;
    }

    /** Mode 1 as an nRF52 strobe's settings give it: four patterns of (timeout, mask) pairs. */
    private static StrobeMode nrf52Mode(int segments, int... timeoutsAndMasks) {
        // Same header as in StrobeDataTest's nRF52 dump. Mode 1's record starts at 40 and values
        // go every 2 bytes, low byte only, alternating timeout and mask: the first timeout at 40,
        // its mask at 42.
        byte[] data = new byte[620];
        data[4] = '1';
        data[5] = '6';
        data[6] = '0';
        data[7] = 0x34;
        data[8] = (byte) segments;
        for (int i = 0; i < timeoutsAndMasks.length; i++) {
            data[40 + i * 2] = (byte) timeoutsAndMasks[i];
        }
        StrobeSettings settings = new StrobeSettings();
        settings.parseFrom(data);
        return settings.modes.get(1);
    }

    private static String alphas(ImageView image) {
        LayerDrawable layers = (LayerDrawable) image.getDrawable();
        StringBuilder alphas = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            alphas.append(layers.getDrawable(i).getAlpha() == 0 ? '.' : '#');
        }
        return alphas.toString();
    }

    private static void advance(long millis) {
        // idleFor moves the looper's clock forward and runs the delayed tasks that fall due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void animatesAModesPatternsForTwoFourAndEightSegments() {
        ModeAnimationLayout layout = new ModeAnimationLayout(host, null);
        layout.imageViewStrobeLeft = strobeImage();
        layout.imageViewStrobeRight = strobeImage();

        // A lens image is visible while that side is dark: closed2segm shows both, allOpen
        // neither. The fifth step is the first pattern again, 400 ms in, so the four patterns
        // loop; advance(0) runs the first frame.
        layout.updateFromMode(nrf52Mode(2, 100, StrobesState.closed2segm, 100, StrobesState.allOpen,
                100, StrobesState.segm2closedLeft, 100, StrobesState.segm2closedRight));
        int[][] shown = {{View.VISIBLE, View.VISIBLE}, {View.INVISIBLE, View.INVISIBLE}, {View.VISIBLE, View.INVISIBLE},
                {View.INVISIBLE, View.VISIBLE}, {View.VISIBLE, View.VISIBLE}};
        advance(0);
        for (int[] visibility : shown) {
            assertEquals(visibility[0], layout.imageViewStrobeLeft.getVisibility());
            assertEquals(visibility[1], layout.imageViewStrobeRight.getVisibility());
            advance(100);
        }

        // Pattern 0 has timeout 0, and right after advance(0) the second pattern's mask is already
        // shown. Each 4-segment bit covers two layers: Left2 (0x02) darkens layers 2-3 on the
        // left, Right1 (0x04) layers 0-1 on the right.
        layout.updateFromMode(mode(4, 0, 0, 100, StrobesState.segm4closedLeft2 | StrobesState.segm4closedRight1));
        advance(0);
        assertEquals("..##", alphas(layout.imageViewStrobeLeft));
        assertEquals("##..", alphas(layout.imageViewStrobeRight));

        // With 8 segments each bit maps to one layer: Left3 (0x04) is layer 2 of the left lens,
        // Right4 (0x80) layer 3 of the right. This mode comes from parseFrom, so the nRF52
        // bit-pair swap does not apply.
        layout.updateFromMode(mode(8, 0, 0, 100, StrobesState.segm8closedLeft3 | StrobesState.segm8closedRight4));
        advance(0);
        assertEquals("..#.", alphas(layout.imageViewStrobeLeft));
        assertEquals("...#", alphas(layout.imageViewStrobeRight));

        // stop shows every layer on both lenses, and 1000 ms later no frame has changed them.
        layout.stop();
        assertEquals("####", alphas(layout.imageViewStrobeLeft));
        assertEquals("####", alphas(layout.imageViewStrobeRight));
        advance(1000);
        assertEquals("####", alphas(layout.imageViewStrobeRight));
    }

    @Test
    public void segmentButtonSwapsItsBackgroundWithIsDark() {
        SegmentButton button = new SegmentButton(host, null);
        // The background is checked by the resource it was created from: closed when dark, open
        // when not.
        button.setIsDark(true);
        assertEquals(R.drawable.btn_bg_strobe_closed, shadowOf(button.getBackground()).getCreatedFromResId());
        button.setIsDark(false);
        assertEquals(R.drawable.btn_bg_strobe_open, shadowOf(button.getBackground()).getCreatedFromResId());
    }
}
