/*
 * Lists nearby strobes that advertise in DFU mode and flashes firmware onto the one the user taps.
 * A BLE scan started in onCreate feeds batched results into the inner adapter, which keeps only
 * devices whose advertised name contains "dfutarg". A tap opens one of two mode panels, and the
 * panel's delegate callback picks the firmware file from FirmwareManager or FirmwareManager52 and
 * starts DfuService. Progress comes back through a listener that is registered only between
 * onResume and onPause. The isDFURunning flag is set on tap and cleared on completion, abort,
 * error, cancel or a missing file, and it decides which views updateUI shows.
 */
package com.dalvirel.senstrobe.ui;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dalvirel.senstrobe.R;
import com.dalvirel.senstrobe.DalvirelApplication;
import com.dalvirel.senstrobe.datastructures.DalvirelStrobe;
import com.dalvirel.senstrobe.dfu.DfuService;
import com.dalvirel.senstrobe.dfu.FirmwareManager;
import com.dalvirel.senstrobe.dfu.FirmwareManager52;
import com.dalvirel.senstrobe.dfu.FirmwareManagerDelegate;
import com.dalvirel.senstrobe.translator.Translator;
import com.dalvirel.senstrobe.translator.TranslatorKeys;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import no.nordicsemi.android.dfu.DfuBaseService;
import no.nordicsemi.android.dfu.DfuProgressListener;
import no.nordicsemi.android.dfu.DfuProgressListenerAdapter;
import no.nordicsemi.android.dfu.DfuServiceInitiator;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;
import no.nordicsemi.android.support.v18.scanner.BluetoothLeScannerCompat;
import no.nordicsemi.android.support.v18.scanner.ScanCallback;
import no.nordicsemi.android.support.v18.scanner.ScanFilter;
import no.nordicsemi.android.support.v18.scanner.ScanRecord;
import no.nordicsemi.android.support.v18.scanner.ScanResult;
import no.nordicsemi.android.support.v18.scanner.ScanSettings;

/**
 * Device Firmware Update Activity.
 * Scans for strobes in DFU mode and flashes their firmware.
 */
public class ActivityDFU extends ActivityTranslatedBase implements FirmwareManagerDelegate, LayoutModeConfig.LayoutModeConfigDelegate {

    //region vars

    public static int iconID = 0;
    TextView textViewTitle;
    Button btnScan;
    ListView listViewDevices;
    AdapterDevicesListDFU listViewDevicesAdapter;
    LayoutModeConfig layoutModeConfig;
    TextView textViewVersion;
    Button btnUpdateFirmware;
    LinearLayout layoutProgress;
    TextView textViewUpdating;
    TextView textViewDeviceName;
    TextView textViewDeviceMac;
    DfuServiceInitiator starter;
    ProgressBar progressBar;
    TextView textViewStatus;
    /**
     * Created while the activity is constructed on the main thread, so the scan stop timer posted
     * to it runs there too.
     */
    private final Handler handler = new Handler();
    /**
     * True from a successful startScan until stopScan runs. The 10 second timer checks it so that
     * it does not stop a scan that has already been stopped.
     */
    boolean isScanning = false;
    LayoutModeConfig layoutModeConfigFVOA;
    /**
     * The row tapped in startDFU, held until a mode panel reports back through layoutDidFinish. It
     * is not cleared afterwards.
     */
    AdapterDevicesListDFU.DevicesListDFUItem pendingDFUItem;

    /**
     * Blocks a second update from starting and switches updateUI between the device list and the
     * progress block. It is set as soon as a row is tapped, before any mode is chosen.
     */
    boolean isDFURunning = false;

    //endregion

    //region Activity

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dfu);

        // Both managers report version checks through a static delegate, so this screen takes them
        // over. onDestroy gives them back only if they still point here.
        FirmwareManager.delegate = this;
        FirmwareManager52.delegate = this;

        textViewTitle = (TextView) findViewById(R.id.textViewTitle);
        btnScan = (Button) findViewById(R.id.btnScan);
        listViewDevices = (ListView) findViewById(R.id.listViewDevices);

        //region Layout config
        layoutModeConfig = (LayoutModeConfig) findViewById(R.id.layoutModeConfig);
        layoutModeConfig.initSubviews();
        layoutModeConfig.delegate = this;

        // Both panels use this activity as their delegate. startDFU decides which one appears from
        // DalvirelApplication.isFVorOA.
        layoutModeConfigFVOA = (LayoutModeConfig) findViewById(R.id.layoutModeConfigFVOA);
        layoutModeConfigFVOA.initSubviews();
        layoutModeConfigFVOA.delegate = this;
        //endregion

        textViewVersion = (TextView) findViewById(R.id.textViewVersion);
        btnUpdateFirmware = (Button) findViewById(R.id.btnUpdateFirmware);

        layoutProgress = (LinearLayout) findViewById(R.id.layoutProgress);
        // Hidden until an update starts. After that, updateUI toggles it together with
        // isDFURunning.
        layoutProgress.setVisibility(View.INVISIBLE);

        textViewUpdating = (TextView) findViewById(R.id.textViewUpdating);
        textViewDeviceName = (TextView) findViewById(R.id.textViewDeviceName);
        textViewDeviceMac = (TextView) findViewById(R.id.textViewDeviceMac);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Tints the progress bar yellow for OA builds and blue for the others.
        progressBar.getProgressDrawable().setColorFilter(getResources().getColor(DalvirelApplication.shared.isOA() ? R.color.yellowOA : R.color.colorBlueFill, null), PorterDuff.Mode.SRC_IN);
        textViewStatus = (TextView) findViewById(R.id.textViewStatus);

        // Passes the row position, which startDFU resolves against the adapter's current list.
        listViewDevices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                startDFU(position);
            }
        });

        // The adapter must exist before startScan runs, because startScan clears it.
        initListView();
        startScan();
    }

    /**
     * Ignores taps while an update is in progress. Otherwise it hides the list, shows the progress
     * views and asks for a mode; the flash itself waits for layoutDidFinish, and layoutDidCancel
     * resets the flag. The item is read now because every scan batch replaces the list, so the
     * position could point elsewhere later.
     */
    private void startDFU(int position){
        if(isDFURunning)return;

        isDFURunning=true;
        updateUI();
        Log.e("DFU", "Starting DFU");

        pendingDFUItem = (AdapterDevicesListDFU.DevicesListDFUItem)listViewDevicesAdapter.getItem(position);

        if(DalvirelApplication.shared.isFVorOA()) layoutModeConfigFVOA.setVisibility(View.VISIBLE);
        else layoutModeConfig.setVisibility(View.VISIBLE);
    }
    @Override
    public void layoutDidFinish(final boolean firmwareIsFVOA, final int mode) {
        // Uses the row captured in startDFU, not whatever the list holds now.
        flashFirmware(mode, pendingDFUItem, firmwareIsFVOA);
    }
    @Override
    public void layoutDidCancel() {
        isDFURunning=false;
        updateUI();
    }
    /**
     * Uses FirmwareManager52 when firmwareFVOA is true and FirmwareManager otherwise, for both the
     * availability check and the file path. When a file is available it fills the device labels
     * and hands the zip to DfuService, and isDFURunning stays set until the progress listener ends
     * the update. When none is available it shows a dialog and resets the flag at once.
     */
    private void flashFirmware(int mode, final AdapterDevicesListDFU.DevicesListDFUItem item, boolean firmwareFVOA) {
        // see if update is available
        boolean shouldUpdate = firmwareFVOA ? FirmwareManager52.canUpdateFirmware(mode) : FirmwareManager.canUpdateFirmware(mode);
        if(shouldUpdate) {
            textViewDeviceName.setText(item.name);
            textViewDeviceMac.setText(item.address);
            // The bond is not kept, DFU is not forced, the service runs in the foreground and
            // packet receipt notifications are off. The experimental buttonless service for secure
            // DFU is enabled.
            starter = new DfuServiceInitiator(item.address)
                    .setDeviceName(item.name)
                    .setKeepBond(false)
                    .setForceDfu(false)
                    .setForeground(true)
                    .setPacketsReceiptNotificationsEnabled(false)
                    .setPacketsReceiptNotificationsValue(12)
                    .setUnsafeExperimentalButtonlessServiceInSecureDfuEnabled(true);
            // The same absolute path builds the file Uri and is also passed as the path argument.
            starter.setZip(Uri.fromFile(new File(firmwareFVOA ? FirmwareManager52.firmwareFileAbsolutePath(mode) : FirmwareManager.firmwareFileAbsolutePath(mode))), (firmwareFVOA ? FirmwareManager52.firmwareFileAbsolutePath(mode) : FirmwareManager.firmwareFileAbsolutePath(mode)));
            // Returns at once. Progress arrives through mDfuProgressListener, but only while it is
            // registered.
            starter.start(ActivityDFU.this, DfuService.class);
        }
        else {
            AlertDialog.Builder builder = new AlertDialog.Builder(ActivityDFU.this);
            builder.setTitle(Translator.stringForKey(TranslatorKeys.KeyUpdateUnavailable));
            builder.setMessage(Translator.stringForKey(TranslatorKeys.KeyUpdateUnavailableFile))
                    .setPositiveButton(Translator.stringForKey(TranslatorKeys.KeyOk), null).show();
            isDFURunning=false;
            updateUI();
        }
    }

    /**
     * Looks for DfuService by class name among the running services. onResume uses it to tell
     * whether an update outlived the pause.
     */
    private boolean isDfuServiceRunning() {
        final ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (final ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE))
            if (DfuService.class.getName().equals(service.service.getClassName()))
                return true;
        return false;
    }
    private boolean checkPermissions() {
        return true;
    }
    /**
     * Creates the adapter on the first call only and empties it on every call. The application
     * context is used only to get the layout inflater.
     */
    private void initListView() {
        if (listViewDevicesAdapter == null) {
            listViewDevicesAdapter = new AdapterDevicesListDFU(getApplicationContext());
            listViewDevices.setAdapter(listViewDevicesAdapter);
        }

        listViewDevicesAdapter.clear();
    }
    /**
     * A lastDownloadedFirmwareVersion of 0 or less shows the translated "unknown" text instead of
     * a number. While isDFURunning is true, the list and both buttons are hidden and the progress
     * block is shown; otherwise the reverse.
     */
    void updateUI() {
        String s = Translator.stringForKey(TranslatorKeys.KeyLatestFirmware) + ": " + (FirmwareManager52.lastDownloadedFirmwareVersion > 0 ? FirmwareManager52.lastDownloadedFirmwareVersion : Translator.stringForKey(TranslatorKeys.KeyUnknown));
        textViewVersion.setText(s);
        listViewDevices.setVisibility(isDFURunning ? View.INVISIBLE : View.VISIBLE);
        btnScan.setVisibility(isDFURunning ? View.INVISIBLE : View.VISIBLE);
        btnUpdateFirmware.setVisibility(isDFURunning ? View.INVISIBLE : View.VISIBLE);
        layoutProgress.setVisibility(isDFURunning ? View.VISIBLE : View.INVISIBLE);
    }
    public void onInfoButton(View view){
        String message = Translator.stringForKey(TranslatorKeys.KeyHowToUpdateStrobe);
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(Translator.stringForKey(TranslatorKeys.KeyInfo));
        builder.setMessage(message);
        Drawable icon = null;
        // While iconID keeps its initial 0, the icon stays null and the dialog shows none.
        if(iconID > 0) icon = getResources().getDrawable(iconID, null);
        builder.setIcon(icon);
        builder.setNegativeButton(Translator.stringForKey(TranslatorKeys.KeyOk), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    //endregion
    //region Actions

    private ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            // Each batch arrives about once a second because of the report delay set in startScan.
            // It replaces the whole list, so a device missing from a batch drops out.
            ArrayList<ScanResult> scanResults = new ArrayList<>(results);
            listViewDevicesAdapter.updateDataSource(scanResults);
        }

        @Override
        public void onScanFailed(int errorCode) {
        }
    };

    public void onBackButton(View view){
        finish();
    }
    public void onScanButton(View view) {
        // Only empties the list. If a scan is still running, its next batch fills the list again.
        listViewDevicesAdapter.clear();
        listViewDevicesAdapter.notifyDataSetChanged();
    }
    public void onUpdateFirmwareButton(View view) {
        // Each manager checks on its own. updateUI runs again when firmwareVersionDidUpdate is
        // called.
        FirmwareManager.getLatestFirmwareVersionFromServer(getApplicationContext());
        FirmwareManager52.getLatestFirmwareVersionFromServer(getApplicationContext());
    }


    /**
     * Start scanning for Bluetooth devices.
     */
    private void startScan() {
        // Resets the bar left over from an earlier update.
        progressBar.setProgress(0);
        listViewDevicesAdapter.clear();
        final BluetoothLeScannerCompat scanner = BluetoothLeScannerCompat.getScanner();
        // With a 1000 ms report delay, results arrive as batches through onBatchScanResults, the
        // only callback that updates the list. Hardware batching is turned off.
        final ScanSettings settings = new ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                .setReportDelay(1000)
                .setUseHardwareBatchingIfSupported(false)
                .build();
        final List<ScanFilter> filters = new ArrayList<>();

        // A single filter with no service UUID, so it does not narrow results by service. Name
        // matching happens in the adapter instead.
        filters.add(new ScanFilter.Builder().setServiceUuid(null).build());

        // A failed start is only printed. isScanning stays false and no stop timer is posted.
        try {
            scanner.startScan(filters, settings, scanCallback);
            isScanning = true;
            // Stop scanning after 10 seconds to save battery
            handler.postDelayed(new Runnable() {
                @Override public void run() {
                    if (isScanning)
                        stopScan();
                }
            }, 10000);
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Does nothing unless a scan is running, so the timer can call it without checking first.
     */
    private void stopScan() {
        if (isScanning) {
            final BluetoothLeScannerCompat scanner = BluetoothLeScannerCompat.getScanner();
            scanner.stopScan(scanCallback);
            isScanning = false;
        }
    }

    //endregion

    //region life

    @Override
    protected void onResume() {
        super.onResume();
        // Pairs with the unregister call in onPause. Progress events that arrive while paused
        // reach no listener.
        DfuServiceListenerHelper.registerProgressListener(this, mDfuProgressListener);
        // Re-syncs the views on return, since DFU callbacks are not received while paused. An
        // update that ended meanwhile left isDFURunning set, unless a mode panel is still open.
        if (isDFURunning && !isDfuServiceRunning() && layoutModeConfig.getVisibility() != View.VISIBLE && layoutModeConfigFVOA.getVisibility() != View.VISIBLE) {
            isDFURunning = false;
        }
        // Also refreshes the version text in case a check finished while the screen was paused.
        updateUI();
    }
    @Override
    protected void onPause() {
        super.onPause();
        DfuServiceListenerHelper.unregisterProgressListener(this, mDfuProgressListener);
    }
    @Override
    protected void onDestroy() {
        // A closed screen hands the firmware callbacks back, unless a newer one has taken them.
        if (FirmwareManager.delegate == this) FirmwareManager.delegate = null;
        if (FirmwareManager52.delegate == this) FirmwareManager52.delegate = null;
        super.onDestroy();
    }

    //endregion

    //region FM

    @Override
    public void firmwareVersionDidUpdate() {
        // Moves to the main thread, because view changes must happen there whatever thread the
        // managers call back from.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateUI();
            }
        });
    }

    //endregion

    //region FWUDelegate

    private final DfuProgressListener mDfuProgressListener = new DfuProgressListenerAdapter() {
        @Override
        public void onDeviceConnecting(final String deviceAddress) {
            Log.e("DFU", "onDeviceConnecting " + deviceAddress);
            // Each phase callback only rewrites the status line, adding an ellipsis to the
            // translated phase name.
            textViewStatus.setText(String.format(Locale.ENGLISH, "%s...", Translator.stringForKey(TranslatorKeys.KeyConnectingToStrobe)));
        }

        @Override
        public void onDfuProcessStarting(final String deviceAddress) {
            Log.e("DFU", "onDfuProcessStarting " + deviceAddress);
            textViewStatus.setText(String.format(Locale.ENGLISH, "%s...", Translator.stringForKey(TranslatorKeys.KeyStartingDFU)));
        }

        @Override
        public void onEnablingDfuMode(final String deviceAddress) {
            Log.e("DFU", "onEnablingDfuMode " + deviceAddress);
            textViewStatus.setText(String.format(Locale.ENGLISH, "%s...", Translator.stringForKey(TranslatorKeys.KeyEnablingDFU)));
        }

        @Override
        public void onFirmwareValidating(final String deviceAddress) {
            Log.e("DFU", "onFirmwareValidating " + deviceAddress);
            textViewStatus.setText(String.format(Locale.ENGLISH, "%s...", Translator.stringForKey(TranslatorKeys.KeyValidating)));
        }

        @Override
        public void onDeviceDisconnecting(final String deviceAddress) {
            Log.e("DFU", "onDeviceDisconnecting " + deviceAddress);
            textViewStatus.setText(String.format(Locale.ENGLISH, "%s...", Translator.stringForKey(TranslatorKeys.KeyDisconnecting)));
        }

        @Override
        public void onDfuCompleted(final String deviceAddress) {
            Log.e("DFU", "onDfuCompleted " + deviceAddress);
            textViewStatus.setText(String.format(Locale.ENGLISH, "%s!", Translator.stringForKey(TranslatorKeys.KeyCompleted)));

            // Clearing the flag brings the device list and buttons back and hides the progress
            // block.
            isDFURunning = false;
            updateUI();

            // Cancel the DFU notification shortly after, in case it was left behind
            new Handler().postDelayed(new Runnable() {
                @Override public void run() {
                    NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    manager.cancel(DfuBaseService.NOTIFICATION_ID);
                }
            }, 200);

        }

        @Override
        public void onDfuAborted(final String deviceAddress) {
            Log.e("DFU", "onDfuAborted " + deviceAddress);
            textViewStatus.setText(String.format(Locale.ENGLISH, "%s!", Translator.stringForKey(TranslatorKeys.KeyAborted)));

            isDFURunning = false;
            updateUI();

            // Cancel the DFU notification shortly after, in case it was left behind
            new Handler().postDelayed(new Runnable() {
                @Override public void run() {
                    NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    manager.cancel(DfuBaseService.NOTIFICATION_ID);
                }
            }, 200);
        }

        @Override
        public void onProgressChanged(final String deviceAddress, final int percent, final float speed, final float avgSpeed, final int currentPart, final int partsTotal) {
            Log.e("DFU", "onProgressChanged " + percent + "%");
            // For example, percent 42 shows as the translated word for updating followed by ":
            // 42%", and the bar moves to 42.
            textViewStatus.setText(String.format(Locale.ENGLISH, "%s: %d%%", Translator.stringForKey(TranslatorKeys.KeyUpdating), percent));
            progressBar.setProgress(percent);
        }

        @Override
        public void onError(final String deviceAddress, final int error, final int errorType, final String message) {
            Log.e("DFU", "onError " + deviceAddress + " " + message);
            // Unlike completion and abort, this sets no status text. The message only goes to the
            // log.
            isDFURunning = false;
            updateUI();
            // Cancel the DFU notification shortly after, in case it was left behind
            new Handler().postDelayed(new Runnable() {
                @Override public void run() {
                    NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    manager.cancel(DfuBaseService.NOTIFICATION_ID);
                }
            }, 200);
        }
    };

    //endregion

    //region translate en

    @Override
    public void translateUI(){
        super.translateUI();
        // Blanks the title, device labels, status and version. The version is filled by updateUI
        // and the device labels by flashFirmware.
        textViewTitle.setText("");
        btnScan.setText(Translator.stringForKey(TranslatorKeys.KeyClear).toUpperCase());
        textViewUpdating.setText(String.format(Locale.ENGLISH, "%s:", Translator.stringForKey(TranslatorKeys.KeyUpdating).toUpperCase()));
        textViewDeviceName.setText("");
        textViewDeviceMac.setText("");
        textViewStatus.setText("");
        textViewVersion.setText("");
        btnUpdateFirmware.setText(Translator.stringForKey(TranslatorKeys.KeyCheckForUpdates));
    }

    //endregion
    //region AdapterDevicesListDFU

    public class AdapterDevicesListDFU extends BaseAdapter {
        AdapterDevicesListDFUDelegate delegate;
        DalvirelStrobe selectedStrobe;
        /**
         * One row per matching scan result: the advertised name, the MAC address, the signal
         * strength in dBm and the device itself.
         */
        public class DevicesListDFUItem {
            public String name;
            String address;
            int rssi;
            public BluetoothDevice device;
        }
        private LayoutInflater inflater;
        /**
         * Replaced wholesale by updateDataSource on each scan batch.
         */
        private ArrayList<DevicesListDFUItem> dataSource = new ArrayList<>();
        AdapterDevicesListDFU(Context context) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        /**
         * Clears first, so the list always reflects only the latest batch. A null batch leaves it
         * empty.
         */
        void updateDataSource(ArrayList<ScanResult> scanResults){
            if(dataSource==null){
                dataSource = new ArrayList<>();
            }
            else {
                dataSource.clear();
            }

            if(scanResults != null) {
                for (final ScanResult result : scanResults) {
                    String name = "";
                    // Results with no scan record keep an empty name and so never match.
                    if(result.getScanRecord()!=null)name = result.getScanRecord().getDeviceName();

                    // keep only devices advertising in DFU mode, matched by name
                    if((name != null && name.toLowerCase().contains("dfutarg"))){
                        DevicesListDFUItem item = new DevicesListDFUItem();
                        item.rssi = result.getRssi();
                        item.name = result.getScanRecord()!=null?result.getScanRecord().getDeviceName():"";
                        // The address falls back to an empty string when the result has no device.
                        item.address = result.getDevice()!=null?result.getDevice().getAddress():"";
                        item.device = result.getDevice();
                        dataSource.add(item);
                    }
                }
            }
            notifyDataSetChanged();
        }
        public void clear(){
            dataSource.clear();
            notifyDataSetChanged();
        }
        @Override
        public View getView(int position, View view, ViewGroup parent) {
            final DevicesListDFUItem item = dataSource.get(position);
            if(view == null) {
                // Rows are recycled, so every field below is set again on each call.
                view = inflater.inflate(R.layout.cell_device_dfu, parent, false);
            }
            TextView tv = view.findViewById(R.id.name);
            if (tv != null) tv.setText(item.name);
            tv = view.findViewById(R.id.address);
            if (tv != null) tv.setText(item.address);
            ImageView iv = view.findViewById(R.id.rssi);
            if (iv != null) {
                // A value of -1000 marks an unknown signal and hides the icon. Otherwise the level
                // maps -127 dBm to 0 and -20 dBm to 100. For example, -60 dBm gives
                // (-60+127)×100/147 = 45.6, truncated to 45.
                if (item.rssi != -1000) {
                    iv.setImageLevel((int) ((item.rssi + 127.0F) * 100.0F / (127 + 20)));
                    iv.setVisibility(View.VISIBLE);
                }
                else{
                    iv.setVisibility(View.GONE);
                }
            }
            return view;
        }
        @Override
        public int getCount() {
            return dataSource!=null?dataSource.size():0;
        }
        @Override
        public Object getItem(int i) {
            return dataSource!=null?dataSource.get(i):null;
        }
        @Override
        public long getItemId(int i) {
            // The position doubles as the id, so ids shift whenever a new batch reorders the list.
            return i;
        }
    }
    interface AdapterDevicesListDFUDelegate {
    }

    //endregion
}
