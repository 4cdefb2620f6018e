/*
 * Checks the firmware download, the firmware update screen, the language screens and the
 * connectivity broadcast through Robolectric. The downloads run in the background on real time, so
 * most tests first poll with await until the static versions in FirmwareManager and
 * FirmwareManager52, or Translator.languages, show the work is done. Tests then read or reset that
 * static state directly and drive screens with the StrobeTest helpers idle, waitReal, startMain
 * and connectFirstRow. Files are checked in the application's files directory, and started
 * services and dialogs through Robolectric's shadows.
 */
package com.norteza.opioid;

import static com.norteza.opioid.StrobeTest.connectFirstRow;
import static com.norteza.opioid.StrobeTest.idle;
import static com.norteza.opioid.StrobeTest.startMain;
import static com.norteza.opioid.StrobeTest.waitReal;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dalvirel.senstrobe.dfu.DfuService;
import com.dalvirel.senstrobe.dfu.FirmwareManager;
import com.dalvirel.senstrobe.dfu.FirmwareManager52;
import com.dalvirel.senstrobe.translator.Translator;
import com.dalvirel.senstrobe.ui.ActivityDFU;
import com.dalvirel.senstrobe.ui.ActivityLanguages;
import com.norteza.opioid.ui.ActivityMainOA;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.function.BooleanSupplier;

import no.nordicsemi.android.dfu.DfuBaseService;
import stubs.StandInStrobe;

/** Firmware download and update, the languages and the network broadcast, through the app's code and the stand-in bucket. */
@RunWith(RobolectricTestRunner.class)
public class BucketTest {
    /**
     * The Robolectric application: its files directory holds the stored zips, and its shadow
     * records the services that screens start.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Polls up to 100 times with 100 ms of real time each, about ten seconds in all; waitReal also
     * advances the looper, so main-thread callbacks run between checks. A condition that is still
     * false afterwards fails the assert rather than looping on.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            waitReal(100);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Both managers have stored this start's download (each sets its version after the file). */
    private void awaitFirmwareFiles() throws InterruptedException {
        // The floats are compared exactly with ==; 1.5 and 1.6 are the versions that later asserts
        // read back as latestRemoteFirmwareVersion.
        await(() -> FirmwareManager.lastDownloadedFirmwareVersion == 1.5f && FirmwareManager52.lastDownloadedFirmwareVersion == 1.6f);
        // Argument 2 is the value every test here passes to both managers; both must allow an
        // update once their files are stored.
        assertTrue(FirmwareManager.canUpdateFirmware(2) && FirmwareManager52.canUpdateFirmware(2));
    }

    /**
     * Casts without checking, so a view that is not a TextView throws ClassCastException and fails
     * the test.
     */
    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    @Test
    public void startFetchesTheFirmwareAndAnOlderStrobeIsPromptedToUpdate() throws Exception {
        // No call in this test starts the download; it only waits for the one already running.
        awaitFirmwareFiles();
        assertEquals(1.5f, FirmwareManager.latestRemoteFirmwareVersion, 0);
        assertEquals(1.6f, FirmwareManager52.latestRemoteFirmwareVersion, 0);
        // For argument 2 the two managers keep their zips under different names in the files
        // directory.
        assertEquals(new File(app.getFilesDir(), "oa_strobe.zip").getPath(), FirmwareManager.firmwareFileAbsolutePath(2));
        assertEquals(new File(app.getFilesDir(), "strobe_2_52.zip").getPath(), FirmwareManager52.firmwareFileAbsolutePath(2));
        // The stored nRF52 zip must match the fixture byte for byte, even though it is saved under
        // a different name.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/bucket/fw/oa_strobe_52.zip")),
                Files.readAllBytes(Paths.get(FirmwareManager52.firmwareFileAbsolutePath(2))));
        // An argument with no file mapped gives null, not a path.
        assertNull(FirmwareManager.firmwareFileAbsolutePath(8));

        StandInStrobe strobe = new StandInStrobe("C0:FF:EE:00:00:01", "OA-Strobe-1");
        // Older than the nRF52 file (1.60) that it is compared with, newer than the nRF51 one.
        strobe.firmware = "1.55";
        strobe.switchOn();
        ActivityMainOA main = startMain();
        connectFirstRow(main);
        // getLatestDialog returns the most recent dialog shown, so the update prompt must be the
        // last one raised while connecting.
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertEquals("A new firmware version is available. Open Firmware Update from the menu to install it.",
                text(prompt.findViewById(android.R.id.message)));
    }

    @Test
    public void firmwareScreenFlashesADfuStrobeWithTheDownloadedZip() throws Exception {
        awaitFirmwareFiles();
        StandInStrobe strobe = new StandInStrobe("C0:FF:EE:00:00:07", "OA-Strobe-7");
        // In DFU mode the strobe is listed under the name DfuTarg rather than its own name, as
        // asserted below.
        strobe.advertiseDfu();
        ActivityController<ActivityDFU> screen = Robolectric.buildActivity(ActivityDFU.class).setup();
        ActivityDFU dfu = screen.get();
        // The screen shows the nRF52 version, 1.6, not the nRF51 one, 1.5.
        assertEquals("Latest firmware: 1.6", text(dfu.findViewById(R.id.textViewVersion)));
        // A little over a second of looper time lets the screen's scan find the strobe before the
        // list is read.
        idle(1100);
        ListView list = dfu.findViewById(R.id.listViewDevices);
        assertEquals(1, list.getAdapter().getCount());
        // getView with a null convertView builds a fresh row from the adapter, independent of what
        // is on screen.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("DfuTarg", text(row.findViewById(R.id.name)));
        assertEquals(strobe.address, text(row.findViewById(R.id.address)));

        // The first tap opens the settings panel. The list becomes INVISIBLE, keeping its space,
        // while Cancel sets the panel to GONE.
        list.performItemClick(row, 0, 0);
        View panel = dfu.findViewById(R.id.layoutModeConfigFVOA);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(View.INVISIBLE, list.getVisibility());
        panel.findViewById(R.id.btnCancel).performClick();
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(View.VISIBLE, list.getVisibility());

        // Tapping again and applying starts DfuService with the strobe's address and the stored
        // nRF52 zip path.
        list.performItemClick(row, 0, 0);
        panel.findViewById(R.id.btnApply).performClick();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(DfuService.class.getName(), started.getComponent().getClassName());
        assertEquals(strobe.address, started.getStringExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS));
        assertEquals(FirmwareManager52.firmwareFileAbsolutePath(2), started.getStringExtra(DfuBaseService.EXTRA_FILE_PATH));
        assertEquals(View.VISIBLE, dfu.findViewById(R.id.layoutProgress).getVisibility());

        // Progress reaches the screen as a local broadcast carrying a percentage and the device
        // address, as the Nordic DFU library sends it.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(DfuBaseService.BROADCAST_PROGRESS)
                .putExtra(DfuBaseService.EXTRA_DATA, 42).putExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS, strobe.address));
        // Ten milliseconds of looper time is enough to deliver the broadcast to the screen's
        // receiver.
        idle(10);
        assertEquals("Updating: 42%", text(dfu.findViewById(R.id.textViewStatus)));
        assertEquals(42, ((ProgressBar) dfu.findViewById(R.id.progressBar)).getProgress());

        // Away from the screen the update runs on, then ends while no listener hears it.
        ActivityManager.RunningServiceInfo service = new ActivityManager.RunningServiceInfo();
        service.service = new ComponentName(app, DfuService.class);
        ShadowActivityManager activityManager = shadowOf(app.getSystemService(ActivityManager.class));
        // With a DfuService entry among the running services, the resumed screen keeps the list
        // hidden because an update is still under way.
        activityManager.setServices(List.of(service));
        screen.pause().resume();
        assertEquals(View.INVISIBLE, list.getVisibility());
        // With no running services, the next resume shows the list again, even though no
        // completion broadcast was heard.
        activityManager.setServices(List.of());
        screen.pause().resume();
        assertEquals(View.VISIBLE, list.getVisibility());

        // Scan empties the list at once; the count is read straight after the click, with no idle.
        dfu.findViewById(R.id.btnScan).performClick();
        assertEquals(0, list.getAdapter().getCount());

        dfu.findViewById(R.id.btnInfo).performClick();
        assertEquals("Switch the strobe on in update mode, then tap it in the list.",
                text(ShadowDialog.getLatestDialog().findViewById(android.R.id.message)));
    }

    @Test
    public void withoutTheFirmwareFileTheUpdateIsUnavailable() throws Exception {
        awaitFirmwareFiles();
        // With the nRF52 zip deleted, Apply must not start the service.
        new File(FirmwareManager52.firmwareFileAbsolutePath(2)).delete();
        new StandInStrobe("C0:FF:EE:00:00:07", "OA-Strobe-7").advertiseDfu();
        ActivityDFU dfu = Robolectric.buildActivity(ActivityDFU.class).setup().get();
        idle(1100);
        ListView list = dfu.findViewById(R.id.listViewDevices);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        dfu.findViewById(R.id.layoutModeConfigFVOA).findViewById(R.id.btnApply).performClick();

        assertNull(shadowOf(app).getNextStartedService());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("The firmware file has not been downloaded yet.", text(dialog.findViewById(android.R.id.message)));
        // After the refusal the list stays visible, so the user can pick again.
        assertEquals(View.VISIBLE, list.getVisibility());
    }


    @Test
    public void languagesDownloadSelectAndSurviveARestart() throws Exception {
        // The language list arrives in the background; French being present means the whole list
        // is loaded.
        await(() -> Translator.languages.containsKey("fr"));
        ActivityLanguages screen = Robolectric.buildActivity(ActivityLanguages.class).setup().get();
        ListView list = screen.findViewById(R.id.listViewLanguages);
        // rowTitles builds each row through the adapter and reads its lblTitle.
        assertEquals(List.of("Deutsch", "English", "Français"), GuidesTest.rowTitles(list));

        // Row 0 is Deutsch; its download button fetches that language.
        list.getAdapter().getView(0, null, list).findViewById(R.id.btnDownload).performClick();
        await(() -> Translator.isLanguageLoaded("de"));
        // Selecting a loaded language re-labels the open screen at once, with no restart needed.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals("Sprache wählen", text(screen.findViewById(R.id.textViewTitle)));

        // Running initTranslations again behaves like an app restart: the selection and the
        // strings must come back from what was stored.
        Translator.shared.initTranslations(app);
        assertEquals("de", Translator.selectedLanguage);
        assertEquals("Verbinden", Translator.stringForKey("KeyConnect"));
    }

    @Test
    public void aLanguageWhoseFileIsMissingShowsTheFailureDialog() throws Exception {
        await(() -> Translator.languages.containsKey("fr"));
        // The French download starts, and then the screen is destroyed before the download can
        // fail.
        ActivityController<ActivityLanguages> closed = Robolectric.buildActivity(ActivityLanguages.class).setup();
        ListView closedList = closed.get().findViewById(R.id.listViewLanguages);
        closedList.getAdapter().getView(2, null, closedList).findViewById(R.id.btnDownload).performClick();
        closed.pause().stop().destroy();
        // A second of real time gives the download time to fail; a destroyed screen must raise no
        // dialog.
        waitReal(1000);
        assertNull(ShadowDialog.getLatestDialog());

        ActivityLanguages screen = Robolectric.buildActivity(ActivityLanguages.class).setup().get();
        ListView list = screen.findViewById(R.id.listViewLanguages);
        // Repeating the download from an open screen gets the failure dialog, and French stays
        // unloaded.
        list.getAdapter().getView(2, null, list).findViewById(R.id.btnDownload).performClick();
        await(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("The language could not be downloaded.", text(ShadowDialog.getLatestDialog().findViewById(android.R.id.message)));
        assertTrue(!Translator.isLanguageLoaded("fr"));
    }

    @Test
    public void networkConnectedStartsTheFirmwareChecks() throws Exception {
        awaitFirmwareFiles();
        // Zeroing the remote version and deleting the nRF51 zip makes canUpdateFirmware(2) false
        // until the broadcast reruns the check.
        FirmwareManager.latestRemoteFirmwareVersion = 0f;
        new File(FirmwareManager.firmwareFileAbsolutePath(2)).delete();
        // CONNECTIVITY_ACTION reaches the app's receiver through the application, with no screen
        // open.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        await(() -> FirmwareManager.canUpdateFirmware(2));
        assertEquals(1.5f, FirmwareManager.latestRemoteFirmwareVersion, 0);
    }

    @Test
    public void aFirmwareFileThatCannotBeWrittenIsNotRecordedAsDownloaded() throws Exception {
        awaitFirmwareFiles();
        // Zeroing both pairs of versions means any later non-zero value must come from the check
        // run by the broadcast.
        FirmwareManager.latestRemoteFirmwareVersion = FirmwareManager.lastDownloadedFirmwareVersion = 0f;
        FirmwareManager52.latestRemoteFirmwareVersion = FirmwareManager52.lastDownloadedFirmwareVersion = 0f;
        for (String name : new String[] {"oa_strobe.zip", "strobe_2_52.zip"}) {
            File zip = new File(app.getFilesDir(), name);
            zip.delete();
            // A folder in the zip's place makes its write fail.
            assertTrue(new File(zip, "kept").mkdirs());
        }
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Fresh remote versions show that the check ran and that the remote side was read.
        await(() -> FirmwareManager.latestRemoteFirmwareVersion == 1.5f && FirmwareManager52.latestRemoteFirmwareVersion == 1.6f);
        // An extra second lets the failed writes finish before the downloaded versions are read.
        waitReal(1000);
        // Because the write failed, the downloaded versions stay at zero.
        assertEquals(0f, FirmwareManager.lastDownloadedFirmwareVersion, 0);
        assertEquals(0f, FirmwareManager52.lastDownloadedFirmwareVersion, 0);
    }
}
