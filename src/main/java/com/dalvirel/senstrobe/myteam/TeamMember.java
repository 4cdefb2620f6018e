/*
 * Holds a team member's name, image id and colour, where colour is a color resource id or -1 for
 * none. It converts these to and from a JSONObject with keys "name", "imageId" and "color" for
 * TeamMembersManager to persist. The strobe field takes no part in that JSON, nor in copyFrom or
 * isEqualTo.
 */
package com.dalvirel.senstrobe.myteam;

import android.util.Log;

import com.dalvirel.senstrobe.datastructures.DalvirelStrobe;

import org.json.JSONException;
import org.json.JSONObject;

public class TeamMember {
    public String name = "";
    Integer imageId = 0;
    public Integer color = -1;
    public DalvirelStrobe strobe;

    public boolean hasStrobe() {
        return strobe != null;
    }

    public JSONObject serialize() {
        JSONObject jsonObject = new JSONObject();
        try
        {
            jsonObject.put("name", name);
            jsonObject.put("imageId", imageId);
            jsonObject.put("color", color);

        }
        catch(JSONException e)
        {
            String msg = e.getLocalizedMessage();
            if (msg != null)
                Log.d ("JSON ERROR", msg);
        }
        return jsonObject;
    }

    /**
     * A missing or mistyped key stops reading there, leaving that field and any after it
     * unchanged; the error is only logged.
     */
    public void deserialize(JSONObject jsonObject) {
        if (jsonObject == null)
            return;
        try
        {
            name = jsonObject.getString("name");
            imageId = jsonObject.getInt("imageId");
            color = jsonObject.getInt("color");
        }
        catch(JSONException e)
        {
            String msg = e.getLocalizedMessage();
            if (msg != null)
                Log.d ("JSON ERROR", msg);
        }
    }

    public boolean isEqualTo(TeamMember other) {
        return  imageId.equals(other.imageId) &&
                name.equals(other.name) &&
                color.equals(other.color);
    }

    /**
     * Copies name, imageId and colour in place, so every holder of this object sees the new
     * values.
     */
    void copyFrom(TeamMember other) {
        if (other == null)
            return;
        name = other.name + "";
        imageId = other.imageId;
        color = other.color;
    }
}
