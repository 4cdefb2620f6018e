/*
 * Reads a JSON asset whose name starts with "fv_" or "oa_", chosen by
 * DalvirelApplication.shared.isFV(). It copies seven top-level strings into private fields and
 * rebuilds the static guides list from the "guides" array. initLocalActivities must run before
 * guides is read, and each call clears and refills that one shared list.
 */
package com.dalvirel.senstrobe.ui.activityguide;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import com.dalvirel.senstrobe.DalvirelApplication;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;

public class ActivityGuideManager {

    public static ActivityGuideManager shared = new ActivityGuideManager();

    public static ArrayList<ActivityGuide> guides = new ArrayList<>();

    private String company = "";
    private String phone = "";
    private String website = "";
    private String facebook = "";
    private String twitter = "";
    private String linkedin = "";
    private String youtube = "";

    public void initLocalActivities(Context context) {
        String filename = DalvirelApplication.shared.isFV() ? "fv_" : "oa_";
        filename += "map_activity_guide.json";
        try {
            InputStream stream = context.getAssets().open(filename);
            // available() is taken as the whole asset length, and one read fills the buffer; the
            // returned byte count is only logged.
            byte[] buffer = new byte[stream.available()];
            int readResult = stream.read(buffer);
            Log.e("GUIDES MANAGER", "readResult: " + readResult);
            stream.close();
            String json = new String(buffer, StandardCharsets.UTF_8);
            parseActivities(json);

        } catch (IOException e) {
            // A missing or unreadable asset leaves the fields and guides unchanged.
            e.printStackTrace();
        }
    }

    private void parseActivities(String json) {

        HashMap map = new Gson().fromJson(json, new TypeToken<HashMap<String, Object>>() {
        }.getType());

        // A missing key gives null, and a non-string value makes the cast throw
        // ClassCastException.
        company = (String) map.get("company");
        phone = (String) map.get("phone");
        website = (String) map.get("website");
        facebook = (String) map.get("facebook");
        twitter = (String) map.get("twitter");
        linkedin = (String) map.get("linkedin");
        youtube = (String) map.get("youtube");

        // With Object as the value type, Gson turns JSON arrays into ArrayList and JSON objects
        // into LinkedTreeMap, which the loop below casts to.
        ArrayList list = (ArrayList) map.get("guides");

        // The list is cleared before the null check, so a file without "guides" leaves it empty.
        guides.clear();

        if (list != null) {

            for (LinkedTreeMap subItem : (ArrayList<LinkedTreeMap>)list) {
                ActivityGuide activityGuide = new ActivityGuide(subItem);
                guides.add(activityGuide);
            }

        }
    }

}
