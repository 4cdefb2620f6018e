/*
 * Base activity for the main screen: it lists the strobes held by the shared Bluetooth manager,
 * lets the user pick rows and connect to them, and slides a drawer menu in beside the list.
 * onCreate builds the views, registers this activity as a manager delegate and asks for
 * permissions; onResume checks location services and, once permissions are granted, starts BLE
 * discovery. Manager callbacks arrive through the delegate methods and are moved onto the UI
 * thread before the list is redrawn. selectedRows holds adapter positions, and keysPending holds
 * the keys of strobes still to connect, which strobeDidReadSettings works through one at a time.
 */
package com.dalvirel.senstrobe.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.microsoft.appcenter.AppCenter;
import com.microsoft.appcenter.analytics.Analytics;
import com.microsoft.appcenter.crashes.Crashes;
import com.dalvirel.senstrobe.R;
import com.dalvirel.senstrobe.DalvirelApplication;
import com.dalvirel.senstrobe.datastructures.DalvirelStrobe;
import com.dalvirel.senstrobe.datastructures.DalvirelStrobeDelegate;
import com.dalvirel.senstrobe.datastructures.DalvirelStrobeUIDelegate;
import com.dalvirel.senstrobe.managers.DalvirelBluetoothManagerDelegate;
import com.dalvirel.senstrobe.translator.Translator;
import com.dalvirel.senstrobe.translator.TranslatorKeys;

import java.util.ArrayList;

public class ActivityMainBase extends ActivityTranslatedBase
        implements DalvirelBluetoothManagerDelegate, DalvirelStrobeDelegate, DalvirelStrobeUIDelegate, AdapterDevicesListDelegate {

    /**
     * Request codes are passed to requestPermissions, but onRequestPermissionsResult does nothing
     * with them.
     */
    private static final int LOCATION_PERMISSION_REQUEST_CODE = 100;
    private static final int BLUETOOTH_PERMISSION_REQUEST_CODE = 200;
    /**
     * Log tag used by the location-service check.
     */
    static String TAG = "MAIN";

    // UI Components Objects
    protected RelativeLayout layoutActivityMain;
    protected RelativeLayout layoutDevicesList;
    protected RelativeLayout layoutDrawerContainer;
    /**
     * Public so that code outside the class can drive the connecting overlay's timers and labels.
     */
    public LayoutOverlayConnecting layoutOverlayConnecting;
    protected ListView devicesListView;
    protected ImageButton btnDrawerMenu;
    protected ImageButton btnRefresh;
    protected Button btnConnect;
    protected TextView lblBuildVersion;

    // Drawer Menu
    protected boolean isDrawerShown = false;
    protected TextView textViewMenu1;
    protected TextView textViewMenu2;
    protected TextView textViewMenu3;
    protected TextView textViewMenu4;
    protected TextView textViewMenu5;
    protected TextView textViewMenu6;

    // List adapters
    protected AdapterDevicesList listViewAdapter;

    // Misc
    protected TextView textViewDisclaimer;


    /**
     * The analytics and crash SDK is started before setContentView. reloadListView is called only
     * after initDevicesListLayout has found devicesListView, because the adapter is attached to
     * that view.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppCenter.start(getApplication(), getString(R.string.app_center_secret),
                Analytics.class, Crashes.class
        );
        setContentView(R.layout.activity_main);

        // Configure UI Variables
        layoutActivityMain = (RelativeLayout) findViewById(R.id.activity_main);
        // initSubviews has to run before onConnectButton calls reset, updateLabels or the
        // overlay's timers.
        layoutOverlayConnecting = (LayoutOverlayConnecting) findViewById(R.id.layoutOverlayConnecting);
        layoutOverlayConnecting.initSubviews();

        initDevicesListLayout();
        initDrawerLayout();

        // Init Bluetooth Manager
        DalvirelApplication.bluetoothManager.addDelegate(this);
        reloadListView();
        setLogo(DalvirelApplication.resourceIdLogoHorz);

        // Snippet for checking location services and prompt permission requests.
        // using newer check/requests for SDK level >= 31
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // From Android 12 on, only a missing BLUETOOTH_SCAN triggers the request, but the
            // request also asks for the location permissions that onResume checks.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
                requestBluetoothPermission();
            }
        }

        // using older request location permissions for SDK < 31 for pre Android 12 devices.
        else {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                requestLocationPermission();
            }
        }

    }

    /**
     * The logo view may be missing from some layouts; in that case the call does nothing.
     */
    protected void setLogo(int _resourceId) {
        ImageView logo = findViewById(R.id.imgLogo);
        if (logo != null) {
            logo.setImageDrawable(ResourcesCompat.getDrawable(getResources(), _resourceId, null));
        }
    }

    protected void showConnectingOverlay() {
        layoutOverlayConnecting.setVisibility(View.VISIBLE);
    }

    protected void hideConnectingOverlay() {
        layoutOverlayConnecting.setVisibility(View.GONE);
    }

    /**
     * Wires the devices list, its row selection, the menu, refresh and connect buttons. It returns
     * early without setting any of these fields if the layout has no layoutDevicesList.
     */
    protected void initDevicesListLayout() {
        layoutDevicesList = (RelativeLayout) findViewById(R.id.layoutDevicesList);

        if (layoutDevicesList != null) {

            layoutDevicesList.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                           int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // Drawer offsets are worked out from view widths, so when the list's bounds
                    // change (for example on rotation) the drawer is snapped shut. Posting the
                    // call to the main looper runs it after the current layout pass, when the new
                    // widths are in place.
                    if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
                        new Handler(getApplicationContext().getMainLooper()).post(
                            new Runnable() {
                                @Override
                                public void run() {
                                    hideDrawer(false);
                                }
                            }
                        );
                    }
                }
            });

            devicesListView = (ListView) layoutDevicesList.findViewById(R.id.devicesListView);

            devicesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Boxing the position as Integer makes remove(Object) remove the value, not
                    // the element at that index. For example, with selectedRows [4, 1], tapping
                    // row 1 leaves [4], not [1].
                    Integer row = position;

                    // In this mode a tap replaces the selection, so at most one row is selected
                    // and the shared connect button stays hidden. Connecting goes through each
                    // row's own button instead.
                    if (DalvirelApplication.shared.isFVorOA()) {
                        //Clear the array which means deselect all the selected rows.
                        selectedRows.clear();
                        selectedRows.add(row);
                    } else {
                        if(selectedRows.contains(row)) { //Remove
                            selectedRows.remove(row);
                            // The shared connect button is visible only while at least one row is
                            // selected.
                            if(selectedRows.size() == 0) {
                                btnConnect.setVisibility(View.GONE);
                            }
                        } else { //Add
                            selectedRows.add(row);
                            btnConnect.setVisibility(View.VISIBLE);
                        }
                    }

                    // Redraws the rows so getView recolours the selected ones.
                    listViewAdapter.notifyDataSetChanged();

                    Log.e("ROWS", selectedRows.toString());
                }
            });

            btnDrawerMenu = (ImageButton) layoutDevicesList.findViewById(R.id.btnMenu);
            btnDrawerMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickDrawerMenu(v);
                }
            });

            btnRefresh = (ImageButton) findViewById(R.id.btnRefresh);
            btnConnect = (Button) findViewById(R.id.btnConnect);

            // In this mode each row has its own connect button, so the shared one is never shown.
            if (DalvirelApplication.shared.isFVorOA()) {
                btnConnect.setVisibility(View.GONE);
            }

            textViewDisclaimer = (TextView) findViewById(R.id.textViewDisclaimer);

        }
    }

    /**
     * The drawer is inflated from the application context and added on top of the main layout.
     * Each menu item routes to onDrawerButton, which reads the tapped view's tag.
     */
    protected void initDrawerLayout() {
        layoutDrawerContainer = (RelativeLayout) View.inflate(getApplicationContext(), R.layout.layout_drawer_container, null);
        layoutActivityMain.addView(layoutDrawerContainer);

        textViewMenu1 = (TextView) layoutDrawerContainer.findViewById(R.id.btn1);
        textViewMenu1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDrawerButton(v);
            }
        });
        textViewMenu2 = (TextView) layoutDrawerContainer.findViewById(R.id.btn2);
        textViewMenu2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDrawerButton(v);
            }
        });
        textViewMenu3 = (TextView) layoutDrawerContainer.findViewById(R.id.btn3);
        textViewMenu3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDrawerButton(v);
            }
        });
        textViewMenu4 = (TextView) layoutDrawerContainer.findViewById(R.id.btn4);
        textViewMenu4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDrawerButton(v);
            }
        });
        textViewMenu5 = (TextView) layoutDrawerContainer.findViewById(R.id.btn5);
        textViewMenu5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDrawerButton(v);
            }
        });
        textViewMenu6 = (TextView) layoutDrawerContainer.findViewById(R.id.btn6);

        // The sixth item is hidden in this mode and gets no click listener.
        if (!DalvirelApplication.shared.isFVorOA()) {
            textViewMenu6.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onDrawerButton(v);
                }
            });
        } else {
            textViewMenu6.setVisibility(View.GONE);
        }

        lblBuildVersion = (TextView) layoutDrawerContainer.findViewById(R.id.lblVersion);
    }


    /**
     * The drawer slides in to cover 75% of the list's width, and the list moves right by the same
     * amount. Example: list width 1000 and drawer width 1200 give offsetX 750, so the drawer moves
     * to -450 (its right 750 px show) and the list moves to 750.
     */
    protected void showDrawer(boolean animated) {
        if (layoutDrawerContainer != null && layoutDevicesList != null) {
            isDrawerShown = true;

            // The multiply comes before the divide so that integer math keeps precision. For
            // example, a width of 1001 gives 75075/100 = 750.
            int offsetX = layoutDevicesList.getWidth()*75/100;

            if (animated) {
                layoutDrawerContainer.animate().translationX(-layoutDrawerContainer.getWidth() + offsetX).setDuration(250);
                layoutDevicesList.animate().translationX(offsetX).setDuration(250);

            } else {
                layoutDrawerContainer.setTranslationX(-layoutDrawerContainer.getWidth() + offsetX);
                layoutDevicesList.setTranslationX(offsetX);
            }
        }
    }

    /**
     * Moves the drawer left by its full width so it is fully off screen, and puts the list back at
     * zero offset. isDrawerShown is set even when the views are not yet laid out.
     */
    protected void hideDrawer(boolean animated) {
        if (layoutDrawerContainer != null && layoutDevicesList != null) {
            isDrawerShown = false;

            if (animated) {
                layoutDrawerContainer.animate().translationX(-layoutDrawerContainer.getWidth()).setDuration(250);
                layoutDevicesList.animate().translationX(0).setDuration(250);
            } else {
                layoutDrawerContainer.setTranslationX(-layoutDrawerContainer.getWidth());
                layoutDevicesList.setTranslationX(0);
            }
        }
    }

    /**
     * Adapter positions picked by the user. onConnectButton uses them as indexes into the
     * manager's discoveredKeys, so they are only meaningful while that list keeps its order.
     */
    public ArrayList<Integer> selectedRows = new ArrayList<>();
    /**
     * Keys still waiting to connect. The head of the list is the one currently connecting, and
     * strobeDidReadSettings removes it when that strobe is ready.
     */
    public ArrayList<String> keysPending = new ArrayList<>();

    /**
     * Creates the adapter on the first call and attaches it to devicesListView, then asks it to
     * redraw on every call. The adapter has no copy of the data; it reads the manager's lists on
     * each redraw.
     */
    protected void reloadListView() {
        if (listViewAdapter == null) {
            listViewAdapter = new AdapterDevicesList(getApplicationContext());
            devicesListView.setAdapter(listViewAdapter);
            listViewAdapter.delegate = this;
        }

        listViewAdapter.updateDataSource();
    }

    @Override
    public void connectDeviceWithKey(String key) {
        Log.e("MAIN VIEW", "connectDeviceWithKey: "+key);
        // This activity is passed as both the strobe delegate and the UI delegate, so the
        // connection progress comes back through the strobe callbacks below.
        DalvirelApplication.bluetoothManager.connectDeviceWithKey(key, this, this);
    }


    public void onClickDrawerMenu(View v) {
        if (isDrawerShown) {
            hideDrawer(true);
        } else {
            showDrawer(true);
        }
    }

    /**
     * The drawer item's tag must be a String of digits. Otherwise the cast or parseInt throws.
     */
    protected void onDrawerButton(View v) {
        hideDrawer(true);
        String tag = (String) v.getTag();

        showIntentForTag(Integer.parseInt(tag));
    }

    /**
     * Only tags 3, 4 and 5 open a screen here. Any other tag leaves intent null and starts
     * nothing.
     */
    protected void showIntentForTag(int tag) {
        Intent intent = null;

        switch (tag) {
            case 3:
                intent = new Intent(getApplicationContext(), ActivityDFU.class);
                break;
            case 4:
                intent = new Intent(getApplicationContext(), ActivityUserGuide.class);
                break;
            case 5:
                intent = new Intent(getApplicationContext(), ActivityLanguages.class);
                break;
        }

        if (intent != null) {
            startActivity(intent);
        }
    }


    public void onClearButton(View v) {
        //Clear the selected Rows on Clear Button press.
        selectedRows.clear();

        // The selection is cleared first because its positions would point into the discovered
        // list that is being emptied here.
        DalvirelApplication.bluetoothManager.clearDiscoveredStrobes();
        reloadListView();
    }

    /**
     * Builds keysPending from the selected rows, then starts the first connection only. For
     * example, selecting rows [2, 0] queues the keys at discovered indexes 2 and 0. The overlay
     * shows 1 of 2 while the first key connects, and the second key follows when
     * strobeDidReadSettings fires for the first.
     */
    public void onConnectButton(View v) {
        btnConnect.setVisibility(View.GONE);

        keysPending.clear();
        layoutOverlayConnecting.reset();

        for(int i=0; i<selectedRows.size(); ++i) {
            keysPending.add(DalvirelApplication.bluetoothManager.discoveredKeys.get(selectedRows.get(i)));
        }

        // An empty selection shows a toast and starts no timers.
        if (keysPending.size() > 0) {
            layoutOverlayConnecting.totalToConnect = keysPending.size();
            layoutOverlayConnecting.currentIndexConnect=1;
            layoutOverlayConnecting.updateLabels();
            connectDeviceWithKey(keysPending.get(0));
            showConnectingOverlay();
            layoutOverlayConnecting.startSingleConnectTimer();      //start individual strobe connection timer
            layoutOverlayConnecting.startTotalConnectTimer();       //start total strobe connection timer for N strobes
        } else {
            Toast.makeText(getApplicationContext(), "Please select Strobes to connect with.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The list adapter has no data of its own. Count and rows come straight from the shared
     * Bluetooth manager, so a redraw always shows the manager's current state.
     */
    public class AdapterDevicesList extends BaseAdapter {
        private LayoutInflater inflater = null;
        public AdapterDevicesListDelegate delegate;

        AdapterDevicesList(Context context) {
            super();

            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        void updateDataSource() {
            notifyDataSetChanged();
        }

        /**
         * Reuses the recycled row view when there is one. Every field is set on each call so that
         * no data from a previous row is left over.
         */
        @NonNull
        @Override
        public View getView(int position, View v, ViewGroup parent) {

            DalvirelStrobe strobe = DalvirelApplication.bluetoothManager.strobeForIndex(position);

            if (v == null) {
                v = inflater.inflate(R.layout.cell_device, parent, false);
            }

            ImageView imgStrobe = v.findViewById(R.id.imgStrobe);
            // A zero or negative icon resource id clears the image instead of loading it.
            imgStrobe.setImageDrawable(DalvirelApplication.resourceIdStrobeIcon > 0 ? ResourcesCompat.getDrawable(v.getResources(), DalvirelApplication.resourceIdStrobeIcon, null) : null);
            TextView lbl = v.findViewById(R.id.lblStrobeName);

            if (lbl != null) {
                // The name stored in the strobe's settings is preferred; the strobe's own name is
                // used when that is empty.
                lbl.setText(strobe != null ? (strobe.settings.state.deviceName.isEmpty() ? strobe.name : strobe.settings.state.deviceName) : "");
            }

            View bg = v.findViewById(R.id.layoutBG);
            // Selected rows are drawn in blue and all others in black, which gives the only visual
            // cue for a multi-row selection.
            bg.setBackgroundColor(selectedRows.contains(position) ? getResources().getColor(R.color.dalvirelBlue, null) : getResources().getColor(R.color.black, null));
            Button btnConnect = v.findViewById(R.id.btnConnect);
            btnConnect.setText(Translator.stringForKey(TranslatorKeys.KeyConnect));
            // The strobe key is stored as the button's tag, so the click handler reads the key
            // back from the view and does not depend on a row position that may change.
            btnConnect.setTag(strobe.key);

            if(!DalvirelApplication.shared.isFVorOA()){
                btnConnect.setVisibility(View.GONE);
            }

            btnConnect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String keyTag = (String) ((Button) v).getTag();
                    Log.e("LIST VIEW", "Clicked Connect for: "+keyTag);
                    if (delegate != null) {
                        delegate.connectDeviceWithKey(keyTag);
                    }
                }
            });

            ProgressBar progressBar = v.findViewById(R.id.progressBar);
            progressBar.getProgressDrawable().setColorFilter(v.getResources().getColor(DalvirelApplication.shared.isOA() ? R.color.yellowOA : R.color.colorBlueFill, null), PorterDuff.Mode.SRC_IN );
            // The bar shows only while the strobe's times count is positive.
            progressBar.setVisibility(strobe.times <= 0 ? View.GONE : View.VISIBLE );
            // 100 is divided by the reconnect timeout before multiplying, in integer math. For
            // example, a timeout of 10 and times of 3 give 100/10*3 = 30.
            progressBar.setProgress(100/DalvirelStrobe.reconnectTimeout * (strobe.times));

            return v;
        }

        /**
         * The count and getView both follow discoveredStrobes, and strobeForIndex reads the same
         * list.
         */
        @Override
        public int getCount() {
            return DalvirelApplication.bluetoothManager.discoveredStrobes.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            return DalvirelApplication.bluetoothManager.strobeForIndex(position);
        }

        private class DevicesListItem {
            DalvirelStrobe strobe;
        }
    }


    @Override
    public void bluetoothManagerDidStartStrobeDiscovery() {

    }

    @Override
    public void bluetoothManagerDidStopStrobeDiscovery() {

    }

    /**
     * The discovery and reconnect callbacks below post their work with runOnUiThread, because the
     * adapter and the views may only be touched on the main thread.
     */
    @Override
    public void bluetoothManagerDidDiscoverStrobe(DalvirelStrobe strobe) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                reloadListView();
            }
        });
    }

    @Override
    public void bluetoothManagerDidCleanupStrobes() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                reloadListView();
            }
        });
    }

    /**
     * Reconnects by key on the UI thread, using the same path as a user-started connection.
     */
    @Override
    public void bluetoothManagerShouldReconnectStrobe(DalvirelStrobe strobe) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                connectDeviceWithKey(strobe.key);
            }
        });
    }


    @Override
    public void strobeDidConnect(DalvirelStrobe strobe) {

    }

    /**
     * The strobe is removed from the manager's connected list before the list is redrawn and the
     * user is told of the disconnect.
     */
    @Override
    public void strobeDidDisconnect(DalvirelStrobe strobe) {
        Log.e("MAIN VIEW", "strobeDidDisconnect BASE: " + strobe.key);
        DalvirelApplication.bluetoothManager.removeConnectedStrobe(strobe);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                reloadListView();
                Toast.makeText(getApplicationContext(), Translator.stringForKey(TranslatorKeys.KeyStrobeWasDisconnected), Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void strobeDidFailToConnect(DalvirelStrobe strobe) {
        Log.e("MAIN VIEW", "strobeDidFailToConnect BASE: " + strobe.key);
    }

    @Override
    public void strobeDidFailToReconnect(DalvirelStrobe strobe) {

    }

    @Override
    public void strobeDidReadGATT(DalvirelStrobe strobe) {

    }

    /**
     * Reading the settings is the point at which a strobe counts as connected. Its key leaves
     * keysPending and the strobe joins the manager's connected list. Outside single-select mode,
     * the next queued key is then connected, which keeps the chain started by onConnectButton
     * going until the queue is empty.
     */
    @Override
    public void strobeDidReadSettings(DalvirelStrobe strobe) {
        Log.e("MAIN VIEW", "strobeDidConnect BASE: " + strobe.key);
        keysPending.remove(strobe.key);
        DalvirelApplication.bluetoothManager.addConnectedStrobe(strobe);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!DalvirelApplication.shared.isFVorOA() && keysPending.size() > 0) {
                    connectDeviceWithKey(keysPending.get(0));
                }
            }
        });
    }

    @Override
    public void strobeDidReadModeNames(DalvirelStrobe strobe) {

    }

    @Override
    public void strobeDidUpdateSettings() {

    }

    /**
     * Reconnect progress changes the strobe's times count, so the list is redrawn to update each
     * row's progress bar.
     */
    @Override
    public void strobeDidFinishReconnectTimeout(DalvirelStrobe strobe) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                reloadListView();
            }
        });
    }

    @Override
    public void strobeDidUpdateReconnectTimeout(int timeout, String strobeKey) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                reloadListView();
            }
        });
    }

    @Override
    public void strobeDidResetReconnect(String strobeKey) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                reloadListView();
            }
        });
    }


    @Override
    protected void onDestroy() {
        // Added in onCreate, so a recreated screen does not leave the old one registered.
        DalvirelApplication.bluetoothManager.removeDelegate(this);
        super.onDestroy();
    }

    /**
     * Runs on every return to the screen, including after a permission dialog closes. Discovery
     * starts only when the needed permissions are granted, and the list is redrawn in either case.
     */
    @Override
    protected void onResume() {
        super.onResume();
        checkIfLocationServiceIsEnabled();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // On Android 12 and later both fine location and BLUETOOTH_SCAN must be granted.
            // Before that, fine location alone is enough.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED) {
                // Callbacks are set up before discovery starts.
                DalvirelApplication.bluetoothManager.initBLECallbacks(this);
                DalvirelApplication.bluetoothManager.startBLEDiscovery(this);
            }
        }
        else {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                DalvirelApplication.bluetoothManager.initBLECallbacks(this);
                DalvirelApplication.bluetoothManager.startBLEDiscovery(this);
            }
        }

        reloadListView();
    }

    /**
     * Sets the version label and the menu text in the current language. The labels for menu items
     * 1, 2 and the disclaimer depend on the mode. Example: if the short version text were "V",
     * with versionName 2.1 and versionCode 15 the label would read "V. 2.1.15".
     */
    @Override
    public void translateUI() {
        super.translateUI();

        if (lblBuildVersion != null) {
            PackageManager packageManager = this.getPackageManager();
            PackageInfo packageInfo;
            try {
                packageInfo = packageManager.getPackageInfo(this.getPackageName(), 0);
                String versionLabel = Translator.stringForKey(TranslatorKeys.KeyVersionShort) +
                        ". " + packageInfo.versionName +
                        "." + packageInfo.versionCode;
                lblBuildVersion.setText(versionLabel);
            } catch (
            PackageManager.NameNotFoundException e) {
            }
        }

        if (btnConnect != null) {
            btnConnect.setText(Translator.stringForKey(TranslatorKeys.KeyConnect));
        }

        if (DalvirelApplication.shared.isFVorOA()) {
            if (textViewMenu1 != null) {
                textViewMenu1.setText(Translator.stringForKey(TranslatorKeys.KeyTitleActivityGuide));
            }

            if (textViewMenu2 != null) {
                textViewMenu2.setText(Translator.stringForKey(TranslatorKeys.KeyTitleInstructorVideos));
            }

            if (textViewMenu3 != null) {
                textViewMenu3.setText(Translator.stringForKey(TranslatorKeys.KeyTitleFirmwareUpdate));
            }

            if (textViewMenu4 != null) {
                textViewMenu4.setText(Translator.stringForKey(TranslatorKeys.KeyTitleUserGuide));
            }

            if (textViewMenu5 != null) {
                textViewMenu5.setText(Translator.stringForKey(TranslatorKeys.KeyTitleSelectLanguage));
            }

            if (textViewDisclaimer != null) {
                textViewDisclaimer.setText(Translator.stringForKey(TranslatorKeys.KeyDisclaimerFV));
            }
        } else {
            if (textViewMenu1 != null) {
                textViewMenu1.setText(Translator.stringForKey(TranslatorKeys.KeyTitleDrillsGuide));
            }

            if (textViewMenu2 != null) {
                textViewMenu2.setText(Translator.stringForKey(TranslatorKeys.KeyTitleModesWizard));
            }

            if (textViewMenu3 != null) {
                textViewMenu3.setText(Translator.stringForKey(TranslatorKeys.KeyTitleFirmwareUpdate));
            }

            if (textViewMenu4 != null) {
                textViewMenu4.setText(Translator.stringForKey(TranslatorKeys.KeyTitleUserGuide));
            }

            if (textViewMenu5 != null) {
                textViewMenu5.setText(Translator.stringForKey(TranslatorKeys.KeyTitleSelectLanguage));
            }

            if (textViewDisclaimer != null) {
                textViewDisclaimer.setText(Translator.stringForKey(TranslatorKeys.KeyDisclaimer));
            }
        }
    }

    // Prompts the user to open the location settings if GPS is disabled
    public boolean checkIfLocationServiceIsEnabled() {
        // GPS is treated as disabled when the location service is missing or the check throws.
        // Because onResume calls this method, the dialog comes back on every resume while GPS
        // stays off.
        boolean gps_enabled = false;

        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        if (lm != null) {
            try {
                gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }

        }

        if (!gps_enabled) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(ActivityMainBase.this);
            dialog.setMessage(Translator.stringForKey(TranslatorKeys.KeyLocationServiceMessage));
            dialog.setPositiveButton(Translator.stringForKey(TranslatorKeys.KeySettings),
                new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                        Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        ActivityMainBase.this.startActivity(myIntent);
                    }
                });
                // Cancel only closes the dialog, and the method has already returned false.
                dialog.setNegativeButton(Translator.stringForKey(TranslatorKeys.KeyCancel), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {

                    }
                });
                dialog.show();
                return false;
        }
        return true;
    }


    // Requesting location permissions for devices before Android 12
    protected void requestLocationPermission() {
        // Used before Android 12, where BLE scanning depends on the location permission.
        requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, LOCATION_PERMISSION_REQUEST_CODE);
    }

    // Requesting permissions for Android 12 or later
    protected void requestBluetoothPermission() {
        // Asks for the Bluetooth and location permissions together under one request code.
        // onResume later checks for fine location and BLUETOOTH_SCAN.
        requestPermissions(new String[]{
                android.Manifest.permission.BLUETOOTH,
                android.Manifest.permission.BLUETOOTH_SCAN,
                android.Manifest.permission.BLUETOOTH_ADVERTISE,
                    android.Manifest.permission.BLUETOOTH_CONNECT,
                android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION
        }, BLUETOOTH_PERMISSION_REQUEST_CODE);
    }

    /**
     * Results are ignored here. Discovery is started by onResume once the permissions show as
     * granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    }

}
