/*
 * Shows one team member for adding or editing; it is started with an extra "MemberIndex" that is
 * either a position in TeamMembersManager.members or -1 for a new member. onCreate builds a
 * working TeamMember, copying the stored one when editing, and shows its colour through
 * TeamMemberView and its name in a label. Tapping the label or the edit button opens a rename
 * dialog that writes only to that working copy. Save hands the copy to TeamMembersManager as an
 * add or an update and persists it, and delete removes the stored entry by index. Both then close
 * the screen, while back closes it without touching the stored list.
 */
package com.dalvirel.senstrobe.myteam;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dalvirel.senstrobe.R;
import com.dalvirel.senstrobe.DalvirelApplication;
import com.dalvirel.senstrobe.translator.Translator;
import com.dalvirel.senstrobe.translator.TranslatorKeys;
import com.dalvirel.senstrobe.ui.ActivityTranslatedBase;

public class ActivityTeamMember extends ActivityTranslatedBase {

    @Override
    public void translateUI() {
        super.translateUI();
    }

    TextView textViewTitle;
    TeamMemberView teamMemberView;
    TextView textViewName;
    ImageButton btnEdit;
    ImageButton btnDelete;
    TeamMember teamMember;
    /**
     * -1 means a new member; any other value is the index into TeamMembersManager.members that
     * this screen edits and later updates or deletes.
     */
    int memberIndex = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_member);

        this.textViewTitle = findViewById(R.id.textViewTitle);
        this.teamMemberView = findViewById(R.id.teamMemberView);
        this.textViewName = findViewById(R.id.textViewName);
        this.btnEdit = findViewById(R.id.btnEdit);
        this.btnDelete = findViewById(R.id.btnDelete);


        // A new member is preset to the first free team colour so the preview shows the colour
        // addMember will give it, since both take element 0 of availableColors.
        teamMember = new TeamMember();
        if (TeamMembersManager.availableColors.size() > 0)
            teamMember.color = TeamMembersManager.availableColors.get(0);

        String title;
        String name;

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            memberIndex = (Integer) extras.getSerializable("MemberIndex");
            if (memberIndex != -1) {
                // Copies the fields rather than keeping the stored object, so renaming changes
                // nothing in the shared list until save; the delete button is offered only for an
                // existing member.
                teamMember.copyFrom(TeamMembersManager.members.get(memberIndex));
                btnDelete.setVisibility(View.VISIBLE);
            } else {
                btnDelete.setVisibility(View.GONE);
            }
            title = Translator.stringForKey(memberIndex == -1?
                                            TranslatorKeys.KeyAddNewTeamMember:
                                            TranslatorKeys.KeyEditNewTeamMember);
            // A new member, or one with an empty name, shows the translated prompt text in place
            // of a name.
            name = memberIndex == -1 || teamMember.name.isEmpty()?
                        Translator.stringForKey(TranslatorKeys.KeyEditTeamMemberName):
                        teamMember.name;
        } else {
            title = Translator.stringForKey(TranslatorKeys.KeyAddNewTeamMember);
            name = Translator.stringForKey(TranslatorKeys.KeyEditTeamMemberName);
        }

        textViewTitle.setText(title);
        textViewName.setText(name);
        textViewName.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startEditName();
            }
        });
        btnEdit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startEditName();
            }
        });

        // The view keeps its own copy, but it draws only colour and logo, so later renames need no
        // redraw.
        teamMemberView.updateTeamMember(teamMember);
    }

    public void onBackButton(View view) {
        finish();
    }
    public void onDeleteButton(View view) {
        if (memberIndex != -1)
            TeamMembersManager.removeMember(memberIndex);
        TeamMembersManager.saveMembers();
        onBackButton(view);
    }
    public void onSaveButton(View view) {
        // For -1 the working copy itself becomes the new entry; otherwise its fields are copied
        // into the stored member at memberIndex.
        if (memberIndex == -1) {
            TeamMembersManager.addMember(teamMember);
        } else {
            TeamMembersManager.updateMember(memberIndex, teamMember);
        }
        TeamMembersManager.saveMembers();
        onBackButton(view);
    }

    void startEditName() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(Translator.stringForKey(TranslatorKeys.KeyEditName));

        final EditText input = new EditText(this);
        input.setText(teamMember.name);
        // -1 is LayoutParams.MATCH_PARENT for both width and height.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -1);
        input.setLayoutParams(lp);
        builder.setView(input);
        builder.setIcon(DalvirelApplication.resourceIdAppIcon);

        builder.setPositiveButton(Translator.stringForKey(TranslatorKeys.KeyOk), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String newName = input.getText().toString();
                // An empty entry is refused with an alert and the previous name is kept; the label
                // is then refreshed from teamMember.name in either case.
                if (newName.isEmpty()) {
                    showNameEmptyAlert();
                } else {
                teamMember.name = newName;
                }

                textViewName.setText(teamMember.name);
            }
        });
        builder.setNegativeButton(Translator.stringForKey(TranslatorKeys.KeyCancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.show();
    }

    private void showNameEmptyAlert() {
        final String title = Translator.stringForKey(TranslatorKeys.KeyNameShouldntBeEmpty);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage("");
        builder.setIcon(DalvirelApplication.resourceIdAppIcon);
        builder.setNegativeButton(Translator.stringForKey(TranslatorKeys.KeyOk), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }
}
