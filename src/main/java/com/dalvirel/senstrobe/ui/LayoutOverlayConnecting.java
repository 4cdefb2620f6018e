/*
 * Overlay that shows progress while several strobes connect one after another: the current and
 * total counts, the successful and failed counts, and a progress bar. The caller keeps the public
 * counters up to date, calls updateLabels to redraw, and calls reset before a new run. Two Timers
 * count elapsed seconds, one for the current connection and one for the whole run; each start
 * method cancels the previous timer of its kind. initSubviews must run before updateLabels,
 * because updateLabels uses the views without null checks.
 */
package com.dalvirel.senstrobe.ui;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvirel.senstrobe.R;
import com.dalvirel.senstrobe.DalvirelApplication;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class LayoutOverlayConnecting extends RelativeLayout {

    public int totalToConnect;
    public int currentIndexConnect;
    int singleTimeSec = 0;
    int totalTimeSec = 0;
    public int successful;
    public int failed;

    Timer singleTimer;
    Timer totalTimer;

    public TextView textTotalCount;
    public TextView textSingleTime;
    public TextView textTotalTime;
    public TextView textSuccessfulCount;
    public TextView textFailedCount;
    public ProgressBar progressBar;

    public void reset() {
        // -1 marks a value not yet set; with a total of -1, updateLabels shows 0 progress.
        totalToConnect = -1;
        currentIndexConnect = -1;
        successful = 0;
        failed = 0;
    }

    public LayoutOverlayConnecting(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    void initSubviews() {
        textTotalCount = (TextView) findViewById(R.id.textTotalCount);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        textSingleTime = (TextView) findViewById(R.id.textSingleTime);
        textTotalTime = (TextView) findViewById(R.id.textTotalTime);
        textSuccessfulCount = (TextView) findViewById(R.id.textSuccessfulCount);
        textFailedCount = (TextView) findViewById(R.id.textFailedCount);

        // The OA variant tints the bar yellow and the other variants tint it blue; SRC_IN keeps
        // the drawable's shape and replaces its colour.
        int colorProgressBar = getResources().getColor(DalvirelApplication.shared.isOA() ? R.color.yellowOA : R.color.colorBlueFill, null);
        progressBar.getProgressDrawable().setColorFilter(colorProgressBar, PorterDuff.Mode.SRC_IN);
    }

    public void startSingleConnectTimer() {
        // The counter starts at -1 because the task runs at once and increments first, so the
        // first tick reads 0.
        singleTimeSec = -1;
        stopSingleConnectTimer();
        singleTimer = new Timer();
        TimerTask singleTimerTask = new TimerTask() {
            @Override
            public void run() {
                LayoutOverlayConnecting.this.singleTimeSec++;
                // For example, 125 s gives m = 2 and s = 5, which formats as 02:05.
                final int m = singleTimeSec / 60;
                final int s = singleTimeSec % 60;
                // the elapsed time text is built but not displayed
                String.format(Locale.ENGLISH, "Connection Time: %02d:%02d", m, s);
            }
        };
        // The first run is immediate, then the task repeats every 1000 ms on the timer's own
        // thread.
        singleTimer.schedule(singleTimerTask, 0, 1000);
    }

    public void stopSingleConnectTimer() {
        if (singleTimer != null) {
            // A cancelled Timer cannot take new tasks, which is why the start methods create a new
            // one.
            singleTimer.cancel();
        }
    }

    public void startTotalConnectTimer() {
        stopTotalConnectTimer();
        totalTimeSec = -1;
        totalTimer = new Timer();
        TimerTask totalTimerTask = new TimerTask() {
            @Override
            public void run() {
                LayoutOverlayConnecting.this.totalTimeSec++;
                final int m = totalTimeSec / 60;
                final int s = totalTimeSec % 60;
                // the elapsed time text is built but not displayed
                String.format(Locale.ENGLISH, "Total Time: %02d:%02d", m, s);
            }
        };
        totalTimer.schedule(totalTimerTask, 0, 1000);
    }

    public void stopTotalConnectTimer() {
        if (totalTimer != null) {
            totalTimer.cancel();
        }
    }

    public void updateLabels() {
        final String textTotal = "Connecting Strobe " + currentIndexConnect + " of " + totalToConnect;
        // The count line updates only while currentIndexConnect does not exceed totalToConnect, so
        // an index past the total leaves the last valid text in place.
        if (currentIndexConnect <= totalToConnect) {
            textTotalCount.setText(textTotal);
        }
        final String textSuccessful = "Connected Successfully: " + successful;
        textSuccessfulCount.setText(textSuccessful);
        final String textFailed = "Failed to connect: " + failed;
        textFailedCount.setText(textFailed);

        float progressValue = 0;
        if (totalToConnect <= 0) {
            progressValue = 0;
        } else {
            // currentIndexConnect is 1-based: strobe 1 of 4 shows (1-1)/4 = 0% and strobe 3 of 4
            // shows 50%. The float casts avoid integer division.
            progressValue = (float) (currentIndexConnect - 1) / (float) totalToConnect;
            progressValue *= 100;
        }

        // The value is floored before the int cast, so 1 of 3 (33.33) shows 33.
        progressBar.setProgress((int) Math.floor(progressValue));
    }
}
