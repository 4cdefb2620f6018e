/*
 * Sets up the process and holds the hooks each flavor fills. onCreate publishes the instance in
 * shared and seeds both firmware managers with the stored version before starting their server
 * lookups. It then loads translations and team members, creates the DFU notification channel on
 * Android O and later, and creates the Bluetooth manager. Flavor subclasses call super.onCreate
 * first and then fill the resourceId statics. The defaults here report an invalid type, a null
 * activity and empty image lists.
 */
package com.dalvirel.senstrobe;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import com.dalvirel.senstrobe.dfu.FirmwareManager;
import com.dalvirel.senstrobe.dfu.FirmwareManager52;
import com.dalvirel.senstrobe.managers.DalvirelBluetoothManager;
import com.dalvirel.senstrobe.myteam.TeamMembersManager;
import com.dalvirel.senstrobe.translator.Translator;

import java.io.IOException;
import java.util.ArrayList;

import no.nordicsemi.android.dfu.DfuServiceInitiator;

/**
 * Base application. Flavors override appType, mainActivityClass and the image list methods, and
 * they set the resourceId statics.
 */
public class DalvirelApplication extends Application
{
    /**
     * Flavor codes returned by appType; isFV and isOA compare against them.
     */
    public static final int APP_TYPE_INVALID = -1;
    public static final int APP_TYPE_STR = 0;
    public static final int APP_TYPE_FV = 1;
    public static final int APP_TYPE_OA = 2;

    /**
     * Set in onCreate; it is null before the application is created.
     */
    public static DalvirelApplication shared;

    /**
     * Filled by the flavor's onCreate after super.onCreate returns; they hold 0 until then.
     */
    public static int resourceIdStrobesLogo;
    public static int resourceIdStrobesOpen;
    public static int resourceIdStrobesClosed;
    public static int resourceIdStrobeForGuide;
    public static int resourceIdPoweredTextColor;
    public static int resourceIdStrobeIcon;
    public static int resourceIdLogoHorz;
    public static int resourceIdActivityGuideTitleImage;
    public static int resourceIdAppIcon;

    /**
     * Created in onCreate, and an existing instance is kept; BroadcastReceiverBluetooth reaches it
     * through this field.
     */
    public static DalvirelBluetoothManager bluetoothManager;

    /**
     * The command isOnlineWithPing runs. Public and non-final, so the check can be pointed at
     * another host.
     */
    public static String pingCommand = "/system/bin/ping -c 1 8.8.8.8";

    /**
     * Runs pingCommand as a child process and blocks the calling thread until it exits. Exit code
     * 0 means reachable. Any nonzero code, IOException or interruption returns false.
     */
    public static boolean isOnlineWithPing() {
        Runtime runtime = Runtime.getRuntime();

        try {
            Process ipProcess = runtime.exec(pingCommand);
            int     exitValue = ipProcess.waitFor();
            ipProcess.destroy();

            return (exitValue == 0);
        } catch (IOException e)          { e.printStackTrace(); }
        catch (InterruptedException e) { e.printStackTrace(); }

        return false;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        Log.e("BUNDLE ID", "com.dalvirel.senstrobe");

        DalvirelApplication.shared = this;

        // Trying to get the last downloaded firmware version
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Both firmware managers are seeded from the same preference key, and each reads 0 when
        // nothing is stored.
        FirmwareManager.lastDownloadedFirmwareVersion = pref.getFloat("lastDownloadedFirmwareVersion", 0);
        FirmwareManager.getLatestFirmwareVersionFromServer(getApplicationContext());

        FirmwareManager52.lastDownloadedFirmwareVersion = pref.getFloat("lastDownloadedFirmwareVersion", 0);
        FirmwareManager52.getLatestFirmwareVersionFromServer(getApplicationContext());

        Translator.shared.initTranslations(getApplicationContext());
        TeamMembersManager.loadMembers();

        // Notification channels exist only from Android O, so the DFU channel is created only
        // there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            DfuServiceInitiator.createDfuNotificationChannel(getApplicationContext());
        }

        // Keeps an existing manager instead of replacing it.
        if(bluetoothManager == null) {
            bluetoothManager = new DalvirelBluetoothManager(getApplicationContext());
        }
    }

    /**
     * The base returns APP_TYPE_INVALID, so isFV, isOA and isFVorOA are all false unless a flavor
     * overrides this.
     */
    public int appType() {
        return APP_TYPE_INVALID;
    }

    public boolean isFV() {
        return appType() == APP_TYPE_FV;
    }
    public boolean isOA() {
        return appType() == APP_TYPE_OA;
    }

    public boolean isFVorOA() {
        return isFV() || isOA();
    }

    /**
     * Each call returns a new empty list that flavors take from super and append to.
     */
    public ArrayList<Integer> imageIdsForChargingPage() {
        return new ArrayList<Integer>();
    }

    public ArrayList<Integer> imageIdsForCleaningPage() {
        return new ArrayList<Integer>();
    }

    public ArrayList<Integer> imageIdsForManualOperationPage() {
        return new ArrayList<Integer>();
    }

    public ArrayList<Integer> imageIdsForActivityPage() {
        return new ArrayList<Integer>();
    }

    /**
     * Null here; flavors return their main activity class.
     */
    public Class<?> mainActivityClass() {
        return null;
    }
}
