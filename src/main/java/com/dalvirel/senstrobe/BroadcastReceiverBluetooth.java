/*
 * Reacts to two system broadcasts. When the Bluetooth adapter reports it is on, the shared
 * Bluetooth manager held by DalvirelApplication restarts BLE discovery. When connectivity changes
 * and a network is connected or connecting, both firmware managers fetch the latest firmware
 * version from the server. Other adapter states are only logged.
 */
package com.dalvirel.senstrobe;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.util.Log;

import com.dalvirel.senstrobe.dfu.FirmwareManager;
import com.dalvirel.senstrobe.dfu.FirmwareManager52;

public class BroadcastReceiverBluetooth extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        final String action = intent.getAction();

        // A broadcast with no action has nothing to match, so it is dropped before either equals
        // check.
        if (action == null) {
            return;
        }

        if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
            // ERROR is the fallback when the extra is missing; it matches no case and falls to
            // default.
            final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);

            switch (state) {
                case BluetoothAdapter.STATE_OFF:
                    Log.e("BLUETOOTH CHANGE", "STATE_OFF");
                    break;

                case BluetoothAdapter.STATE_TURNING_OFF:
                    Log.e("BLUETOOTH CHANGE", "STATE_TURNING_OFF");
                    break;

                case BluetoothAdapter.STATE_ON:
                    // Discovery is posted to the main looper's queue, so it runs on a later pass
                    // of that looper, not inside this onReceive call.
                    new Handler(context.getMainLooper()).post(new Runnable() { // need to run on main thread
                        @Override
                        public void run() {
                            // Relies on DalvirelApplication.onCreate having created
                            // bluetoothManager; the static field is null before that.
                            DalvirelApplication.bluetoothManager.startBLEDiscovery(context);
                        }
                    });

                    Log.e("BLUETOOTH CHANGE", "STATE_ON");
                    break;

                case BluetoothAdapter.STATE_TURNING_ON:
                    Log.e("BLUETOOTH CHANGE", "STATE_TURNING_ON");
                    break;

                default:
                    break;
            }
        } else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            // getSystemService can return null; the network check is then skipped.
            if(connectivityManager == null) {
                return;
            }

            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            // No active network, or one neither connected nor connecting, counts as disconnected;
            // a network that is still connecting already counts as connected.
            boolean isConnected = activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();

            Log.e("NETWORK CHANGE", "Network is " + (isConnected ? "CONNECTED" : "DISCONNECTED"));

            if(isConnected) {
                // Each connected broadcast triggers both lookups again, one per firmware manager.
                FirmwareManager.getLatestFirmwareVersionFromServer(context);
                FirmwareManager52.getLatestFirmwareVersionFromServer(context);
            }
        }
    }
}
