package com.norteza.opioid;

import com.dalvirel.senstrobe.DalvirelApplication;
import com.dalvirel.senstrobe.datastructures.DalvirelUrls;

import java.io.IOException;

import stubs.StandInBucket;

/**
 * The OA application as the tests and the start run it: the maker's bucket is pointed at the
 * stand-in bucket on this machine before the app's start first reads it. Each Robolectric test is
 * a new start of the app, so the process-wide Bluetooth manager is created anew, as a new process
 * would.
 */
public class TestApplicationOA extends ApplicationOA {
    @Override
    public void onCreate() {
        try {
            DalvirelUrls.RootBucketPath = StandInBucket.start();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        DalvirelApplication.bluetoothManager = null;
        super.onCreate();
    }
}
