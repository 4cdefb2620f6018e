/*
 * Lists the stored team members and opens the single-member screen. Tapping a row, or its edit
 * button, starts ActivityTeamMember with the row position as "MemberIndex", and the add button
 * starts it with -1. onResume copies TeamMembersManager.members into the adapter again, so changes
 * made on that screen show up on return. It also hides the add button once the list holds
 * MAX_MEMBERS entries. The adapter renders each member as a numbered cell with its name and a
 * TeamMemberView.
 */
package com.dalvirel.senstrobe.myteam;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvirel.senstrobe.R;
import com.dalvirel.senstrobe.translator.Translator;
import com.dalvirel.senstrobe.translator.TranslatorKeys;
import com.dalvirel.senstrobe.ui.ActivityTranslatedBase;

import java.util.ArrayList;
import java.util.Locale;

public class ActivityTeamMembers extends ActivityTranslatedBase {

    @Override
    public void translateUI() {
        super.translateUI();
        this.textViewTitle.setText(Translator.stringForKey(TranslatorKeys.KeyMyTeam));
    }

    TextView textViewTitle;
    ListView listView;
    ImageButton btnAdd;
    AdapterMembersList listViewAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_members);

        this.textViewTitle = findViewById(R.id.textViewTitle);
        this.btnAdd = findViewById(R.id.btnAdd);

        this.listView = findViewById(R.id.listView);
        // The row position matches the member's index in TeamMembersManager.members because the
        // adapter holds the members in the same order, refreshed in onResume.
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Intent intent = new Intent(ActivityTeamMembers.this, ActivityTeamMember.class);
                intent.putExtra("MemberIndex", position);
                startActivity(intent);
            }
        });
        // The application context is used only to get the layout inflater.
        this.listViewAdapter = new AdapterMembersList(getApplicationContext());
        this.listView.setAdapter(this.listViewAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.listViewAdapter.updateDataSource(TeamMembersManager.members);
        // Example: with 8 members (MAX_MEMBERS) the add button is gone; after one is deleted there
        // are 7, and it shows again on resume.
        int visibility = TeamMembersManager.members.size() < TeamMembersManager.MAX_MEMBERS?
                            View.VISIBLE:
                            View.GONE;
        this.btnAdd.setVisibility(visibility);
    }

    public void onBackButton(View view) {
        finish();
    }
    public void onAddButton(View view) {
        Intent intent = new Intent(this, ActivityTeamMember.class);
        intent.putExtra("MemberIndex", -1);
        startActivity(intent);
    }

    /**
     * Holds its own list rather than the manager's, so updateDataSource must run whenever the
     * stored list changes.
     */
    static class AdapterMembersList extends BaseAdapter {
        ArrayList<TeamMember> dataSource = new ArrayList();
        LayoutInflater inflater;
        AdapterMembersList (Context context) {
            super();
            inflater = (LayoutInflater) context.getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);
        }


        /**
         * Clears and refills the adapter's list with the same TeamMember objects, then tells the
         * ListView to rebuild its rows.
         */
        void updateDataSource(ArrayList<TeamMember> srcData) {
            if (dataSource == null) {
                dataSource = new ArrayList();
            } else {
                dataSource.clear();
            }
            dataSource.addAll(srcData);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return dataSource != null? dataSource.size(): 0;
        }

        @Override
        public Object getItem(int i) {
            return dataSource != null? dataSource.get(i): null;
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the id, which the edit button passes on to performItemClick.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Reuses a recycled row when the ListView passes one and inflates a cell only
            // otherwise; number, name, colour view and button are all rewritten so a reused row
            // shows the current member.
            final TeamMember d = dataSource.get(i);

            View vi = view;
            if (vi == null) {
                vi = inflater.inflate(R.layout.cell_member, viewGroup, false);
            }

            TextView lblNumber = vi.findViewById(R.id.lblNumber);
            if (lblNumber != null) {
                // Numbers start at 1, so row 0 shows "1"; Locale.ENGLISH keeps the digits ASCII
                // whatever the device locale.
                lblNumber.setText(String.format(Locale.ENGLISH,"%d", i+1));
            }

            TextView lblName = vi.findViewById(R.id.lblName);
            if (lblName != null) {
                lblName.setText(d.name);
            }

            TeamMemberView viewTeamMember = vi.findViewById(R.id.viewTeam);
            if (viewTeamMember != null) {
                viewTeamMember.updateTeamMember(d);
            }

            Button btnEdit = vi.findViewById(R.id.btnEdit);
            btnEdit.setText(Translator.stringForKey(TranslatorKeys.KeyEdit));
            btnEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the member as a tap on its row does.
                    ((AdapterView<?>) viewGroup).performItemClick(view, i, getItemId(i));
                }
            });
            return vi;
        }
    }
}
