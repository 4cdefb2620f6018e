/*
 * Drives the OA flavor's main screen. The connect button opens ActivityDeviceControlOA for the
 * first selected discovered device. Tags 1 and 2 open the activity guides list and the videos
 * list, and other tags go to the base class.
 */
package com.norteza.opioid.ui;

import android.content.Intent;
import android.view.View;

import com.dalvirel.senstrobe.DalvirelApplication;
import com.dalvirel.senstrobe.ui.ActivityMainBase;
import com.dalvirel.senstrobe.ui.activityguide.ActivityActivityGuidesList;
import com.dalvirel.senstrobe.videos.ActivityVideosList;

public class ActivityMainOA extends ActivityMainBase {
    @Override
    public void onConnectButton(View v) {
        // Connects the selected row's key; OA selects one row at a time.
        if(selectedRows.size()>0) {
            // Only the first selected entry is used, as a position into discoveredKeys.
            connectDeviceWithKey(DalvirelApplication.bluetoothManager.discoveredKeys.get(selectedRows.get(0)));
        }

        // Cleared even when nothing was selected, so the next press starts from an empty
        // selection.
        selectedRows.clear();
    }

    @Override
    public void connectDeviceWithKey(String key) {
        Intent intent = new Intent(this, ActivityDeviceControlOA.class);
        intent.putExtra("DeviceKey", key);
        intent.putExtra("ShowToast", true);

        // The control screen is started with the key as DeviceKey before the base connect runs.
        startActivity(intent);

        super.connectDeviceWithKey(key);
    }

    @Override
    protected void showIntentForTag(int tag) {
        Intent intent;

        switch (tag) {
            case 1:
                intent = new Intent(getApplicationContext(), ActivityActivityGuidesList.class);
                break;

            case 2:
                intent = new Intent(getApplicationContext(), ActivityVideosList.class);
                break;

            default:
                intent = null;
                break;
        }

        if(intent != null) {
            startActivity(intent);
        } else {
            // Tags other than 1 and 2 fall back to the base handling instead of being ignored.
            super.showIntentForTag(tag);
        }
    }
}
