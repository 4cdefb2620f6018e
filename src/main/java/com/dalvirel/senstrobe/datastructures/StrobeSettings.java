/*
 * Builds the app's view of a connected strobe from one status byte stream: a StrobeState plus a
 * list of StrobeMode entries. parseFrom checks a chip marker byte and either reads the fixed nRF51
 * layout itself or passes the bytes to parseFrom52, which walks 20-byte chunks. Both paths then
 * set shouldAskForFWUpdate when the device firmware is older than a known remote version.
 * parseModeNames later overwrites the names of modes already built. Delegates are kept in a list
 * without duplicates, and one instance can be shared through activeSettings.
 */
package com.dalvirel.senstrobe.datastructures;

import android.util.Log;

import com.dalvirel.senstrobe.DalvirelApplication;
import com.dalvirel.senstrobe.dfu.FirmwareManager;
import com.dalvirel.senstrobe.dfu.FirmwareManager52;
import com.dalvirel.senstrobe.managers.DalvirelBluetoothManager;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StrobeSettings implements Parseable {

    private ArrayList<StrobeSettingsDelegate> delegates;

    /**
     * Set true by either parser when the firmware is behind. Nothing here sets it back to false,
     * and reset() leaves it as it is.
     */
    public boolean shouldAskForFWUpdate = false;

    public StrobeState state;
    public ArrayList<StrobeMode> modes;

    public static StrobeSettings activeSettings;

    public StrobeSettings() {
        delegates = new ArrayList<>();
        state = new StrobeState();
        modes = new ArrayList<>();
    }

    /**
     * Matches on each mode's index field, not its list position. Returns the first match, or an
     * empty string when none matches or modes is empty.
     */
    public String modeDescription(int index) {
        for (StrobeMode mode : modes) {
            if (mode.index == index) {
                return mode.name;
            }
        }
        return "";
    }

    /**
     * Null and already-registered delegates are ignored, so each delegate is held at most once.
     */
    public void addDelegate(StrobeSettingsDelegate delegate) {
        if (delegate == null) { return; }
        if (!delegates.contains(delegate)) {
            delegates.add(delegate);
        }
    }

    public void removeDelegate(StrobeSettingsDelegate delegate) {
        if (delegate == null) { return; }
        delegates.remove(delegate);
    }

    /**
     * Clears state and modes only; delegates, activeSettings and shouldAskForFWUpdate are
     * untouched.
     */
    public void reset() {
        this.state.reset();
        this.modes.clear();
    }

    private static final String TAG = "StrobeSettings";

    private void parseFrom52(byte[] data) {
        
        Log.e(TAG, "PARSING BYTES nRF52: " + DalvirelBluetoothManager.BytesToHex(data));

        // The last chunk may be short; for example, 250 bytes give 13 chunks, and the last holds
        // 10 bytes.
        List<byte[]> chunks = new ArrayList<>();
        for(int i = 0; i < data.length; i += 20) {
            chunks.add(Arrays.copyOfRange(data, i, Math.min(data.length, i + 20)));
        }

        //[1st chunk] STATE :: all data
        this.state.parseFrom52(chunks.get(0));

        //one chunk per mode, starting with the 2nd chunk
        int modesCount = 11;

        // isFV is checked first, so a device for which both checks are true gets 3 modes.
        if (DalvirelApplication.shared.isFV()) {
            modesCount = 3;
        }
        else if (DalvirelApplication.shared.isOA()) {
            modesCount = 4;
        }

        this.modes.clear();
        // Needs the state chunk plus modesCount mode chunks; with fewer, modes stays empty after
        // the clear. For example, 11 modes need 12 chunks, so at least 221 bytes.
        if (chunks.size() > modesCount) {
            for (int i = 0; i < modesCount; i++) {
                StrobeMode mode = new StrobeMode();
                mode.index = i;
                // Mode i reads chunk i + 1 because chunk 0 holds the state. The segment count
                // comes from the state parsed just before.
                mode.parseFrom52(chunks.get(i + 1), this.state.segmentsCount);
                this.modes.add(mode);
                switch (mode.index) {
                    case 0:
                        mode.name = "Default";
                        break;
                    case 1:
                        mode.name = "B";
                        break;
                    case 2:
                        mode.name = "C";
                        break;
                    case 3:
                        mode.name = "D";
                        break;
                    case 4:
                        mode.name = "E";
                        break;
                    case 5:
                        mode.name = "F";
                        break;
                    case 6:
                        mode.name = "G";
                        break;
                    case 7:
                        mode.name = "H";
                        break;
                    case 8:
                        mode.name = "I";
                        break;
                    case 9:
                        mode.name = "J";
                        break;
                    case 10:
                        mode.name = "K";
                        break;
                    default:
                        mode.name = "";
                        break;
                }
            }
        }

        if (chunks.size() > modesCount + 1) {
            // The chunk after the last mode carries the name. copyOfRange pads a shorter chunk
            // with zero bytes, and unlike the nRF51 path the result is not trimmed.
            byte[] rawDeviceName = Arrays.copyOfRange(chunks.get(modesCount + 1), 0, 13);
            this.state.deviceName = new String(rawDeviceName, StandardCharsets.US_ASCII);
        }

        // A remote version of 0 skips the comparison.
        if (FirmwareManager52.latestRemoteFirmwareVersion != 0) {
            if (state.strobesFirmwareVersion < FirmwareManager52.latestRemoteFirmwareVersion) {
                this.shouldAskForFWUpdate = true;
            }
        }
    }

    /**
     * nRF51 data must hold at least 584 bytes, since StrobeState.parseFrom reads up to index 583.
     * This path always builds 11 modes.
     */
    @Override
    public void parseFrom(byte[] data) {

        //nRF52 chip marker
        if (data[7] == 0x34) {
            parseFrom52(data);
            return;
        }
        Log.e(TAG, "PARSING BYTES nRF51: " + DalvirelBluetoothManager.BytesToHex(data));

        //[1st chunk] STATE :: all data
        this.state.parseFrom(data);

        //[2nd chunk] DURATIONS :: 352 bytes in total
        byte[] rawDurations = Arrays.copyOfRange(data, 36, 36 + 352);

        //[3rd chunk] NAMES :: 176 bytes in total
        byte[] rawNames = Arrays.copyOfRange(data, 388, 564);

        //AGGREGATING ALL TOGETHER
        byte[] partialData;

        this.modes.clear();
        for (int i = 0; i < 11; i++) {

            StrobeMode mode = new StrobeMode();
            mode.index = i;

            if (mode.index != 0) {
                // Each 16-byte slot yields 15 bytes. For example, mode 3 reads rawNames 48–62
                // (stream bytes 436–450), and trim() strips spaces and zero padding.
                byte[] rawName = Arrays.copyOfRange(rawNames, i * 16, i * 16 + 16 - 1);
                mode.name = new String(rawName, StandardCharsets.US_ASCII).trim();
            }
            else {
                mode.name = "Default";
            }
            // Mode 3, for example, reads rawDurations 96–127, which are stream bytes 132–163.
            partialData = Arrays.copyOfRange(rawDurations, i * 32, i * 32 + 32);
            mode.parseFrom(partialData);
            // Copied after parsing, so every mode carries the state's segment count.
            mode.segmentsCount = this.state.segmentsCount;
            this.modes.add(mode);
        }

        if (FirmwareManager.latestRemoteFirmwareVersion != 0) {
            if (state.strobesFirmwareVersion < FirmwareManager.latestRemoteFirmwareVersion) {
                this.shouldAskForFWUpdate = true;
            }
        }
    }

    /**
     * Chunk i feeds mode i directly, with no state chunk first. modes must already hold modesCount
     * entries from an earlier parse, or get(i) throws IndexOutOfBoundsException. Unlike
     * parseFrom52, exactly modesCount chunks is enough; with fewer, nothing changes.
     */
    public void parseModeNames(byte[] data) {
 
        List<byte[]> chunks = new ArrayList<>();
        for(int i = 0; i < data.length; i += 20) {
            chunks.add(Arrays.copyOfRange(data, i, Math.min(data.length, i + 20)));
        }

        // each chunk: 2 leading bytes, then a 15-byte name
        int modesCount = 11;

        if (DalvirelApplication.shared.isFV()) {
            modesCount = 3;
        }
        else if (DalvirelApplication.shared.isOA()) {
            modesCount = 4;
        }

        if (chunks.size() >= modesCount) {
            for (int i = 0; i < modesCount; i++) {
                // A short last chunk is padded with zeros, which trim() removes.
                byte[] rawName = Arrays.copyOfRange(chunks.get(i), 2, 2 + 16 - 1);
                this.modes.get(i).name = new String(rawName, StandardCharsets.US_ASCII).trim();
            }
        }
    }
}
