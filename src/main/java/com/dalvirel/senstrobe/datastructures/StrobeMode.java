/*
 * Models a strobe mode as an index, a name, a segment count and a list of StrobePattern objects
 * handled in pairs. It is filled from device bytes, eight 4-byte patterns in parseFrom or four
 * with a segment count in parseFrom52, or from JSON through deserialize. serialize, isEqualTo and
 * copyFrom cover the first patternsCount patterns. The bytes of the last parse are kept so restore
 * can undo edits by parsing them again. The editing helpers count valid pairs, validate the next
 * pair, or drop a pair and pad the list with empty patterns.
 */
package com.dalvirel.senstrobe.datastructures;

import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StrobeMode implements Parseable{

    /**
     * Starts at 0xFF until deserialize or copyFrom sets it; the parse methods leave it unchanged.
     */
    public int index = 0xFF;
    public String name = "Unnamed";

    public int segmentsCount = 0;
    /**
     * Number of patterns the methods walk. The constructor and parseFrom use 8 and parseFrom52
     * sets 4. Lookups go up to this count, so the list must hold at least that many entries.
     */
    public int patternsCount = 8;

    public ArrayList<StrobePattern> patterns = new ArrayList<>();

    /**
     * Last byte array given to a parse method, kept by reference for restore.
     */
    private byte[] initialData;
    // The segments that parseFrom52 read initialData with, or -1 when parseFrom read it.
    private int initialSegments = -1;

    public boolean isPredefined = false;

    /**
     * Starts with eight empty patterns so patterns.get works up to the default count before any
     * parse.
     */
    public StrobeMode() {
        segmentsCount = 0;

        patterns.clear();
        for(int i = 0; i < patternsCount; i++) {
            patterns.add(new StrobePattern());
        }
    }

    /**
     * A JSON error is logged and the partly filled object is returned.
     */
    public JSONObject serialize() {
        JSONObject obj = new JSONObject();

        try {
            obj.put("index", index);
            obj.put("name", name);
            obj.put("segments", segmentsCount);
            obj.put("patternsCount", patternsCount);

            JSONArray patternsList = new JSONArray();
            for(int i = 0; i < patternsCount; i++) {
                JSONObject patternObj = patterns.get(i).serialize();
                patternsList.put(patternObj);
            }
            obj.put("patterns", patternsList);

        } catch (JSONException e) {
            Log.d("JSON ERROR", e.getLocalizedMessage());
        }
        return obj;
    }
    /**
     * Fills existing patterns in place, so the list must already hold patternsCount entries. A
     * JSON error stops partway and leaves the fields set so far.
     */
    public void deserialize(JSONObject obj) {
        if(obj == null) return;
        try {
            index = obj.getInt("index");
            name = obj.getString("name");
            segmentsCount = obj.getInt("segments");
            patternsCount = obj.getInt("patternsCount");

            JSONArray patternsList = obj.getJSONArray("patterns");
            for(int i = 0; i < patternsCount; i++) {
                JSONObject patternObj = patternsList.getJSONObject(i);
                patterns.get(i).deserialize(patternObj);
            }

        } catch (JSONException e) {
            Log.d("JSON ERROR", e.getLocalizedMessage());
        }
    }

    /**
     * Compares only the first patternsCount patterns; isPredefined is not compared.
     */
    public boolean isEqualTo(StrobeMode otherMode) {
        if(index != otherMode.index) return false;
        if(!name.equals(otherMode.name)) return false;
        if(segmentsCount != otherMode.segmentsCount) return false;
        if(patternsCount != otherMode.patternsCount) return false;

        for(int i= 0; i < patternsCount; i++) {
            if(!patterns.get(i).isEqualTo(otherMode.patterns.get(i))) {
                return false;
            }
        }

        return true;
    }

    public void copyFrom(StrobeMode otherMode) {
        index = otherMode.index;
        name = "" + otherMode.name;
        segmentsCount = otherMode.segmentsCount;
        patternsCount = otherMode.patternsCount;

        isPredefined = otherMode.isPredefined;

        // Copies into the existing patterns, adding empty ones up to the other mode's count.
        while(patterns.size() < patternsCount) {
            patterns.add(new StrobePattern());
        }
        for(int i= 0; i < patternsCount; i++) {
            patterns.get(i).copyFrom(otherMode.patterns.get(i));
        }
    }

    /**
     * Returns true when the mode is not predefined and its index is above 0. The default 0xFF
     * therefore counts as dynamic unless isPredefined is set.
     */
    public boolean isDynamic() {
        return !isPredefined && index > 0;
    }

    /**
     * Parses initialData again with the parse that first read it.
     */
    public void restore() {
        // With no earlier parse, nothing changes. index and name are never restored, since neither
        // parse sets them.
        if(initialData != null) {
            if(initialSegments < 0) {
                parseFrom(initialData);
            } else {
                parseFrom52(initialData, initialSegments);
            }
        }
    }

    /**
     * Walks patterns in pairs (0,1), (2,3) and so on, counting pairs where both patterns are
     * valid. For example, with eight patterns where only 0, 1, 4 and 5 are valid, the result is 2.
     */
    public int validPatternsCount() {
        int count = 0;

        for(int i = 0; i < patternsCount; i+=2) {
            StrobePattern p1 = patterns.get(i);
            StrobePattern p2 = patterns.get(i+1);

            if(p1.isValid() && p2.isValid()) {
                count += 1;
            }
        }

        return count;
    }

    /**
     * Uses the valid pair count as the next pair slot, which assumes valid pairs sit at the front;
     * only the first pattern of that pair is validated.
     */
    void addPattern() {
        int index = validPatternsCount();

        patterns.get(index * 2).validate();
    }
    public void addPatternsPair() {
        int index = validPatternsCount();

        // With two valid pairs, index is 2 and patterns 4 and 5 are validated.
        patterns.get(index * 2).validate();
        patterns.get((index * 2) + 1).validate();
    }
    public void removePattern(int i) {
        // The second remove uses the same position because the first shifted the pair's second
        // pattern into it; for example, i = 1 removes patterns 2 and 3. The two empty patterns
        // keep the list length, and the loop renumbers indices to positions.
        patterns.remove(i * 2);
        patterns.remove(i * 2);

        patterns.add(new StrobePattern());
        patterns.add(new StrobePattern());

        for(int j = 0; j < patternsCount; j++) {
            patterns.get(j).index = j;
        }
    }

    public void parseSingleModeFrom(byte[] data) {
    }

    /**
     * Records the bytes and segments for restore, sets patternsCount to 4 and passes segments on
     * to each pattern's parseFrom52; only the first 16 bytes are read.
     */
    public void parseFrom52(byte[] data, int segments) {
        initialData = data;
        initialSegments = segments;

        patternsCount = 4;
        segmentsCount = segments;

        // The list is rebuilt rather than refilled, so only 4 patterns remain and previously held
        // pattern objects are no longer in the mode.
        patterns.clear();

        int idx = 0;

        for(int i = 0; i < patternsCount; i++) {
            StrobePattern pattern = new StrobePattern();
            pattern.index = i;

            // Pattern i reads bytes 4i to 4i+3; for example, pattern 2 reads bytes 8 to 11.
            byte[] subData = Arrays.copyOfRange(data, idx, idx + 4);
            idx +=4;

            pattern.parseFrom52(subData, segmentsCount);
            patterns.add(pattern);
        }

        // Log
        Log.e("DEVICE MODE 52", "INDEX: " + index + " ::: NAME: " + name + " ::: SEGMENTS: " + segmentsCount);
    }


    /**
     * Reads eight 4-byte patterns from the first 32 bytes; segmentsCount, index and name keep
     * their values.
     */
    @Override
    public void parseFrom(byte[] data) {
        initialData = data;
        initialSegments = -1;

        patternsCount = 8;

        patterns.clear();

        int idx = 0;

        for(int i = 0; i < patternsCount; i++) {
            StrobePattern pattern = new StrobePattern();
            pattern.index = i;

            byte[] subData = Arrays.copyOfRange(data, idx, idx + 4);
            idx +=4;

            pattern.parseFrom(subData);
            patterns.add(pattern);
        }

        // Log
        Log.e("DEVICE MODE", "INDEX: " + index + " ::: NAME: " + name + " ::: SEGMENTS: " + segmentsCount);
    }

    public byte[] toBytes()
    {
        byte[] bytes = new byte[1];


        return bytes;
    }

}
