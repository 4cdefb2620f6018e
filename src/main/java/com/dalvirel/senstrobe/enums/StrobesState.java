package com.dalvirel.senstrobe.enums;

/**
 * Opaque masks of a pattern: a set bit darkens that segment. Two-segment strobes use one bit per
 * lens, four-segment strobes two bits per lens and eight-segment strobes four bits per lens.
 */
public class StrobesState {
    public static final int allOpen = 0x00;

    public static final int segm2closedLeft = 0x01;
    public static final int segm2closedRight = 0x02;
    public static final int closed2segm = segm2closedLeft | segm2closedRight;

    public static final int segm4closedLeft1 = 0x01;
    public static final int segm4closedLeft2 = 0x02;
    public static final int segm4closedRight1 = 0x04;
    public static final int segm4closedRight2 = 0x08;

    public static final int segm8closedLeft1 = 0x01;
    public static final int segm8closedLeft2 = 0x02;
    public static final int segm8closedLeft3 = 0x04;
    public static final int segm8closedLeft4 = 0x08;
    public static final int segm8closedRight1 = 0x10;
    public static final int segm8closedRight2 = 0x20;
    public static final int segm8closedRight3 = 0x40;
    public static final int segm8closedRight4 = 0x80;
}
