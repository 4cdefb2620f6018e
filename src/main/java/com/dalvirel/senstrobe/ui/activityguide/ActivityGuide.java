/*
 * Builds a guide from a Gson-parsed map: title and image translation keys plus one
 * ActivityDescription per map in "descriptions", kept in list order. A null map keeps the empty
 * defaults, and without "descriptions" the list stays empty.
 */
package com.dalvirel.senstrobe.ui.activityguide;

import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;

/**
 * A guide entry with a list of instructions.
 */
public class ActivityGuide {

    public String keyTitle = "";
    public String keyImage = "";
    public ArrayList<ActivityDescription> descriptions = new ArrayList<ActivityDescription>();

    ActivityGuide(LinkedTreeMap<String, Object> map) {
        if (map == null) {
            return;
        }

        this.keyTitle = (String) map.get("title");
        this.keyImage = (String) map.get("image");

        ArrayList list = (ArrayList) map.get("descriptions");
        if (list == null) {
            return;
        }

        // Description order here is the order in which the guide page creates and stacks its
        // labels.
        for (LinkedTreeMap<String, Object> elem : (ArrayList<LinkedTreeMap<String, Object>>)list) {
            ActivityDescription desc = new ActivityDescription(elem);
            this.descriptions.add(desc);
        }
    }

}
