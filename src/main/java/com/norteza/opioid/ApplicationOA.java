/*
 * Applies the OA flavor of the shared application. After the base onCreate, it points the resource
 * statics at OA drawables and colors and loads local activity guides. It reports APP_TYPE_OA, so
 * isOA and isFVorOA are true, and names ActivityMainOA as the main screen. The image methods
 * append to the list super returns, so callers receive the images in the order they are added.
 */
package com.norteza.opioid;

import com.norteza.opioid.ui.ActivityMainOA;
import com.dalvirel.senstrobe.DalvirelApplication;
import com.dalvirel.senstrobe.ui.activityguide.ActivityGuideManager;

import java.util.ArrayList;

public class ApplicationOA extends DalvirelApplication {
    @Override
    public void onCreate() {
        // Base setup runs first, so code reading the resource statics during super.onCreate still
        // sees 0.
        super.onCreate();

        DalvirelApplication.resourceIdStrobesLogo = R.drawable.oa_logo_vert;
        DalvirelApplication.resourceIdStrobesOpen = R.drawable.oa_strobe_angled_open;
        DalvirelApplication.resourceIdStrobesClosed = R.drawable.oa_strobe_angled_closed;
        DalvirelApplication.resourceIdStrobeForGuide = R.drawable.oa_ug_1;
        DalvirelApplication.resourceIdPoweredTextColor = R.color.yellowOA;
        DalvirelApplication.resourceIdStrobeIcon = R.drawable.oa_strobe_angled_open;
        DalvirelApplication.resourceIdLogoHorz = R.drawable.oa_logo_horz;
        DalvirelApplication.resourceIdActivityGuideTitleImage = R.drawable.ag_title;
        DalvirelApplication.resourceIdAppIcon = R.mipmap.app_icon;

        // Runs after the resource ids are set.
        ActivityGuideManager.shared.initLocalActivities(getApplicationContext());
    }

    @Override
    public int appType() {
        return DalvirelApplication.APP_TYPE_OA;
    }

    @Override
    public Class<?> mainActivityClass() {
        return ActivityMainOA.class;
    }

    @Override
    public ArrayList<Integer> imageIdsForChargingPage() {
        // Starts from the base list, which is empty in DalvirelApplication, and appends; the
        // charging page gets two images, the zoomed one first.
        ArrayList<Integer> images = super.imageIdsForChargingPage();

        images.add(R.drawable.oa_ug_charge_zoom);
        images.add(R.drawable.oa_ug_charge);

        return images;
    }
    @Override
    public ArrayList<Integer> imageIdsForCleaningPage() {
        ArrayList<Integer> images = super.imageIdsForCleaningPage();

        images.add(R.drawable.oa_ug_clean_1);
        images.add(R.drawable.oa_ug_clean_wash);

        return images;
    }

    @Override
    public ArrayList<Integer> imageIdsForManualOperationPage() {
        // Seven images, in the order the manual operation page receives them.
        ArrayList<Integer> images = super.imageIdsForManualOperationPage();

        images.add(R.drawable.oa_ug_op_turn_on);
        images.add(R.drawable.oa_ug_op_icon_a);
        images.add(R.drawable.oa_ug_op_turn_off);
        images.add(R.drawable.oa_ug_op_icon_on);
        images.add(R.drawable.oa_ug_op_icon_off);
        images.add(R.drawable.oa_ug_op_icon_m);
        images.add(R.drawable.oa_ug_op_icon_plus);


        return images;
    }

    @Override
    public ArrayList<Integer> imageIdsForActivityPage() {
        ArrayList<Integer> images = super.imageIdsForActivityPage();

        images.add(R.drawable.oa_ug_act_1);
        images.add(R.drawable.oa_ug_act_2);
        images.add(R.drawable.oa_ug_act_3);
        images.add(R.drawable.oa_ug_act_zoom);

        return images;
    }
}
