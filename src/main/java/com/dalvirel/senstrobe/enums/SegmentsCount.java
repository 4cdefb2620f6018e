package com.dalvirel.senstrobe.enums;

/**
 * Segment counts of a strobe lens, as the counts themselves: the nRF52 state stores the raw count.
 */
public class SegmentsCount {
    public static final int two = 2;
    public static final int four = 4;
    public static final int eight = 8;
}
