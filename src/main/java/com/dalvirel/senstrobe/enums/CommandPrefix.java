package com.dalvirel.senstrobe.enums;

/**
 * Protocol constants of the strobe's command characteristic. Prefixes that are masked with 0xFF
 * are ints, prefixes placed straight into byte arrays are bytes, and the markers that frame the
 * settings dump and the mode names are hex strings, compared with BytesToHex output.
 */
public class CommandPrefix {
    // 4-byte frames: prefix, value, prefix, value
    public static final int mode = 0xA1;
    public static final int speed = 0xA2;
    public static final int allOpen = 0xA3;
    public static final int allClosed = 0xA4;

    // Two-byte command codes, low byte first, followed by the value
    public static final byte isFlippedLowByte = (byte) 0xB1;
    public static final byte isFlippedHighByte = 0x01;
    public static final byte isFrozenLowByte = (byte) 0xB2;
    public static final byte isFrozenHighByte = 0x01;
    public static final byte deviceNameLowByte = (byte) 0xB3;
    public static final byte deviceNameHighByte = 0x01;
    public static final byte modeDataLowByte = (byte) 0xB4;
    public static final byte modeDataHighByte = 0x01;

    // One-byte commands and read requests
    public static final byte identify = (byte) 0xC1;
    public static final byte setDefaults = (byte) 0xC2;
    public static final byte deviceSettings = (byte) 0xC3;
    public static final byte modeNames = (byte) 0xC4;

    // Markers that open and close the chunked replies
    public static final String settingsDataStart = "F0F0A55A";
    public static final String settingsDataEnd = "F0F05AA5";
    public static final String modeNamesStart = "F0F0C33C";
    public static final String modeNamesEnd = "F0F03CC3";
}
