/*
 * Builds one guide entry from a Gson-parsed map: "title" becomes the title key, and the "title" of
 * each map in "subtitles" becomes a subtitle key, in list order. A null map keeps the defaults; a
 * missing subtitles list leaves none.
 */
package com.dalvirel.senstrobe.ui.activityguide;

import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;

/**
 * An entry of a menu's guide.
 */
public class ActivityDescription {

    public String keyTitle = "";
    public ArrayList<String> keysSubtitles = new ArrayList<String>();

    ActivityDescription(LinkedTreeMap<String, Object> map) {
        if (map == null) {
            return;
        }

        // A map without "title" sets this to null, replacing the empty default.
        this.keyTitle = (String)map.get("title");

        ArrayList list = (ArrayList)map.get("subtitles");
        if (list == null) {
            return;
        }

        for (LinkedTreeMap<String, Object> elem : (ArrayList<LinkedTreeMap<String, Object>>)list) {
            String s = (String)elem.get("title");
            this.keysSubtitles.add(s);
        }
    }

}
