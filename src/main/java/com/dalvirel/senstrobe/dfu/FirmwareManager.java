/*
 * Fetches a firmware version number and firmware zip files from a remote bucket and keeps the
 * downloaded files in the app's files directory, keyed by frame segment count.
 * getLatestFirmwareVersionFromServer is the entry point: on a background thread it reads and
 * parses the version, then starts one download thread per segment file. Each finished download
 * stores its file path in a shared synchronized map, records the version in memory and in default
 * shared preferences, and notifies the static delegate. Callers then ask canUpdateFirmware or
 * firmwareFileAbsolutePath by segment count.
 */
package com.dalvirel.senstrobe.dfu;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Log;

import com.dalvirel.senstrobe.DalvirelApplication;
import com.dalvirel.senstrobe.datastructures.DalvirelUrls;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class FirmwareManager {

    /**
     * Single listener told after each completed file download; the call arrives on the download
     * thread, not the main thread, and assigning a new delegate replaces the previous one.
     */
    public static FirmwareManagerDelegate delegate;

    // Variables
    private static final String URLBasic = DalvirelUrls.RootBucketPath+"fw/";
    private static final String URLFirmwareVersion = URLBasic+"strobe_fw.json";

    private static final String URLFirmware2segm = URLBasic+"strobe_2.zip";
    private static final String URLFirmware8segm = URLBasic+"strobe_8.zip";
    private static final String URLFirmwareFV = URLBasic+"fv_strobe.zip";
    private static final String URLFirmwareOA = URLBasic+"oa_strobe.zip";

    /**
     * Maps segment count to absolute file path, filled only by downloads completed in this
     * process, so it is empty after a restart; synchronized because download threads write it
     * while other callers read it.
     */
    private static final Map<Integer, String> firmwareFileAbsolutePaths = Collections.synchronizedMap(new HashMap<>());

    /**
     * Stays 0 until a version body has been fetched and parsed.
     */
    public static Float latestRemoteFirmwareVersion = 0f;
    /**
     * Copied from latestRemoteFirmwareVersion each time a file finishes, so it holds the version
     * fetched before that download rather than anything read from the file itself.
     */
    public static Float lastDownloadedFirmwareVersion = 0f;
    public static boolean isInDFU = false;

    /**
     Determine if we can update firmware
     - parameter numberOfSegments: segment count for the frame that should be updated
     - returns: boolean
     */
    public static boolean canUpdateFirmware(int numberOfSegments) {
        String firmwareAbsolutePath = firmwareFileAbsolutePaths.get(numberOfSegments);
        if (firmwareAbsolutePath == null || firmwareAbsolutePath.length() == 0) return false;
        // A stored path is not enough: the file must still exist on disk, so a file deleted since
        // the download yields false.
        return (new File(firmwareAbsolutePath)).exists();
    }

    /**
     Get firmware file absolute path
     - parameter numberOfSegments: segment count for the frame that should be updated
     - returns: optional string - returns null if no path was stored, otherwise returns file absolute path
     */
    public static String firmwareFileAbsolutePath(int numberOfSegments) {
        return firmwareFileAbsolutePaths.get(numberOfSegments);
    }

    private static void setFirmwareFileAbsolutePath(int numberOfSegments, String path) {
        firmwareFileAbsolutePaths.put(numberOfSegments, path);
    }

    public static void getLatestFirmwareVersionFromServer(final Context context) {
        Thread t = new Thread() {
            @Override
            public void run() {
                try {
                    String result="";
                    URL url = new URL(URLFirmwareVersion);
                    BufferedReader br = new BufferedReader(new InputStreamReader(url.openStream()));
                    String line;
                    try {
                        while ((line = br.readLine()) != null) {
                            result+= line;
                        }
                    } finally {
                        br.close();
                    }

                    // Lines are joined with no separator, so a one-line body of "1.4" parses to
                    // 1.4f; empty or non-numeric text makes parseFloat throw, the catch below logs
                    // it, and no downloads start.
                    latestRemoteFirmwareVersion = Float.parseFloat(result);
                    // Runs only after the version is set, so every download thread started here
                    // records this fetched version.
                    downloadFirmwareFiles(context);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        t.start();
    }

    private static void downloadFirmwareFiles(Context context) {
        // Each call starts its own thread, so the files download in parallel and finish in any
        // order; in FV or OA mode only key 2 is fetched, because firmwareFileURL returns the same
        // file for any count in that mode.
        downloadFirmwareFile(context, 2);
        if (!DalvirelApplication.shared.isFVorOA()) {
            downloadFirmwareFile(context, 8);
        }
    }

    private static void downloadFirmwareFile(final Context context, final int numberOfSegments) {
        Thread t = new Thread() {
            @Override
            public void run() {
                try {
                    String firmwareFileURL = firmwareFileURL(numberOfSegments);
                    // Outside FV and OA mode, counts other than 2 or 8 map to an empty URL and end
                    // the thread without recording anything.
                    if (firmwareFileURL.length() == 0) { return; }

                    URL url = new URL(firmwareFileURL);
                    String outputFileName = outputFileName(numberOfSegments);
                    downloadFromUrl(context, url, outputFileName, numberOfSegments);

                    // Reached only when downloadFromUrl returned normally; each finished file
                    // rewrites the same preference key and calls the delegate again, so a full run
                    // outside FV and OA mode can notify twice.
                    lastDownloadedFirmwareVersion = latestRemoteFirmwareVersion;
                    PreferenceManager.getDefaultSharedPreferences(context).edit().putFloat("lastDownloadedFirmwareVersion", lastDownloadedFirmwareVersion).apply();
                    if (delegate != null) {
                        delegate.firmwareVersionDidUpdate();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        t.start();
    }

    private static void downloadFromUrl(Context context, URL url, String outputFileName, int numberOfSegments) throws IOException {
        try {
            Log.e("FW MNGR", "downloadFromUrl: "+url.toString());
            Log.e("FW MNGR", "outputFileName: "+outputFileName);
            Log.e("FW MNGR", "numberOfSegments: "+numberOfSegments);

            File file = new File(context.getFilesDir(), outputFileName);
            URLConnection ucon = url.openConnection();
            InputStream is = ucon.getInputStream();
            BufferedInputStream bis = new BufferedInputStream(is);

            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            // Reads in chunks of up to 102400 bytes, collecting the whole response in memory
            // before the file on disk is touched.
            byte[] buffer = new byte[1024*100];
            int length;

            try {
                while ((length = bis.read(buffer, 0, buffer.length)) != -1) {
                    byteStream.write(buffer, 0, length);
                }
            } finally {
                bis.close();
            }

            // The old file is removed only after the full response has arrived, so a failed read
            // leaves any earlier download in place.
            if (file.exists()) {
                file.delete();
            }

            try (FileOutputStream fos = new FileOutputStream(file)) {
                fos.write(byteStream.toByteArray());
                fos.flush();
            }
            // The path is stored only after the write completes; the file name carries no version,
            // so a newer download overwrites the older file under the same key.
            FirmwareManager.setFirmwareFileAbsolutePath(numberOfSegments, file.getAbsolutePath());
        } catch (IOException e) {
            e.printStackTrace();
            // The caller records the version as downloaded only when this returns.
            throw e;
        }
    }

    private static String firmwareFileURL(int numberOfSegments) {
        // OA is checked before FV, so if both report true the OA file is used; in either mode the
        // segment count does not change the URL.
        if (DalvirelApplication.shared.isOA()) {
            return URLFirmwareOA;
        } else if (DalvirelApplication.shared.isFV()){
            return URLFirmwareFV;
        }

        switch (numberOfSegments) {
            case 2: return URLFirmware2segm;
            case 8: return URLFirmware8segm;
        }
        return "";
    }

    private static String outputFileName(int numberOfSegments) {
        // Follows the same branch order as firmwareFileURL; for example, 8 segments outside FV and
        // OA mode gives strobe_8.zip in the files directory.
        if (DalvirelApplication.shared.isOA()) {
            return "oa_strobe.zip";
        } else if (DalvirelApplication.shared.isFV()) {
            return "fv_strobe.zip";
        }
        return "strobe_"+numberOfSegments+".zip";
    }
}
