/*
 * Holds one strobe pattern (segment count, index, timeout and opaque bit mask) and decodes it from
 * a 4-byte little-endian record, where bytes 0–1 give the timeout and bytes 2–3 the mask.
 * parseFrom and parseFrom52 both keep the raw record and note which decoder read it, so restore()
 * can re-run that same decoder later and bring back the decoded values. JSON round trips and
 * isEqualTo cover only the four public fields, not the raw record.
 */
package com.dalvirel.senstrobe.datastructures;

import android.util.Log;

import com.dalvirel.senstrobe.enums.StrobesState;

import org.json.JSONException;
import org.json.JSONObject;

public class StrobePattern implements Parseable {
    public int index;
    public int segments;
    public int timeout;
    public int opaqueMask;

    /**
     * Held by reference, never cloned here. It is empty after construction, so restore() does
     * nothing until a parse has run.
     */
    byte[] initialData;
    // The segments that parseFrom52 read initialData with, or -1 when parseFrom read it.
    int initialSegments = -1;

    StrobePattern() {
        segments = -1;
        index = -1;
        timeout = 0;
        opaqueMask = StrobesState.allOpen;
        initialData = new byte[0];
    }

    /**
     * Field-by-field copy; the initialData array is the same object in both patterns.
     */
    StrobePattern(StrobePattern source) {
        segments = source.segments;
        index = source.index;
        timeout = source.timeout;
        opaqueMask = source.opaqueMask;
        initialData = source.initialData;
        initialSegments = source.initialSegments;
    }

    /**
     * If a put fails, the error is logged and the partly filled object is still returned.
     */
    JSONObject serialize() {
        JSONObject json = new JSONObject();
        try {
            json.put("segments", segments);
            json.put("index", index);
            json.put("timeout", timeout);
            json.put("opaqueMask", opaqueMask);
        } catch (JSONException error) {
            Log.d("JSON ERROR", error.getLocalizedMessage());
        }
        return json;
    }

    /**
     * Keys are read in order. A missing or non-integer key logs and stops, so fields before it
     * take new values while it and those after keep their old ones.
     */
    void deserialize(JSONObject json) {
        if (json == null)
            return;
        try {
            segments = json.getInt("segments");
            index = json.getInt("index");
            timeout = json.getInt("timeout");
            opaqueMask = json.getInt("opaqueMask");
        } catch (JSONException error) {
            Log.d("JSON ERROR", error.getLocalizedMessage());
        }
    }

    /**
     * initialData and initialSegments are not compared, so patterns decoded from different records
     * with the same values count as equal.
     */
    boolean isEqualTo(StrobePattern other) {
        if (segments != other.segments)
            return false;
        if (index != other.index)
            return false;
        if (timeout != other.timeout)
            return false;
        if (opaqueMask != other.opaqueMask)
            return false;
        return true;
    }

    void copyFrom(StrobePattern other) {
        segments = other.segments;
        index = other.index;
        timeout = other.timeout;
        opaqueMask = other.opaqueMask;
        // shares the same initial data array
        initialData = other.initialData;
        initialSegments = other.initialSegments;
    }

    /**
     * Records shorter than 4 bytes are skipped. After parseFrom52 the saved segment count is
     * reused, so 8-segment masks get the same bit swap again.
     */
    public void restore() {
        if (initialData != null && initialData.length >= 4) {
            if (initialSegments < 0) {
                parseFrom(initialData);
            } else {
                parseFrom52(initialData, initialSegments);
            }
        }
    }

    /**
     * A timeout of 100 makes isValid() true, while invalidate() sets 0 to make it false; both
     * reset the mask.
     */
    void validate() {
        timeout = 100;
        opaqueMask = StrobesState.allOpen;
    }

    public void invalidate() {
        timeout = 0;
        opaqueMask = StrobesState.allOpen;
    }

    public boolean isValid() {
        return timeout > 0;
    }

    /**
     * Applies the same bit swap that parseFrom52 uses, which undoes itself when applied twice.
     * Example: 0b01000001 becomes 0b10000010. Only bits 0–7 are rebuilt; for other segment counts
     * the mask is returned as it is.
     */
    public int opaqueMask52() {
        if (segments != 8) {
            return opaqueMask;
        }
        
        boolean A,B,C,D,E,F,G,H;

        A = ((opaqueMask & (1 << 0)) != 0);
        B = ((opaqueMask & (1 << 1)) != 0);
        C = ((opaqueMask & (1 << 2)) != 0);
        D = ((opaqueMask & (1 << 3)) != 0);
        E = ((opaqueMask & (1 << 4)) != 0);
        F = ((opaqueMask & (1 << 5)) != 0);
        G = ((opaqueMask & (1 << 6)) != 0);
        H = ((opaqueMask & (1 << 7)) != 0);

        int mask = 0;

        // bits 0/1 and 6/7 are swapped for 8-segment strobes
        mask |= A ? (1 << 1) : 0;
        mask |= B ? (1 << 0) : 0;
        mask |= C ? (1 << 2) : 0;
        mask |= D ? (1 << 3) : 0;
        mask |= E ? (1 << 4) : 0;
        mask |= F ? (1 << 5) : 0;
        mask |= H ? (1 << 6) : 0;
        mask |= G ? (1 << 7) : 0;

        return mask;
    }

    static StrobePattern random (Integer index) {
        StrobePattern inst = new StrobePattern();
        inst.index = index;
        // The timeout is one of 100, 110 .. 190, and the mask open or closed by even chance.
        inst.timeout = 100 + (int) (Math.random() * 10) * 10;
        inst.opaqueMask = (int) (Math.random() * 2) > 0 ? StrobesState.allOpen : StrobesState.closed2segm;
        return inst;
    }

    /**
     * The caller's seg becomes the segment count, and there is no 255 remap. data needs at least 4
     * bytes or indexing throws.
     */
    public void parseFrom52(byte[] data, int seg) {
        initialData = data;
        initialSegments = seg;

        int timeoutLow = data[0] & 0xFF;
        // Masking with 0xFF00 drops the sign extension of the signed byte; for example, bytes
        // 0x2C, 0x01 give 0x012C = 300.
        int timeoutHigh = (data[1] << 8) & 0xFF00;
        timeout = timeoutLow | timeoutHigh;

        segments = seg;

        int maskLow = data[2] & 0xFF;
        int maskHigh = (data[3] << 8) & 0xFF00;
        int mask = maskLow | maskHigh;

        // Only bits 0–7 survive the rebuild, so high-byte bits are dropped; raw 0x0102 becomes
        // 0x0001.
        if (seg == 8) {
            boolean A,B,C,D,E,F,G,H;

            A = ((mask & (1 << 0)) != 0);
            B = ((mask & (1 << 1)) != 0);
            C = ((mask & (1 << 2)) != 0);
            D = ((mask & (1 << 3)) != 0);
            E = ((mask & (1 << 4)) != 0);
            F = ((mask & (1 << 5)) != 0);
            G = ((mask & (1 << 6)) != 0);
            H = ((mask & (1 << 7)) != 0);

            mask = 0;

            mask |= A ? (1 << 1) : 0;
            mask |= B ? (1 << 0) : 0;
            mask |= C ? (1 << 2) : 0;
            mask |= D ? (1 << 3) : 0;
            mask |= E ? (1 << 4) : 0;
            mask |= F ? (1 << 5) : 0;
            mask |= H ? (1 << 6) : 0;
            mask |= G ? (1 << 7) : 0;
        }

        opaqueMask = mask;

        Log.e("MODE PATTERN", "TIMEOUT: " + timeout + " ::: OPAQUE MASK: " + opaqueMask);
    }

    /**
     * segments is left unchanged, and initialSegments -1 makes restore() pick this decoder again.
     */
    @Override
    public void parseFrom(byte[] data) {
        initialData = data;
        initialSegments = -1;

        int timeoutLow = data[0] & 0xFF;
        int timeoutHigh = (data[1] << 8) & 0xFF00;
        // a timeout of 255 is replaced by 67
        timeout = (timeoutLow | timeoutHigh);
        if (timeout == 255) {
            timeout = 67;
        }

        int maskLow = data[2] & 0xFF;
        int maskHigh = (data[3] << 8) & 0xFF00;
        opaqueMask = maskLow | maskHigh;

        Log.e("MODE PATTERN", "TIMEOUT: " + timeout + " ::: OPAQUE MASK: " + opaqueMask);
    }
}
