/*
 * Logs whether the GPS provider is enabled whenever location providers change; nothing else is
 * done with the result.
 */
package com.dalvirel.senstrobe;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.util.Log;

public class BroadcastReceiverLocation extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("LOCATION CHANGE", "ACTION: " + intent.getAction());

        // matches treats the string as a regex, where each dot matches any character, and requires
        // the whole action to match.
        if (intent.getAction().matches("android.location.PROVIDERS_CHANGED")) {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

            boolean isLocationEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

            Log.e("LOCATION CHANGE", "IS LOCATION ENABLED: " + (isLocationEnabled ? "TRUE" : "FALSE"));
        }
    }
}
