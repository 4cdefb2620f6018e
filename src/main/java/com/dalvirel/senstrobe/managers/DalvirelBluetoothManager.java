/*
 * Tracks every strobe seen in BLE scan results, making one DalvirelStrobe per device address on
 * its first advertisement and telling the delegates. startBLEDiscovery starts a low-latency scan
 * and a main-thread clean-up loop that reposts itself each second while isScanning is true;
 * cleanupStrobes drops strobes that went quiet. didAdvertise refreshes each strobe's name and
 * lastAdvertisementDate, and for a known strobe pending reconnect it stops that countdown and asks
 * the delegates to reconnect. connectedStrobes only shields strobes from clean-up. Every
 * notification loops over a copy of delegates, so a delegate may add or remove itself inside its
 * callback.
 */
package com.dalvirel.senstrobe.managers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.dalvirel.senstrobe.datastructures.DalvirelStrobe;
import com.dalvirel.senstrobe.datastructures.DalvirelStrobeDelegate;
import com.dalvirel.senstrobe.datastructures.DalvirelStrobeUIDelegate;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import no.nordicsemi.android.support.v18.scanner.BluetoothLeScannerCompat;
import no.nordicsemi.android.support.v18.scanner.ScanCallback;
import no.nordicsemi.android.support.v18.scanner.ScanFilter;
import no.nordicsemi.android.support.v18.scanner.ScanResult;
import no.nordicsemi.android.support.v18.scanner.ScanSettings;

/**
 * Discovers advertising strobes, keyed by their address, and connects or disconnects them by key.
 * discoveredKeys keeps the order in which strobes were found; the reconnect countdown of a strobe
 * may remove it from discoveredStrobes on its own thread.
 */
public class DalvirelBluetoothManager {
    private static final String TAG = "BLUETOOTH MANAGER";
    /**
     * A strobe that is neither connected nor waiting to reconnect is dropped once it has not
     * advertised for this long. The check runs every cleanupInterval milliseconds.
     */
    private static final long advertisementTimeout = 5000;
    private static final long cleanupInterval = 1000;

    /**
     * Keys are device addresses. An entry is created only when its address is missing, so a strobe
     * object stays the same for as long as its device keeps advertising and is not cleaned up.
     */
    public Map<String, DalvirelStrobe> discoveredStrobes = new ConcurrentHashMap<>();
    /**
     * Plain list that may still hold keys whose strobe has left the map; strobeForIndex and
     * cleanupStrobes prune it with retainAll before it is read.
     */
    public ArrayList<String> discoveredKeys = new ArrayList<>();
    /**
     * Filled only through addConnectedStrobe; cleanupStrobes skips its members, and
     * disconnectDeviceWithKey takes a strobe back out.
     */
    private final ArrayList<DalvirelStrobe> connectedStrobes = new ArrayList<>();

    private final ArrayList<DalvirelBluetoothManagerDelegate> delegates = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ScanCallback scanCallback;
    private boolean isScanning = false;

    /**
     * Runs on the main looper. Once isScanning turns false, for example after onScanFailed, the
     * loop ends after its next run because it no longer reposts.
     */
    private final Runnable cleanupRunnable = new Runnable() {
        @Override
        public void run() {
            cleanupStrobes();
            if (isScanning) {
                handler.postDelayed(this, cleanupInterval);
            }
        }
    };

    public DalvirelBluetoothManager(Context context) {
    }

    public void removeDelegate(DalvirelBluetoothManagerDelegate delegate) {
        delegates.remove(delegate);
    }

    public void addDelegate(DalvirelBluetoothManagerDelegate delegate) {
        // Null and duplicate delegates are ignored, and delegates are notified in the order they
        // were added.
        if (delegate != null && !delegates.contains(delegate)) {
            delegates.add(delegate);
        }
    }

    /**
     * Two upper-case hex digits per byte, masked with 0xFF so negative bytes are not
     * sign-extended: {(byte) 0xF0, 0x0A} gives "F00A". The output is compared with the hex markers
     * in CommandPrefix.
     */
    public static String BytesToHex(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02X", b & 0xFF));
        }
        return hex.toString();
    }

    /**
     * Follows discoveredKeys, first dropping the keys whose strobe is gone.
     */
    public DalvirelStrobe strobeForIndex(int index) {
        // The pruning keeps indexes in line with live strobes: with keys [A, B, C] and B gone from
        // the map, index 1 returns C.
        discoveredKeys.retainAll(discoveredStrobes.keySet());
        if (index < 0 || index >= discoveredKeys.size()) {
            return null;
        }
        return discoveredStrobes.get(discoveredKeys.get(index));
    }

    public void initBLECallbacks(Context context) {
        // Creating the callback only once keeps the same object, which stopScan needs to find the
        // running scan. The context is not used.
        if (scanCallback != null) {
            return;
        }
        scanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                didAdvertise(result);
            }

            @Override
            public void onScanFailed(int errorCode) {
                Log.e(TAG, "Scan failed: " + errorCode);
                isScanning = false;
                for (DalvirelBluetoothManagerDelegate delegate : new ArrayList<>(delegates)) {
                    delegate.bluetoothManagerDidStopStrobeDiscovery();
                }
            }
        };
    }

    /**
     * Restarts the scan, so it also recovers after Bluetooth was switched off and on.
     */
    public void startBLEDiscovery(Context context) {
        initBLECallbacks(context);
        BluetoothLeScannerCompat scanner = BluetoothLeScannerCompat.getScanner();
        try {
            // A running scan is stopped first, so the same callback is never registered twice.
            if (isScanning) {
                scanner.stopScan(scanCallback);
            }
            ScanSettings settings = new ScanSettings.Builder()
                    .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                    .setReportDelay(0)
                    .setUseHardwareBatchingIfSupported(false)
                    .build();
            List<ScanFilter> filters = new ArrayList<>();
            // The filter sets no service UUID, so it does not narrow results by service.
            filters.add(new ScanFilter.Builder().setServiceUuid(null).build());
            scanner.startScan(filters, settings, scanCallback);
        } catch (Exception ex) {
            // Any exception leaves isScanning false, starts no clean-up loop and notifies no
            // delegate.
            Log.e(TAG, "startBLEDiscovery: " + ex);
            isScanning = false;
            return;
        }
        isScanning = true;
        // Removing a pending run first means a restart during a scan still leaves only one
        // clean-up loop.
        handler.removeCallbacks(cleanupRunnable);
        handler.postDelayed(cleanupRunnable, cleanupInterval);
        for (DalvirelBluetoothManagerDelegate delegate : new ArrayList<>(delegates)) {
            delegate.bluetoothManagerDidStartStrobeDiscovery();
        }
    }

    private void didAdvertise(ScanResult result) {
        if (result.getDevice() == null) {
            return;
        }
        String address = result.getDevice().getAddress();
        // A missing scan record or name gives "", so name is never null after an advertisement and
        // is overwritten on every one.
        String name = result.getScanRecord() != null ? result.getScanRecord().getDeviceName() : null;
        if (name == null) {
            name = "";
        }

        DalvirelStrobe strobe = discoveredStrobes.get(address);
        boolean isNew = strobe == null;
        if (isNew) {
            strobe = new DalvirelStrobe(result.getDevice());
            strobe.key = address;
            strobe.address = address;
            discoveredStrobes.put(address, strobe);
            // Removing before adding keeps each address once and moves it to the end, even when a
            // stale key stayed in the list after its strobe left the map.
            discoveredKeys.remove(address);
            discoveredKeys.add(address);
        }
        strobe.name = name;
        strobe.lastAdvertisementDate = new Date(System.currentTimeMillis());

        // Only a first sighting is announced; a known strobe makes the delegates react only when
        // it was counting down to reconnect.
        if (isNew) {
            for (DalvirelBluetoothManagerDelegate delegate : new ArrayList<>(delegates)) {
                delegate.bluetoothManagerDidDiscoverStrobe(strobe);
            }
        } else if (strobe.isPendingReconnect) {
            // The countdown is stopped before the delegates hear of it, so it cannot drop the
            // strobe while they reconnect.
            strobe.stopPendingReconnect();
            for (DalvirelBluetoothManagerDelegate delegate : new ArrayList<>(delegates)) {
                delegate.bluetoothManagerShouldReconnectStrobe(strobe);
            }
        }
    }

    /**
     * Drops the strobes that stopped advertising, never a connected one or one counting down to
     * reconnect.
     */
    private void cleanupStrobes() {
        long now = System.currentTimeMillis();
        boolean removed = false;
        for (DalvirelStrobe strobe : new ArrayList<>(discoveredStrobes.values())) {
            if (strobe.isConnected() || strobe.isPendingReconnect || connectedStrobes.contains(strobe)) {
                continue;
            }
            // A missing date counts as stale. With the last advertisement at 1000 ms, a check at
            // 6001 ms (gap 5001 > 5000) removes the strobe, while one at 6000 ms keeps it.
            if (strobe.lastAdvertisementDate == null || now - strobe.lastAdvertisementDate.getTime() > advertisementTimeout) {
                discoveredStrobes.remove(strobe.key);
                removed = true;
            }
        }
        // Runs even when nothing was removed here, so keys of strobes dropped by a reconnect
        // countdown are pruned too.
        discoveredKeys.retainAll(discoveredStrobes.keySet());
        if (removed) {
            for (DalvirelBluetoothManagerDelegate delegate : new ArrayList<>(delegates)) {
                delegate.bluetoothManagerDidCleanupStrobes();
            }
        }
    }

    /**
     * An unknown key is only logged. The delegate is added beside earlier ones, while uiDelegate
     * replaces the previous one; the strobe is not added to connectedStrobes here.
     */
    public void connectDeviceWithKey(String key, DalvirelStrobeDelegate delegate, DalvirelStrobeUIDelegate uiDelegate) {
        DalvirelStrobe strobe = discoveredStrobes.get(key);
        if (strobe == null) {
            Log.e(TAG, "connectDeviceWithKey: no strobe for " + key);
            return;
        }
        strobe.addDelegate(delegate);
        strobe.uiDelegate = uiDelegate;
        strobe.readGATTProfile();
    }

    public void disconnectDeviceWithKey(String key) {
        DalvirelStrobe strobe = discoveredStrobes.get(key);
        if (strobe == null) {
            return;
        }
        strobe.disconnect();
        // After this the strobe is no longer shielded, so clean-up drops it once its last
        // advertisement is more than 5 s old.
        removeConnectedStrobe(strobe);
    }

    public void addConnectedStrobe(DalvirelStrobe strobe) {
        if (strobe != null && !connectedStrobes.contains(strobe)) {
            connectedStrobes.add(strobe);
        }
    }

    public void removeConnectedStrobe(DalvirelStrobe strobe) {
        connectedStrobes.remove(strobe);
    }

    /**
     * Neither disconnects any strobe nor empties connectedStrobes.
     */
    public void clearDiscoveredStrobes() {
        discoveredStrobes.clear();
        discoveredKeys.clear();
    }
}
