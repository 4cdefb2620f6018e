/*
 * Drives the main list, the control screen and the app-wide receivers against StandInStrobe
 * objects. The tests switch these on or off and then inspect their fields: firmware, mode,
 * allOpen, allClosed, received and others. Strobes are switched on before startMain, so the first
 * second of scanning finds them. The static helpers are shared with other test classes. idle only
 * advances the main looper's clock. waitReal also sleeps, for code that depends on real time.
 * connectFirstRow goes from the list to a connected control screen the way a user does.
 */
package com.norteza.opioid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvirel.senstrobe.DalvirelApplication;
import com.dalvirel.senstrobe.datastructures.DalvirelStrobe;
import com.dalvirel.senstrobe.enums.CommandPrefix;
import com.norteza.opioid.ui.ActivityDeviceControlOA;
import com.norteza.opioid.ui.ActivityMainOA;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubs.StandInStrobe;

/** Finding, connecting and driving a strobe, and the Bluetooth broadcast, through the app's screens and the stand-in strobe. */
@RunWith(RobolectricTestRunner.class)
public class StrobeTest {
    /**
     * Rebuilt by setUp before each test, with fixed addresses and names that other test classes
     * also use.
     */
    private StandInStrobe first;
    private StandInStrobe second;

    @Before
    public void setUp() {
        first = new StandInStrobe("C0:FF:EE:00:00:01", "OA-Strobe-1");
        second = new StandInStrobe("C0:FF:EE:00:00:02", "OA-Strobe-2");
    }

    static void grantPermissions() {
        // Grants scan, connect and fine location; without them the main screen finds nothing, as
        // noDiscoveryUntilPermissionsAreGranted shows.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** The main screen, as the user opens it with the permissions granted, after a second of scanning. */
    static ActivityMainOA startMain() {
        grantPermissions();
        ActivityMainOA main = Robolectric.buildActivity(ActivityMainOA.class).setup().get();
        idle(1000);
        return main;
    }

    static void idle(long millis) {
        // Runs every main-looper task that falls due within the given virtual time; no real time
        // passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Lets real time pass, with the looper's clock kept in step: java.util.Timer and the
     * advertisement dates run on real time.
     */
    static void waitReal(long millis) throws InterruptedException {
        // Steps of 100 ms, rounding up: 150 ms gives two steps, 200 ms of both real and looper
        // time.
        for (long waited = 0; waited < millis; waited += 100) {
            Thread.sleep(100);
            idle(100);
        }
    }

    /**
     * Rows are built fresh from the adapter, in list order, including rows that are off screen.
     */
    static List<View> rows(Activity main) {
        ListView list = main.findViewById(R.id.devicesListView);
        ListAdapter adapter = list.getAdapter();
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            rows.add(adapter.getView(i, null, list));
        }
        return rows;
    }

    static List<String> names(Activity main) {
        List<String> names = new ArrayList<>();
        for (View row : rows(main)) {
            // Names are trimmed because the strobe may pad them with spaces, as the "Lab" write in
            // a later test shows.
            names.add(((TextView) row.findViewById(R.id.lblStrobeName)).getText().toString().trim());
        }
        return names;
    }

    static int backgroundOf(View view) {
        // Identifies a background by the drawable resource it was created from, so the tests can
        // compare it with R.drawable ids.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    /** Taps the first row's Connect and opens the control screen it starts, connected after the read. */
    static ActivityController<ActivityDeviceControlOA> connectFirstRow(ActivityMainOA main) {
        // Connect does not connect by itself: it starts the control screen, and that screen
        // connects.
        rows(main).get(0).findViewById(R.id.btnConnect).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityDeviceControlOA.class.getName(), intent.getComponent().getClassName());
        ActivityController<ActivityDeviceControlOA> control = Robolectric.buildActivity(ActivityDeviceControlOA.class, intent).setup();
        // The overlay is visible right after setup, before the strobe's settings have been read.
        assertEquals(View.VISIBLE, control.get().findViewById(R.id.overlayView).getVisibility());
        // One second of looper time lets the connection and the read finish, which hides the
        // overlay.
        idle(1000);
        return control;
    }

    @Test
    public void mainListShowsAdvertisingStrobesByNameAndDropsSilentOnes() throws Exception {
        first.switchOn();
        second.switchOn();
        ActivityMainOA main = startMain();
        assertEquals(List.of("OA-Strobe-1", "OA-Strobe-2"), names(main));
        assertEquals("Connect", ((Button) rows(main).get(0).findViewById(R.id.btnConnect)).getText().toString());

        second.switchOff();
        // A silent strobe is dropped only after real time passes, so waitReal is needed rather
        // than idle; 7.5 s is enough here.
        waitReal(7500);
        assertEquals(List.of("OA-Strobe-1"), names(main));

        // Refresh empties the list at once; the strobe still advertising is not listed again
        // without idling.
        main.findViewById(R.id.btnRefresh).performClick();
        assertTrue(names(main).isEmpty());
    }

    @Test
    public void noDiscoveryUntilPermissionsAreGranted() {
        first.switchOn();
        // Built without grantPermissions, so the screen asks for permissions instead of scanning.
        ActivityMainOA main = Robolectric.buildActivity(ActivityMainOA.class).setup().get();
        idle(1000);
        assertTrue(names(main).isEmpty());
        assertTrue(List.of(shadowOf(main).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.BLUETOOTH_SCAN));
    }

    @Test
    public void gpsOffShowsTheLocationDialog() {
        LocationManager location = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        // GPS is turned off before startMain, so the check when the screen starts sees it off.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        ActivityMainOA main = startMain();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Location services are off. Turn them on to find nearby strobes.",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals("Cancel", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        // The positive button opens the system location settings.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(10);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
    }

    @Test
    public void connectOpensTheControlScreenWithTheStrobesSettings() {
        // These fields are set before switchOn, so the app reads them when it connects.
        first.firmware = "1.55";
        first.allOpen = false;
        first.allClosed = true;
        first.switchOn();
        ActivityMainOA main = startMain();
        ActivityDeviceControlOA control = connectFirstRow(main).get();

        assertTrue(first.isConnected());
        assertEquals(View.GONE, control.findViewById(R.id.overlayView).getVisibility());
        assertEquals("Firmware version: 1.55", ((TextView) control.findViewById(R.id.textViewFWVersion)).getText().toString());
        for (int id : new int[] {R.id.btnModeA, R.id.btnModeB, R.id.btnModeC}) {
            assertTrue(control.findViewById(id).isEnabled());
        }
        // After connecting, the strobe is set to all open and not closed, and NORMAL shows as
        // selected, even though it started all closed.
        assertTrue(first.allOpen);
        assertFalse(first.allClosed);
        assertEquals(R.drawable.btn_bg_selected_oa, backgroundOf(control.findViewById(R.id.btnNormal)));
        // The connected strobe stays in the main list.
        assertEquals(List.of("OA-Strobe-1"), names(main));
    }

    @Test
    public void controlWritesModesAndStatesAndBackDisconnects() {
        first.switchOn();
        ActivityMainOA main = startMain();
        ActivityDeviceControlOA control = connectFirstRow(main).get();

        control.findViewById(R.id.btnModeB).performClick();
        // Right after the tap the button is highlighted. It becomes selected only once the
        // strobe's echo arrives, which 100 ms of looper time allows.
        assertEquals(R.drawable.btn_bg_highlighted_oa, backgroundOf(control.findViewById(R.id.btnModeB)));
        idle(100);
        // Mode B is written to the strobe as mode 1.
        assertEquals(1, first.mode);
        assertEquals(R.drawable.btn_bg_selected_oa, backgroundOf(control.findViewById(R.id.btnModeB)));
        assertEquals(R.drawable.btn_bg_normal, backgroundOf(control.findViewById(R.id.btnModeA)));

        control.findViewById(R.id.btnImpaired).performClick();
        idle(100);
        assertTrue(first.allClosed);
        assertEquals(R.drawable.btn_bg_selected_oa, backgroundOf(control.findViewById(R.id.btnImpaired)));
        assertEquals(R.drawable.btn_bg_normal, backgroundOf(control.findViewById(R.id.btnNormal)));
        control.findViewById(R.id.btnNormal).performClick();
        idle(100);
        assertTrue(first.allOpen);
        assertEquals(R.drawable.btn_bg_selected_oa, backgroundOf(control.findViewById(R.id.btnNormal)));

        control.findViewById(R.id.btnInfo).performClick();
        assertEquals("Record a baseline with START and STOP, then press IMPAIRED to count down from it.",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());

        control.findViewById(R.id.btnBack).performClick();
        // Back finishes the screen and also drops the connection.
        assertTrue(control.isFinishing());
        assertFalse(first.isConnected());
    }

    @Test
    public void impairedCountsDownFromTheBaselineAndReturnsToNormal() {
        first.switchOn();
        ActivityMainOA main = startMain();
        ActivityController<ActivityDeviceControlOA> screen = connectFirstRow(main);
        ActivityDeviceControlOA control = screen.get();
        TextView baseline = control.findViewById(R.id.textViewBaselineTimerValue);
        TextView impaired = control.findViewById(R.id.textViewImpairedTimerValue);

        control.findViewById(R.id.btnStartTimer).performClick();
        // 3050 ms of looper time lets the baseline timer reach three whole seconds.
        idle(3050);
        assertEquals("00:03", baseline.getText().toString());
        control.findViewById(R.id.btnStopTimer).performClick();
        // Stopping copies the baseline into the impaired timer.
        assertEquals("00:03", impaired.getText().toString());

        control.findViewById(R.id.btnImpaired).performClick();
        // IMPAIRED closes the strobe and counts down one second each second; START is disabled
        // meanwhile.
        idle(1050);
        assertTrue(first.allClosed);
        assertEquals("00:02", impaired.getText().toString());
        assertFalse(control.findViewById(R.id.btnStartTimer).isEnabled());
        idle(2000);
        assertEquals("00:00", impaired.getText().toString());
        assertTrue(first.allClosed);
        // About a second after reaching 00:00 the strobe is opened again, NORMAL is selected, and
        // the impaired timer resets to the baseline.
        idle(1100);
        assertTrue(first.allOpen);
        assertEquals("00:03", impaired.getText().toString());
        assertEquals(R.drawable.btn_bg_selected_oa, backgroundOf(control.findViewById(R.id.btnNormal)));

        control.findViewById(R.id.btnStartTimer).performClick();
        // The timer started just before destroying must not change the baseline value once the
        // screen is gone.
        screen.pause().stop().destroy();
        idle(2050);
        assertEquals("00:03", baseline.getText().toString());
    }

    @Test
    public void lostStrobeCountsDownInTheListThenReconnectsOrLeaves() throws Exception {
        first.switchOn();
        second.switchOn();
        ActivityMainOA main = startMain();
        ActivityDeviceControlOA control = connectFirstRow(main).get();

        first.switchOff();
        // Losing the strobe closes the control screen within 10 ms of looper time.
        idle(10);
        assertTrue(control.isFinishing());
        waitReal(1300);
        // After 1.3 s of real time, the lost strobe's row shows a progress bar.
        assertEquals(View.VISIBLE, rows(main).get(0).findViewById(R.id.progressBar).getVisibility());

        first.switchOn();
        // When the strobe comes back, the main screen reopens the control screen with the strobe's
        // address as DeviceKey and reconnects.
        idle(600);
        Intent again = shadowOf(main).getNextStartedActivity();
        assertEquals(first.address, again.getStringExtra("DeviceKey"));
        idle(1000);
        assertTrue(first.isConnected());
        assertEquals(View.GONE, rows(main).get(0).findViewById(R.id.progressBar).getVisibility());

        rows(main).get(1).findViewById(R.id.btnConnect).performClick();
        // The second strobe is connected the same way, and once switched off it leaves the list
        // after 7.5 s.
        Robolectric.buildActivity(ActivityDeviceControlOA.class, shadowOf(main).getNextStartedActivity()).setup();
        idle(1000);
        second.switchOff();
        waitReal(7500);
        assertEquals(List.of("OA-Strobe-1"), names(main));
    }

    /** The first stand-in, connected from the main list as the user does, as the app holds it. */
    private DalvirelStrobe connectedFirstStrobe() {
        first.switchOn();
        connectFirstRow(startMain());
        // The app-side object is looked up in the discovered strobes by the StandInStrobe's
        // address.
        return DalvirelApplication.bluetoothManager.discoveredStrobes.get(first.address);
    }

    @Test
    public void strobeCommandsReachTheStrobeAndTheirEchoesUpdateTheSettings() {
        DalvirelStrobe strobe = connectedFirstStrobe();
        assertEquals("OA-Strobe-1", strobe.settings.state.deviceName.trim());
        // Mode index 1 is named Mode A in the strobe's settings.
        assertEquals("Mode A", strobe.settings.modes.get(1).name);

        strobe.writeFlipped(true);
        strobe.writeToggleFreeze(true);
        strobe.writeDeviceName("Lab");
        strobe.writeIdentify();
        strobe.writeSetDefaults();
        // 100 ms of looper time delivers all five writes and their echoes.
        idle(100);
        assertTrue(first.flipped);
        assertTrue(first.frozen);
        // The written name reaches the strobe padded with trailing spaces.
        assertEquals("Lab          ", first.name);
        assertTrue(strobe.settings.state.isDisplayFlipped);
        // identify and setDefaults are the last two frames received, in the order written; the
        // first byte of each frame is its prefix.
        assertEquals(CommandPrefix.identify, first.received.get(first.received.size() - 2)[0]);
        assertEquals(CommandPrefix.setDefaults, first.received.get(first.received.size() - 1)[0]);
    }

    @Test
    public void shortAndUnknownNotificationsAreIgnored() {
        DalvirelStrobe strobe = connectedFirstStrobe();

        // None of these three frames is applied. The first is only two bytes long, the second
        // holds a zero byte where a second prefix goes, and the third starts with an unknown
        // prefix.
        first.notifyApp(new byte[] {(byte) CommandPrefix.mode, 3});
        first.notifyApp(new byte[] {(byte) CommandPrefix.mode, 3, 0x00, 2});
        first.notifyApp(new byte[] {0x55, 0x66, 0x77, 0x01});
        idle(100);
        assertEquals(0, strobe.settings.state.modeCurrent);
        assertFalse(strobe.settings.state.isDisplayFlipped);

        // A four-byte frame of two known prefix and value pairs updates both mode and speed.
        first.notifyApp(new byte[] {(byte) CommandPrefix.mode, 3, (byte) CommandPrefix.speed, 2});
        idle(100);
        assertEquals(3, strobe.settings.state.modeCurrent);
        assertEquals(2, strobe.settings.state.speedCurrent);
    }

    @Test
    public void locationProvidersChangedLogsTheGpsState() {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        idle(10);
        // Index 1 is the second entry logged under this tag.
        assertEquals("IS LOCATION ENABLED: TRUE", ShadowLog.getLogsForTag("LOCATION CHANGE").get(1).msg);
    }

    @Test
    public void bluetoothSwitchedOnStartsDiscovery() {
        first.switchOn();
        // Bluetooth being switched on is simulated by the state broadcast alone, with no screen
        // open.
        Intent on = new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON);
        RuntimeEnvironment.getApplication().sendBroadcast(on);
        idle(1000);
        assertNotNull(DalvirelApplication.bluetoothManager.discoveredStrobes.get(first.address));
        // Only strobes that are switched on are found; the second was never switched on.
        assertNull(DalvirelApplication.bluetoothManager.discoveredStrobes.get(second.address));
    }
}
