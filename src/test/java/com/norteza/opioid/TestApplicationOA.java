package com.norteza.opioid;

import com.dalvirel.senstrobe.DalvirelApplication;

/**
 * The OA application as the tests and the start run it. Each Robolectric test is a new start of
 * the app, so the process-wide Bluetooth manager is created anew, as a new process would.
 */
public class TestApplicationOA extends ApplicationOA {
    @Override
    public void onCreate() {
        DalvirelApplication.bluetoothManager = null;
        super.onCreate();
    }
}
