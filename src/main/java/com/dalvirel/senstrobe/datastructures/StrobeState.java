/*
 * Holds the strobe's reported status and fills it from a status header. parseFrom52 reads single
 * bytes at 4–14 and marks the chip as nRF52, while parseFrom reads the nRF51 layout, with 16-bit
 * little-endian fields and flag bytes near the end. Both decode the firmware version from three
 * ASCII characters.
 */
package com.dalvirel.senstrobe.datastructures;

import com.dalvirel.senstrobe.DalvirelApplication;
import com.dalvirel.senstrobe.enums.SegmentsCount;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class StrobeState implements Parseable {

    public boolean is52Chip;
    public int     segmentsCount;
    public int     modeCurrent;
    public int     speedCurrent;
    public boolean strobesAllOpen;
    public boolean strobesAllClose;
    public boolean isDisplayFlipped;
    public boolean isDisplayFrozen;

    public Float  strobesFirmwareVersion;
    public String deviceName;

    /**
     * speedCurrent starts at -1 here, but reset() sets it to 0.
     */
    public StrobeState() {
        is52Chip = false;

        segmentsCount = SegmentsCount.two;
        modeCurrent = 255;
        speedCurrent = -1;
        strobesAllOpen = false;
        strobesAllClose = false;
        isDisplayFlipped = false;
        isDisplayFrozen = false;
        strobesFirmwareVersion = 0.0f;
        deviceName = "";
    }

    /**
     * Leaves is52Chip, the display flags, the firmware version and the device name as they are.
     */
    void reset() {
        segmentsCount = SegmentsCount.two;
        modeCurrent = 255;
        speedCurrent = 0;
        strobesAllOpen = false;
        strobesAllClose = false;
    }

    /**
     * Bytes '1','2','3' at 4–6 give 1.23f. A non-digit there makes Float.parseFloat throw
     * NumberFormatException, after is52Chip is already set.
     */
    public void parseFrom52(byte[] data) {

        is52Chip = true;

        //firmware version from bytes [4], [5], [6] as "X.YZ"
        strobesFirmwareVersion = Float.parseFloat(
                    ((char) data[4]) + "." +
                    ((char) data[5]) +
                    ((char) data[6])
        );

        // The raw byte value is stored, while parseFrom maps a code to SegmentsCount constants
        // instead.
        segmentsCount = data[8] & 0xff;

        modeCurrent = data[9] & 0xff;

        speedCurrent = data[10] & 0xff;

        isDisplayFlipped = (data[11] & 0xff) > 0 ? true : false;

        strobesAllOpen = (data[12] & 0xff) > 0 ? true : false;

        strobesAllClose = (data[13] & 0xff) > 0 ? true : false;
        // On these devices byte 13 is ignored, and all-closed is the opposite of all-open.
        if (DalvirelApplication.shared.isFVorOA()) {
            strobesAllClose = !strobesAllOpen;
        }

        isDisplayFrozen = (data[14] & 0xff) > 0 ? true : false;
    }

    /**
     * data must hold at least 584 bytes or indexing throws. is52Chip is not touched, so it keeps
     * any earlier value.
     */
    @Override
    public void parseFrom(byte[] data) {

        //firmware version from bytes [4], [5], [6] as "X.YZ"
        strobesFirmwareVersion = Float.parseFloat(
                    ((char) data[4]) + "." +
                    ((char) data[5]) +
                    ((char) data[6])
        );

        byte[] rawDeviceName = Arrays.copyOfRange(data, 564, 564 + 20);
        deviceName = new String(rawDeviceName, StandardCharsets.US_ASCII).trim();

        int segmentsLow = data[20] & 0xFF;
        int segmentsHigh = (data[21] << 8) & 0xFF00;
        int segmentsInt = segmentsLow | segmentsHigh;
        // Only codes 0 and 1 are mapped; any other value keeps the previous segmentsCount.
        switch (segmentsInt) {
            case 0:
                segmentsCount = SegmentsCount.two;
                break;
            case 1:
                segmentsCount = SegmentsCount.eight;
                break;
        }

        // Read as a little-endian pair; for example, bytes 0x05, 0x00 give mode 5.
        int modeLow = data[24] & 0xFF;
        int modeHigh = (data[25] << 8) & 0xFF00;
        int modeInt = modeLow | modeHigh;
        modeCurrent = modeInt;

        int speedLow = data[28] & 0xFF;
        int speedHigh = (data[29] << 8) & 0xFF00;
        int speedInt = speedLow | speedHigh;

        speedCurrent = speedInt;

        // Bytes 580–583 are flags, and each one is true when nonzero.
        byte flippedByte = data[580];
        if((flippedByte & 0xff) > 0) {
            isDisplayFlipped = true;
        } else {
            isDisplayFlipped = false;
        }

        byte allOpenByte = data[581];
        if((allOpenByte & 0xff) > 0) {
            strobesAllOpen = true;
        } else {
            strobesAllOpen = false;
        }

        byte allCloseByte = data[582];
        if((allCloseByte & 0xff) > 0) {
            strobesAllClose = true;
        } else {
            strobesAllClose = false;
        }

        byte isDisplayFrozenByte = data[583];
        if((isDisplayFrozenByte & 0xff) > 0) {
            isDisplayFrozen = true;
        } else {
            isDisplayFrozen = false;
        }
    }
}
