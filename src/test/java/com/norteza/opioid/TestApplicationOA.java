package com.norteza.opioid;

import com.dalvirel.senstrobe.DalvirelApplication;
import com.dalvirel.senstrobe.datastructures.DalvirelUrls;
import com.dalvirel.senstrobe.myteam.TeamMembersManager;

import java.io.IOException;

import stubs.StandInBucket;

/**
 * The OA application as the tests and the start run it: the maker's bucket is pointed at the
 * stand-in bucket on this machine before the app's start first reads it, and the online check
 * pings this machine. Each Robolectric test is a new start of the app, so the process-wide
 * Bluetooth manager and team start empty, as in a new process.
 */
public class TestApplicationOA extends ApplicationOA {
    @Override
    public void onCreate() {
        try {
            DalvirelUrls.RootBucketPath = StandInBucket.start();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        DalvirelApplication.pingCommand = "ping -c 1 -W 2 127.0.0.1";
        DalvirelApplication.bluetoothManager = null;
        TeamMembersManager.members.clear();
        super.onCreate();
    }
}
