/*
 * Drives the team list and member editor through Robolectric. The list screen is started once per
 * test; each tap takes the intent the list started and builds an ActivityTeamMember from it, since
 * Robolectric does not launch it. The screens share the static TeamMembersManager.members and the
 * default SharedPreferences, and back() pauses and resumes the list so its rows are rebuilt. The
 * tests cover row text, colours given in order, rejecting an empty name, reloading after
 * Application.onCreate and the eight-member limit.
 */
package com.dalvirel.senstrobe.myteam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dalvirel.senstrobe.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** My team, opened directly as a host program of the library would. */
@RunWith(RobolectricTestRunner.class)
public class TeamTest {
    /**
     * JUnit makes a new test instance per test, so each test gets its own list screen, created,
     * started and resumed by setup.
     */
    private final ActivityController<ActivityTeamMembers> list = Robolectric.buildActivity(ActivityTeamMembers.class).setup();

    private ActivityTeamMember open(Intent intent) {
        return Robolectric.buildActivity(ActivityTeamMember.class, intent).setup().get();
    }

    private ActivityTeamMember tapAdd() {
        list.get().findViewById(R.id.btnAdd).performClick();
        // getNextStartedActivity returns the intent the click asked for, which open turns into a
        // fully set-up editor.
        return open(shadowOf(list.get()).getNextStartedActivity());
    }

    private ActivityTeamMember tapRow(int row) {
        ListView view = list.get().findViewById(R.id.listView);
        // Uses a row view freshly made by the adapter; position and id are both the row.
        view.performItemClick(view.getAdapter().getView(row, null, view), row, row);
        return open(shadowOf(list.get()).getNextStartedActivity());
    }

    private ActivityTeamMember tapEdit(int row) {
        ListView view = list.get().findViewById(R.id.listView);
        // The click lands on a row view made just for this call, so the test relies on the adapter
        // wiring btnEdit in getView.
        view.getAdapter().getView(row, null, view).findViewById(R.id.btnEdit).performClick();
        return open(shadowOf(list.get()).getNextStartedActivity());
    }

    /**
     * Depth-first, in child order; returns the first EditText found, or null.
     */
    private static EditText find(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the name, types it into the dialog and confirms. */
    private static void typeName(ActivityTeamMember member, String name) {
        member.findViewById(R.id.textViewName).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        find(dialog.getWindow().getDecorView()).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs work posted by the positive button before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void back(Activity member, int button) {
        member.findViewById(button).performClick();
        // Each of these buttons must finish the editor.
        assertTrue(member.isFinishing());
        // Resuming runs the list's onResume, where ActivityTranslatedBase calls translateUI before
        // the list's own work.
        list.pause().resume();
    }

    private List<String> rows() {
        ListView view = list.get().findViewById(R.id.listView);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            View row = view.getAdapter().getView(i, null, view);
            // Each row reads as number and name, such as "1 Alice".
            rows.add(((TextView) row.findViewById(R.id.lblNumber)).getText() + " " + ((TextView) row.findViewById(R.id.lblName)).getText());
        }
        return rows;
    }

    @Test
    public void addEditDeleteAndTheTeamComesBackAfterARestart() {
        ActivityTeamMember member = tapAdd();
        typeName(member, "Alice");
        back(member, R.id.btnSave);
        member = tapAdd();
        typeName(member, "Bob");
        back(member, R.id.btnSave);
        assertEquals(List.of("1 Alice", "2 Bob"), rows());
        // The first member gets red, the second grey.
        assertEquals(R.color.TeamRed, (int) TeamMembersManager.members.get(0).color);
        assertEquals(R.color.TeamGrey, (int) TeamMembersManager.members.get(1).color);

        member = tapEdit(0);
        assertEquals("Alice", ((TextView) member.findViewById(R.id.textViewName)).getText().toString());
        typeName(member, "");
        // The rejection shows as a dialog whose title is the alert title view, and the member
        // keeps the name "Alice".
        TextView alert = ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.alertTitle);
        assertEquals("The name should not be empty", alert.getText().toString());
        assertEquals("Alice", ((TextView) member.findViewById(R.id.textViewName)).getText().toString());
        typeName(member, "Alicia");
        back(member, R.id.btnSave);

        // Deleting the second row, Bob, leaves Alicia numbered 1.
        back(tapRow(1), R.id.btnDelete);
        assertEquals(List.of("1 Alicia"), rows());

        // Emptying the static list first shows that onCreate reloads the team from the stored
        // preferences.
        TeamMembersManager.members.clear();
        RuntimeEnvironment.getApplication().onCreate();
        assertEquals("Alicia", TeamMembersManager.members.get(0).name);
        assertEquals(R.color.TeamRed, (int) TeamMembersManager.members.get(0).color);

        // A colour id that another build stored draws the member without a colour.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // replace works on the decimal text of the colour id inside the stored "members" string;
        // commit writes at once, so the next onCreate reads the changed value.
        prefs.edit().putString("members", prefs.getString("members", "").replace(String.valueOf(R.color.TeamRed), String.valueOf(R.color.TeamRed + 1000))).commit();
        RuntimeEnvironment.getApplication().onCreate();
        // No assertion follows: the test passes as long as drawing the member does not throw.
        tapRow(0).findViewById(R.id.teamMemberView).draw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void noAddButtonOnceTheTeamHasEight() {
        for (int i = 1; i <= 8; i++) {
            // The add button must be visible before each of the eight adds, and gone after the
            // eighth.
            assertEquals(View.VISIBLE, list.get().findViewById(R.id.btnAdd).getVisibility());
            ActivityTeamMember member = tapAdd();
            typeName(member, "Member " + i);
            back(member, R.id.btnSave);
        }
        assertEquals(View.GONE, list.get().findViewById(R.id.btnAdd).getVisibility());
        assertEquals(R.color.TeamBrown, (int) TeamMembersManager.members.get(7).color);
    }
}
