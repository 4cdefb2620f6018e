/*
 * Checks the user guide, the activity guides and the video list by reading rows and page contents
 * through the adapters and the view tree. rowTitles builds every row from the adapter and returns
 * its titles; BucketTest uses it too. tapRow clicks a row, asserts which activity was started and
 * builds that activity from the same intent. collect walks a page's visible views depth first to
 * gather its texts and images. The video test also changes DalvirelApplication.pingCommand so the
 * app's reachability check fails.
 */
package com.norteza.opioid;

import static com.norteza.opioid.StrobeTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvirel.senstrobe.DalvirelApplication;
import com.dalvirel.senstrobe.ui.ActivityUserGuide;
import com.dalvirel.senstrobe.ui.activityguide.ActivityActivityGuide;
import com.dalvirel.senstrobe.ui.activityguide.ActivityActivityGuidesList;
import com.dalvirel.senstrobe.ui.userguide.ActivityUserGuidePage;
import com.dalvirel.senstrobe.videos.ActivityVideosList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The user guide, the activity guides and the instructor videos. */
@RunWith(RobolectricTestRunner.class)
public class GuidesTest {

    /**
     * Builds each row with a null convertView, so rows off screen are included; an empty adapter
     * gives an empty list.
     */
    static List<String> rowTitles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.lblTitle)).getText().toString());
        }
        return titles;
    }

    /** Taps a row and opens the screen it starts. */
    static <T extends Activity> T tapRow(Activity screen, ListView list, int row, Class<T> next) {
        // The row index is passed as both the position and the id.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        // The started intent is consumed here, so a second call for the same tap would return
        // null.
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(next.getName(), intent.getComponent().getClassName());
        // The page is built from the started intent, so the extras the list put in it reach the
        // page.
        T page = Robolectric.buildActivity(next, intent).setup().get();
        idle(100);
        return page;
    }

    /**
     * Depth first and in child order. A view that is not VISIBLE is skipped with all its children.
     * A TextView, including one with empty text, is added as text, and an ImageView only when it
     * has a drawable. A ViewGroup is never listed itself, only walked.
     */
    static void collect(View view, List<String> texts, List<ImageView> images) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            images.add((ImageView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts, images);
            }
        }
    }

    @Test
    public void userGuideHasEightSectionsEachWithItsPage() {
        ActivityUserGuide guide = Robolectric.buildActivity(ActivityUserGuide.class).setup().get();
        ListView list = guide.findViewById(R.id.listView);
        List<String> titles = rowTitles(list);
        // The eight titles are also the messages of the asserts in the loop, which name the
        // failing section.
        assertEquals(List.of("1. Safety info", "2. Use", "3. Handling info", "4. Warranty", "5. Operation",
                "6. Activity", "7. Charging", "8. Cleaning"), titles);
        for (int i = 0; i < titles.size(); i++) {
            ActivityUserGuidePage page = tapRow(guide, list, i, ActivityUserGuidePage.class);
            assertEquals(titles.get(i), ((TextView) page.findViewById(R.id.textViewTitle)).getText().toString());
            List<String> texts = new ArrayList<>();
            List<ImageView> images = new ArrayList<>();
            collect(page.findViewById(R.id.canvasLayout), texts, images);
            assertFalse(titles.get(i), texts.isEmpty());
            // Every page must show some visible text, and no page may show the text ":-(".
            assertFalse(titles.get(i), texts.contains(":-("));
            // Only sections at index 4 and above, 5. Operation to 8. Cleaning, show images; the
            // first four must show none.
            assertEquals(titles.get(i), i >= 4, !images.isEmpty());
        }
    }

    @Test
    public void activityGuidesListNineGuidesEachWithTitleHintAndTexts() {
        ActivityActivityGuidesList screen = Robolectric.buildActivity(ActivityActivityGuidesList.class).setup().get();
        ListView list = screen.findViewById(R.id.guidesListView);
        assertEquals(List.of("Walk and turn", "One leg stand", "Ball catch", "Coin pick-up", "Line tracing",
                "Card sorting", "Finger to nose", "Cone slalom", "Reaction drop"), rowTitles(list));

        // Row 2 is Ball catch, so its page title and texts must match that guide.
        ActivityActivityGuide guide = tapRow(screen, list, 2, ActivityActivityGuide.class);
        assertEquals("Ball catch", ((TextView) guide.findViewById(R.id.textViewTitle)).getText().toString());
        ImageView hint = guide.findViewById(R.id.imageViewHint);
        assertEquals(View.VISIBLE, hint.getVisibility());
        // Row index 2 shows the hint drawable oa_ug_act_3, checked through the resource it was
        // created from.
        assertEquals(R.drawable.oa_ug_act_3, shadowOf(hint.getDrawable()).getCreatedFromResId());
        List<String> texts = new ArrayList<>();
        collect(guide.findViewById(R.id.canvasLayout), texts, new ArrayList<>());
        // The texts come in view-tree order, and the guide's title is inserted into the Run line.
        assertEquals(List.of("Set up", "Clear a safe area and put the strobe on in NORMAL.", "Run",
                "Do \"Ball catch\" once in NORMAL, then once in IMPAIRED.", "Compare the two runs."), texts);
    }

    @Test
    public void videosOpenInTheBrowserWhenOnlineElseToast() {
        ActivityVideosList screen = Robolectric.buildActivity(ActivityVideosList.class).setup().get();
        ListView list = screen.findViewById(R.id.videosListView);
        assertEquals(List.of("Introduction to the OA strobe", "Running an impairment demonstration", "Charging and cleaning"),
                rowTitles(list));

        // A video with a link opens it with ACTION_VIEW.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent browser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://videos.example/oa/introduction", browser.getDataString());

        // Row 2 has no link, so nothing starts and a toast explains why.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals("This video has no link yet.", ShadowToast.getTextOfLatestToast());

        // The reachability command is replaced by a ping through an interface that does not exist,
        // so it fails and row 1, which has a link, is treated as offline.
        DalvirelApplication.pingCommand = "ping -c 1 -W 1 -I no-such-interface 127.0.0.1";
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals("No internet connection. Please connect and try again.", ShadowToast.getTextOfLatestToast());
    }
}
