/*
 * Keeps the team as a static list shared by the team screens and stores it as JSON in the default
 * SharedPreferences under "members". allColors lists the eight team colour resource ids, and
 * availableColors holds those no member uses. normaliseColors recomputes availableColors after
 * each change so a new member can take the first free colour. Until loadMembers fills the list
 * from storage it is empty; addMember, updateMember and removeMember change the list and then save
 * it.
 */
package com.dalvirel.senstrobe.myteam;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dalvirel.senstrobe.R;
import com.dalvirel.senstrobe.DalvirelApplication;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeamMembersManager {
    /**
     * Equals the number of team colours, so up to that many members can each get a distinct
     * colour; addMember itself does not check it, the list screen hides its add button instead.
     */
    final static short MAX_MEMBERS = 8;
    public static ArrayList<TeamMember> members = new ArrayList();
    static ArrayList<Integer> availableColors = new ArrayList();
    private static ArrayList<Integer> allColors = new ArrayList();

    public static void loadMembers() {
        fillColors();
        members.clear();
        SharedPreferences prefs = PreferenceManager.
                getDefaultSharedPreferences(DalvirelApplication.shared.
                getApplicationContext());
        // With nothing stored yet the list stays empty.
        String jsonString = prefs.getString("members", null);
        if (jsonString == null)
            return;
        try
        {
            JSONObject json = new JSONObject(jsonString);
            JSONArray jsonArray = json.getJSONArray("members");

            for (int i = 0; i < jsonArray.length(); i++)
            {
                JSONObject jsonMember = (JSONObject)jsonArray.get(i);
                TeamMember member = new TeamMember();
                member.deserialize(jsonMember);
                // A stored id that is no team colour (e.g. from another build) means no colour.
                if (!allColors.contains(member.color)) member.color = -1;
                members.add(member);
            }
            // A parse failure is swallowed, keeps the members read before it, and skips this
            // recomputation.
            normaliseColors();
        }
        catch(JSONException e)
        {
        }
    }

    static void saveMembers() {
        // Written shape: {"members":[{"name":..,"imageId":..,"color":..},...]}; apply writes it in
        // the background.
        JSONArray jsonArray=new JSONArray();
        for (TeamMember member: TeamMembersManager.members) {
            JSONObject jsonMember = member.serialize();
            jsonArray.put(jsonMember);
        }
        try
        {
            JSONObject json = new JSONObject();
            json.put("members", jsonArray);
            PreferenceManager.
                    getDefaultSharedPreferences(DalvirelApplication.shared.
                            getApplicationContext()).edit().
                    putString("members", json.toString()).apply();
        }
        catch(JSONException e)
        {
        }
    }

    /**
     * Starts from every colour and removes one entry per member colour found, so -1 or a repeated
     * colour removes nothing more. Example: members Red and Blue leave Grey, Yellow, Green,
     * Orange, Purple and Brown. The fillColors call comes back here once, and that inner pass
     * finds allColors already filled.
     */
    private static void normaliseColors() {
        if (allColors.size() == 0) {
            fillColors();
        }
        availableColors.clear();
        availableColors.addAll(allColors);
        for (TeamMember member: members) {
            int index = availableColors.indexOf(member.color);
            if (index != -1) {
                availableColors.remove(index);
            }
        }
    }

    private static void fillColors() {
        // This order sets which colour new members get first: Red, then Grey, and so on.
        allColors = new ArrayList();
        allColors.add(R.color.TeamRed);
        allColors.add(R.color.TeamGrey);
        allColors.add(R.color.TeamYellow);
        allColors.add(R.color.TeamGreen);
        allColors.add(R.color.TeamOrange);
        allColors.add(R.color.TeamBlue);
        allColors.add(R.color.TeamPurple);
        allColors.add(R.color.TeamBrown);

        normaliseColors();
    }

    static void addMember(TeamMember member) {
        // TeamMember has no equals override, so this checks for the same object, not one with
        // equal fields; the colour is then taken from availableColors, replacing any colour the
        // member had, unless none is free.
        if (!members.contains(member)) {
            if (availableColors.size() > 0) {
                member.color = availableColors.get(0);
            }
            members.add(member);
        }
        normaliseColors();
        saveMembers();
    }

    public static void updateMember(int memberIndex, TeamMember member) {
        if (memberIndex >= members.size() || member == null)
            return;
        TeamMember tm = members.get(memberIndex);
        tm.copyFrom(member);
        normaliseColors();
        saveMembers();
    }

    /**
     * indexOf and remove match by object identity.
     */
    public static void removeMember(TeamMember member) {
        if (member == null)
            return;
        int index = members.indexOf(member);
        if (index != -1) {
            members.remove(member);
        }
        normaliseColors();
        saveMembers();
    }

    public static void removeMember(int memberIndex) {
        if (memberIndex >= 0 && memberIndex < members.size()) {
            removeMember(members.get(memberIndex));
        }
        normaliseColors();
        saveMembers();
    }

    /**
     * Adds five members named "Team Member 1" to "Team Member 5"; each addMember call takes the
     * next free colour and saves.
     */
    static void generateTeamMembers() {
        for (int i = 0; i < 5; i++) {
            TeamMember member = new TeamMember();
            member.name = String.format(Locale.ENGLISH,"Team Member %d", i + 1);
            addMember(member);
        }

    }


}
