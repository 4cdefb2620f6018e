/*
 * Checks StrobeMode, StrobePattern and StrobeSettings against byte arrays built by hand. The two
 * put helpers write either a 16-bit little-endian value or ASCII text at an offset, and
 * eightPatternMode builds the shared mode for the round-trip, copy and pattern-pair tests. The
 * dump tests place values at fixed offsets of a 584-byte nRF51 dump or a 620-byte nRF52 dump and
 * assert the fields parsed from them, including the nRF52 mode-name chunk and a dump too short to
 * hold the modes.
 */
package com.dalvirel.senstrobe.datastructures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

/** Modes as data, and the parses of the strobe's nRF51 and nRF52 dumps. */
@RunWith(RobolectricTestRunner.class)
public class StrobeDataTest {

    /**
     * Low byte first: 0x1234 writes 0x34 at at and 0x12 at at + 1; bits above 16 are lost.
     */
    private static void put(byte[] data, int at, int littleEndian16) {
        data[at] = (byte) littleEndian16;
        data[at + 1] = (byte) (littleEndian16 >> 8);
    }

    /**
     * No terminator is written, so the zero bytes after the text end it; text longer than the room
     * left makes arraycopy throw.
     */
    private static void put(byte[] data, int at, String ascii) {
        byte[] bytes = ascii.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(bytes, 0, data, at, bytes.length);
    }

    /** 8 patterns: pattern i lasts 100 + i ms with mask i, the last three invalid (timeout 0). */
    private static StrobeMode eightPatternMode() {
        // 32 bytes are 8 patterns of 4 bytes, a 16-bit timeout then a 16-bit mask; only patterns 0
        // to 4 are filled, so pattern 4 has timeout 104 and mask 4.
        byte[] data = new byte[32];
        for (int i = 0; i < 5; i++) {
            put(data, i * 4, 100 + i);
            put(data, i * 4 + 2, i);
        }
        StrobeMode mode = new StrobeMode();
        mode.index = 3;
        mode.name = "Drill";
        mode.parseFrom(data);
        // Set after parseFrom, so the parse does not depend on the segment count.
        mode.segmentsCount = 2;
        return mode;
    }

    @Test
    public void modeJsonRoundTripAndCopyAreEqual() {
        StrobeMode mode = eightPatternMode();
        StrobeMode restored = new StrobeMode();
        restored.deserialize(mode.serialize());
        assertTrue(restored.isEqualTo(mode));

        StrobeMode copy = new StrobeMode();
        copy.copyFrom(mode);
        assertTrue(copy.isEqualTo(mode));
        // The original keeping 104 shows that copyFrom gives the copy its own pattern objects.
        copy.patterns.get(4).timeout = 1;
        assertFalse(copy.isEqualTo(mode));
        assertEquals(104, mode.patterns.get(4).timeout);
    }

    @Test
    public void patternPairsAreAddedAndRemoved() {
        StrobeMode mode = eightPatternMode();
        assertEquals(2, mode.validPatternsCount());
        mode.addPatternsPair();
        assertEquals(3, mode.validPatternsCount());
        // The added pair starts right after the last filled pattern, at index 5, with timeout 100.
        assertEquals(100, mode.patterns.get(5).timeout);

        // The first remaining pattern now has the former pattern 2's timeout 102, so its partner
        // pattern 1 goes too; the list stays at 8 patterns and indexes are renumbered from 0.
        mode.removePattern(0);
        assertEquals(8, mode.patterns.size());
        assertEquals(102, mode.patterns.get(0).timeout);
        assertEquals(0, mode.patterns.get(0).index);
        assertEquals(2, mode.validPatternsCount());
    }

    @Test
    public void eightSegmentMasksSwapTheOuterBitPairs() {
        StrobePattern pattern = new StrobePattern();
        // Bytes {100, 0, 0x41, 0} are timeout 100 and mask 0x41 (bits 0 and 6). For 8 segments the
        // parse swaps bits within the pairs 0-1 and 6-7, giving 0x82, and opaqueMask52 swaps them
        // back; restore returns to the parsed 0x82.
        pattern.parseFrom52(new byte[] {100, 0, (byte) 0x41, 0}, 8);
        assertEquals(0x82, pattern.opaqueMask);
        assertEquals(0x41, pattern.opaqueMask52());
        pattern.opaqueMask = 0;
        pattern.restore();
        assertEquals(0x82, pattern.opaqueMask);

        pattern.parseFrom52(new byte[] {100, 0, (byte) 0x41, 0}, 2);
        assertEquals(0x41, pattern.opaqueMask);
        assertEquals(0x41, pattern.opaqueMask52());
    }

    @Test
    public void nrf51DumpGivesElevenNamedModes() {
        // Only the fields under test are set: version text at 4, codes at 20, 24 and 28, mode 1's
        // first pattern at 36 + 32 (32-byte mode records from 36), mode 1's name at 388 + 16, and
        // the flip flag at 580. The asserted timeout 67 is what the parser makes of the stored
        // 255.
        byte[] data = new byte[584];
        put(data, 4, "145");
        put(data, 20, 1);
        put(data, 24, 2);
        put(data, 28, 5);
        put(data, 36 + 32, 255);
        put(data, 36 + 32 + 2, 3);
        put(data, 388 + 16, "Pulse");
        put(data, 564, "  Range 7  ");
        data[580] = 1;
        StrobeSettings settings = new StrobeSettings();
        settings.parseFrom(data);

        assertEquals(1.45f, settings.state.strobesFirmwareVersion, 0);
        assertEquals(8, settings.state.segmentsCount);
        assertEquals(2, settings.state.modeCurrent);
        assertEquals(5, settings.state.speedCurrent);
        assertTrue(settings.state.isDisplayFlipped);
        assertEquals(11, settings.modes.size());
        // Mode 0 has no name bytes in the dump, yet comes back as "Default".
        assertEquals("Default", settings.modes.get(0).name);
        assertEquals("Pulse", settings.modes.get(1).name);
        assertEquals(67, settings.modes.get(1).patterns.get(0).timeout);
        assertEquals(3, settings.modes.get(1).patterns.get(0).opaqueMask);
        assertEquals(8, settings.modes.get(1).segmentsCount);
    }

    @Test
    public void nrf52DumpGivesTheOaModesAndTheNameChunk() {
        // Header as in StrobeControlsTest's nRF52 dump; byte 8 holds the raw segment count and
        // byte 9 the current mode. Mode k's record starts at 20 * (k + 1), so mode 3 begins at 80,
        // and the device name at 100 keeps its trailing spaces.
        byte[] data = new byte[620];
        put(data, 4, "160");
        data[7] = 0x34;
        data[8] = 4;
        data[9] = 3;
        data[12] = 0;
        data[13] = 0;
        put(data, 20 * 4, 250);
        put(data, 20 * 4 + 2, 0x0F);
        put(data, 20 * 5, "OA-Strobe-9  ");
        StrobeSettings settings = new StrobeSettings();
        settings.parseFrom(data);

        assertTrue(settings.state.is52Chip);
        assertEquals(1.6f, settings.state.strobesFirmwareVersion, 0);
        assertEquals(4, settings.state.segmentsCount);
        assertEquals(3, settings.state.modeCurrent);
        assertTrue(settings.state.strobesAllClose);
        assertEquals(4, settings.modes.size());
        // With no name chunk parsed yet, mode 3 is named "D".
        assertEquals("D", settings.modes.get(3).name);
        assertEquals(250, settings.modes.get(3).patterns.get(0).timeout);
        assertEquals(0x0F, settings.modes.get(3).patterns.get(0).opaqueMask);
        assertEquals("OA-Strobe-9  ", settings.state.deviceName);

        StrobeMode mode = settings.modes.get(3);
        mode.patterns.get(0).timeout = 1;
        mode.restore();
        assertEquals(250, mode.patterns.get(0).timeout);
        mode.copyFrom(eightPatternMode());
        assertTrue(mode.isEqualTo(eightPatternMode()));

        byte[] names = new byte[300];
        // In the name chunk, mode 2's name starts at 20 * 2 + 2 = 42.
        put(names, 20 * 2 + 2, "Sprint");
        settings.parseModeNames(names);
        assertEquals("Sprint", settings.modes.get(2).name);

        // 80 bytes cannot hold the mode records, so reparsing into the same settings leaves its
        // mode list empty instead of keeping the earlier four.
        byte[] tooShort = new byte[80];
        put(tooShort, 4, "160");
        tooShort[7] = 0x34;
        settings.parseFrom(tooShort);
        assertTrue(settings.modes.isEmpty());
    }
}
