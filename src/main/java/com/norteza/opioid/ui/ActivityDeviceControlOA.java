/*
 * Drives one connected strobe device, looked up by key in the application's Bluetooth manager. It
 * offers three mode buttons, Normal (all open) and Impaired (all closed) state buttons, and two
 * one-second timers. The activity registers as the strobe's delegate, and the callbacks show or
 * hide a connecting overlay. Each refresh runs setup(), which copies the strobe's state into the
 * activeMode, newMode, strobesAllOpen and strobesAllClose fields, and then updateButtons(), which
 * redraws every button from those fields. The timers share baselineTime and impairedTime: stopping
 * the baseline count seeds the impaired countdown, Impaired counts it down to zero, and the
 * countdown then beeps and switches back to Normal.
 */
package com.norteza.opioid.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.norteza.opioid.ApplicationOA;
import com.norteza.opioid.R;
import com.dalvirel.senstrobe.datastructures.DalvirelStrobe;
import com.dalvirel.senstrobe.datastructures.DalvirelStrobeDelegate;
import com.dalvirel.senstrobe.datastructures.StrobeMode;
import com.dalvirel.senstrobe.dfu.FirmwareManager;
import com.dalvirel.senstrobe.translator.Translator;
import com.dalvirel.senstrobe.translator.TranslatorKeys;
import com.dalvirel.senstrobe.ui.ActivityTranslatedBase;

import java.util.ArrayList;
import java.util.Locale;

public class ActivityDeviceControlOA extends ActivityTranslatedBase implements DalvirelStrobeDelegate
{
    /**
     * Tag used only for the log lines in this activity.
     */
    private static String TAG = "ActivityDeviceControlOA";

    RelativeLayout parentView;
    TextView textViewFWVersion;
    FrameLayout overlayView;
    /**
     * Resolved in onCreate from the "DeviceKey" extra; setup, updateButtons, reset and the button
     * handlers dereference it without a null check, so they rely on the lookup having found a
     * strobe.
     */
    DalvirelStrobe strobe;
    /**
     * Checked and cleared in strobeDidUpdateSettings, where it triggers the saved toast.
     */
    private boolean pendingSave;
    TextView overlayText;

    /**
     * Index of the mode currently reported by the strobe, -1 until setup reads it; newMode is the
     * index last tapped, and updateButtons draws the two differently while they differ.
     */
    int activeMode;
    int newMode;
    /**
     * These two flags drive the selected background of the Normal and Impaired buttons; they are
     * set locally on each tap and overwritten from the strobe state whenever setup runs.
     */
    boolean strobesAllOpen;
    boolean strobesAllClose;

    TextView textViewBaselineTimerTitle;
    TextView textViewBaselineTimerValue;
    TextView textViewImpairedTimerTitle;
    TextView textViewImpairedTimerValue;
    Button btnStartTimer;
    /**
     * Each timer is a Handler/Runnable pair that is null while the timer is stopped;
     * onImpairedButton tests the runnable for null to tell whether the countdown is already
     * running.
     */
    private Handler handlerBaselineTimer;
    private Runnable runnableBaselineTimer;
    /**
     * Seconds counted up by the baseline timer.
     */
    int baselineTime;
    private Handler handlerImpairedTimer;
    private Runnable runnableImpairedTimer;
    /**
     * Seconds left on the impaired countdown, seeded from baselineTime whenever the baseline stops
     * or a mode or Normal is chosen.
     */
    int impairedTime;

    Button btnResetTimer;
    Button btnStopTimer;
    Button btnModeA;
    Button btnModeB;
    Button btnModeC;
    Button btnNormal;
    Button btnImpaired;

    /**
     * Sets the same "nothing selected" values that reset() restores.
     */
    public ActivityDeviceControlOA() {
        pendingSave = false;
        activeMode = -1;
        newMode = -1;
        strobesAllOpen = false;
        strobesAllClose = false;
        baselineTime = 0;
        impairedTime = 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_control);
        parentView = findViewById(R.id.activity_device_control);
        textViewFWVersion = findViewById(R.id.textViewFWVersion);
        overlayView = findViewById(R.id.overlayView);
        overlayText = findViewById(R.id.overlayText);
        overlayText.setText(Translator.stringForKey(TranslatorKeys.KeyConnectingToStrobe));

        btnStartTimer = findViewById(R.id.btnStartTimer);
        btnStopTimer = findViewById(R.id.btnStopTimer);
        btnResetTimer = findViewById(R.id.btnResetTimer);

        btnStopTimer.setEnabled(false);
        btnStopTimer.setBackground(getResources().getDrawable(R.drawable.btn_bg_disabled, null));
        btnStopTimer.setTextColor(getResources().getColor(R.color.gray, null));

        textViewBaselineTimerTitle = findViewById(R.id.textViewBaselineTimerTitle);
        textViewBaselineTimerValue = findViewById(R.id.textViewBaselineTimerValue);

        btnModeA = findViewById(R.id.btnModeA);
        btnModeB = findViewById(R.id.btnModeB);
        btnModeC = findViewById(R.id.btnModeC);
        btnNormal = findViewById(R.id.btnNormal);
        btnImpaired = findViewById(R.id.btnImpaired);

        textViewImpairedTimerTitle = findViewById(R.id.textViewImpairedTimerTitle);
        textViewImpairedTimerValue = findViewById(R.id.textViewImpairedTimerValue);

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null)
        {
            // The delegate is added only when a strobe is found, so connection and settings
            // callbacks reach this screen only in that case.
            String key = (String) extras.getSerializable("DeviceKey");
            strobe = ApplicationOA.bluetoothManager.discoveredStrobes.get(key);
            if (strobe != null)
                strobe.addDelegate(this);
            Log.e(TAG,"Key From Intent: " + key);
        }

        setup();

        // Runs after setup, so strobesAllClose is forced false even if the strobe reported it
        // closed, and the Impaired button starts unselected.
        baselineTime = 0;
        impairedTime = 0;
        strobesAllClose = false;
        updateButtons();

        // With the ShowToast extra set, the overlay shows the connect-delay hint and the state
        // buttons stay disabled until a settings callback hides the overlay.
        Boolean showOverlay = (Boolean) intent.getExtras().getSerializable("ShowToast");
        if (showOverlay) {
            overlayView.setVisibility(View.VISIBLE);
            disableStateButtons();
            overlayText.setText(Translator.stringForKey(TranslatorKeys.KeyConnectDelayHint));
        }

        // Positioning is deferred to the first layout pass, because the parent has no size yet
        // during onCreate.
        measure();
    }

    /**
     * Greys out only Normal and Impaired; the mode buttons keep whatever updateButtons gave them.
     */
    void disableStateButtons() {
        btnNormal.setEnabled(false);
        btnNormal.setBackground(getResources().getDrawable(R.drawable.btn_bg_disabled, null));
        btnNormal.setTextColor(getResources().getColor(R.color.gray, null));
        btnImpaired.setEnabled(false);
        btnImpaired.setBackground(getResources().getDrawable(R.drawable.btn_bg_disabled, null));
        btnImpaired.setTextColor(getResources().getColor(R.color.gray, null));
    }

    /**
     * Enables everything first, then disables each mode button that the strobe's settings do not
     * contain, and disables the state buttons while the overlay is visible.
     */
    void updateButtons() {
        btnNormal.setEnabled(true);
        btnImpaired.setEnabled(true);
        btnModeA.setEnabled(true);
        btnModeB.setEnabled(true);
        btnModeC.setEnabled(true);

        ArrayList<Button> btns = new ArrayList<>();
        btns.add(btnModeA);
        btns.add(btnModeB);
        btns.add(btnModeC);
        for(int i = 0; i < btns.size(); i++) {
            // A button exists only if modes has an entry at its index; with two modes, btnModeC is
            // disabled and drawn grey.
            StrobeMode mode = strobe.settings.modes.size() > i ? strobe.settings.modes.get(i) : null;
            boolean exists = (mode != null);
            Button btn = btns.get(i);
            btn.setEnabled(exists);
            if (exists) {
                // Selected if it is the active mode, highlighted if only tapped, otherwise normal;
                // for example, activeMode 0 and newMode 2 give A selected, B normal and C
                // highlighted with yellow text.
                int bgId = activeMode != i ?
                        newMode == i ? R.drawable.btn_bg_highlighted_oa :
                                R.drawable.btn_bg_normal
                        : R.drawable.btn_bg_selected_oa;
                btn.setBackground(getResources().getDrawable(bgId, null));
                btn.setTextColor(getResources().getColor(bgId == R.drawable.btn_bg_highlighted_oa ? R.color.yellowOA : R.color.white, null));
            }
            else {
                btn.setBackground(getResources().getDrawable(R.drawable.btn_bg_disabled, null));
                btn.setTextColor(getResources().getColor(R.color.gray, null));
            }
        }

        // An overlay means the strobe is still connecting or reading, so the state buttons enabled
        // above are switched off again.
        if (overlayView.getVisibility() == View.VISIBLE) {
            disableStateButtons();
        } else {
            btnNormal.setEnabled(true);
            btnImpaired.setEnabled(true);

            int bgId = strobesAllOpen ? R.drawable.btn_bg_selected_oa : R.drawable.btn_bg_normal;
            btnNormal.setBackground(getResources().getDrawable(bgId, null));

            bgId = strobesAllClose ? R.drawable.btn_bg_selected_oa : R.drawable.btn_bg_normal;
            btnImpaired.setBackground(getResources().getDrawable(bgId, null));

            btnNormal.setTextColor(getResources().getColor(R.color.white, null));
            btnImpaired.setTextColor(getResources().getColor(R.color.white, null));
        }

        // The English locale keeps a dot as the decimal separator; a firmware version of 1.5 shows
        // as "<label>: 1.50".
        if (textViewFWVersion != null) {
            textViewFWVersion.setText(String.format(Locale.ENGLISH, "%s: %.2f",
                    Translator.stringForKey(TranslatorKeys.KeyFirmwareVersion),
                    strobe.settings.state.strobesFirmwareVersion));
        }
    }

    /**
     * Timer controls as they are after Normal: Reset and Start are available, Stop is off because
     * nothing is running yet, and the baseline value turns yellow.
     */
    void enableTimerButtons() {
        btnResetTimer.setEnabled(true);
        btnResetTimer.setBackground(getResources().getDrawable(R.drawable.btn_bg_highlighted_oa, null));
        btnResetTimer.setTextColor(getResources().getColor(R.color.yellowOA, null));

        btnStopTimer.setEnabled(false);
        btnStopTimer.setBackground(getResources().getDrawable(R.drawable.btn_bg_disabled, null));
        btnStopTimer.setTextColor(getResources().getColor(R.color.gray, null));

        btnStartTimer.setEnabled(true);
        btnStartTimer.setBackground(getResources().getDrawable(R.drawable.btn_bg_green, null));
        btnStartTimer.setTextColor(getResources().getColor(R.color.green, null));

        textViewBaselineTimerValue.setTextColor(getResources().getColor(R.color.yellowOA, null));
    }

    /**
     * Used when Impaired is pressed: all timer controls go grey, and the baseline value is dimmed
     * while the countdown runs.
     */
    void disableTimerButtons() {
        btnStartTimer.setEnabled(false);
        btnStartTimer.setBackground(getResources().getDrawable(R.drawable.btn_bg_disabled, null));
        btnStartTimer.setTextColor(getResources().getColor(R.color.gray, null));

        btnStopTimer.setEnabled(false);
        btnStopTimer.setBackground(getResources().getDrawable(R.drawable.btn_bg_disabled, null));
        btnStopTimer.setTextColor(getResources().getColor(R.color.gray, null));

        btnResetTimer.setEnabled(false);
        btnResetTimer.setBackground(getResources().getDrawable(R.drawable.btn_bg_disabled, null));
        btnResetTimer.setTextColor(getResources().getColor(R.color.gray, null));

        textViewBaselineTimerValue.setTextColor(getResources().getColor(R.color.gray, null));
    }

    /**
     * Called while the baseline timer runs, so that no mode or state can be sent during a
     * measurement; onStopTimerButton undoes it through updateButtons.
     */
    void disableButtons() {
        btnModeA.setEnabled(false);
        btnModeB.setEnabled(false);
        btnModeC.setEnabled(false);
        btnNormal.setEnabled(false);
        btnImpaired.setEnabled(false);

        // Change Background Drawable
        btnModeA.setBackground(getResources().getDrawable(R.drawable.btn_bg_disabled, null));
        btnModeB.setBackground(getResources().getDrawable(R.drawable.btn_bg_disabled, null));
        btnModeC.setBackground(getResources().getDrawable(R.drawable.btn_bg_disabled, null));
        btnNormal.setBackground(getResources().getDrawable(R.drawable.btn_bg_disabled, null));
        btnImpaired.setBackground(getResources().getDrawable(R.drawable.btn_bg_disabled, null));

        // Change Text Color
        btnModeA.setTextColor(getResources().getColor(R.color.gray, null));
        btnModeB.setTextColor(getResources().getColor(R.color.gray, null));
        btnModeC.setTextColor(getResources().getColor(R.color.gray, null));
        btnNormal.setTextColor(getResources().getColor(R.color.gray, null));
        btnImpaired.setTextColor(getResources().getColor(R.color.gray, null));

    }

    /**
     * Runs from onCreate, onResume and both settings callbacks. Clearing shouldAskForFWUpdate
     * before showing the dialog means each time the flag is set produces just one dialog, however
     * often setup repeats.
     */
    void setup() {
        activeMode = strobe.settings.state.modeCurrent;
        newMode = activeMode;
        strobesAllOpen = strobe.settings.state.strobesAllOpen;
        strobesAllClose = strobe.settings.state.strobesAllClose;

        if (strobe.settings.shouldAskForFWUpdate) {
            strobe.settings.shouldAskForFWUpdate = false;
            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which){
                        case DialogInterface.BUTTON_NEGATIVE:
                            FirmwareManager.isInDFU = false;
                            break;
                    }
                }
            };

            AlertDialog.Builder builder = new AlertDialog.Builder(ActivityDeviceControlOA.this);
            builder.setTitle(Translator.stringForKey(TranslatorKeys.KeyTitleFirmwareUpdate));
            builder.setMessage(Translator.stringForKey(TranslatorKeys.KeyFirmwareAvailable))
                    .setPositiveButton(Translator.stringForKey(TranslatorKeys.KeyOk), dialogClickListener)
                    .show();
        }
    }

    /**
     * Drops this activity as delegate and clears the strobe's settings; the timer handlers are
     * stopped separately in onDestroy.
     */
    void reset() {
        activeMode = -1;
        newMode = -1;
        strobesAllOpen = false;
        strobesAllClose = false;
        strobe.removeDelegate(this);
        strobe.settings.reset();
        baselineTime = 0;
        impairedTime = 0;
    }

    /**
     * Clears the strobe's uiDelegate and disconnects through the manager by key before finishing;
     * finish leads to onDestroy, which runs reset again and also calls strobe.disconnect().
     */
    public void onBackButton(View view) {
        reset();
        strobe.uiDelegate = null;
        strobesAllClose = false;
        strobesAllOpen = false;
        ApplicationOA.bluetoothManager.disconnectDeviceWithKey(strobe.key);
        finish();
    }

    public void onInfoButton(View view) {
        String infoMessage = Translator.stringForKey(TranslatorKeys.KeyFVControlInfo);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(Translator.stringForKey(TranslatorKeys.KeyInfo));
        builder.setMessage(infoMessage);
        builder.setIcon(R.mipmap.app_icon);
        builder.setNegativeButton(Translator.stringForKey(TranslatorKeys.KeyOk), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();


    }

    /**
     * The button's tag holds the mode index as text, so a tag of "1" sets newMode to 1.
     * updateButtons runs first so the tap is highlighted even when no command can be written.
     */
    public void onModeButton(View view) {
        String clicked = (String) view.getTag();
        newMode = Integer.parseInt(clicked);
        Log.e(TAG, "Clicked Mode: " + newMode);
        updateButtons();
        if (strobe.canWriteCommand()) {
            // A mode write is sent with speed 0, and the screen then treats the strobe as all
            // open, which selects Normal.
            strobe.writeModeAndSpeed(newMode, 0);
            strobesAllOpen = true;
            strobesAllClose = false;
            updateButtons();
        }
        // Any running countdown is cancelled and reseeded from the baseline, so the next Impaired
        // press counts down the full measured time.
        stopImpairedTimer();
        impairedTime = baselineTime;
        updateTimerLabels();
    }

    /**
     * Also invoked with a null view when the countdown ends. It reseeds impairedTime from
     * baselineTime before enabling the timer controls, so both labels show the same time.
     */
    public void onNormalButton(View view) {
        stopImpairedTimer();
        impairedTime = baselineTime;
        updateTimerLabels();
        enableTimerButtons();
        if (strobe.canWriteCommand()) {
            strobesAllOpen = true;
            strobesAllClose = false;
            strobe.writeAllOpenClose(strobesAllOpen, strobesAllClose);
            updateButtons();
        }
    }

    /**
     * The timer controls are disabled even when no command can be written.
     */
    public void onImpairedButton(View view) {
        disableTimerButtons();
        if (strobe.canWriteCommand()) {
            strobesAllOpen = false;
            strobesAllClose = true;
            strobe.writeAllOpenClose(strobesAllOpen, strobesAllClose);
            updateButtons();

            // The countdown starts only when none is running; startImpairedTimer returns at once
            // if impairedTime is 0, for example when no baseline was ever measured.
            if (runnableImpairedTimer == null)
                startImpairedTimer();
        }
    }

    /**
     * Stops both timers before starting the baseline, so only one timer ticks at a time.
     * baselineTime is not cleared, so a restart continues from the shown value until Reset zeroes
     * it.
     */
    public void onStartTimerButton(View view) {
        updateTimerLabels();
        stopImpairedTimer();
        stopBaselineTimer();
        startBaselineTimer();

        btnStartTimer.setEnabled(false);
        btnStartTimer.setBackground(getResources().getDrawable(R.drawable.btn_bg_disabled, null));
        btnStartTimer.setTextColor(getResources().getColor(R.color.gray, null));

        btnStopTimer.setEnabled(true);
        btnStopTimer.setBackground(getResources().getDrawable(R.drawable.btn_bg_red, null));
        btnStopTimer.setTextColor(getResources().getColor(R.color.red, null));

        btnResetTimer.setEnabled(false);
        btnResetTimer.setBackground(getResources().getDrawable(R.drawable.btn_bg_disabled, null));
        btnResetTimer.setTextColor(getResources().getColor(R.color.gray, null));

        // The mode and state buttons are locked for the whole baseline measurement.
        disableButtons();
    }

    /**
     * Copies the measured time into the countdown; 95 seconds shows as 01:35 on both labels.
     */
    public void onStopTimerButton(View view) {
        stopBaselineTimer();
        impairedTime = baselineTime;
        updateTimerLabels();

        btnResetTimer.setEnabled(true);
        btnResetTimer.setBackground(getResources().getDrawable(R.drawable.btn_bg_highlighted_oa, null));
        btnResetTimer.setTextColor(getResources().getColor(R.color.yellowOA, null));

        btnStopTimer.setEnabled(false);
        btnStopTimer.setBackground(getResources().getDrawable(R.drawable.btn_bg_disabled, null));
        btnStopTimer.setTextColor(getResources().getColor(R.color.gray, null));

        btnStartTimer.setEnabled(true);
        btnStartTimer.setBackground(getResources().getDrawable(R.drawable.btn_bg_green, null));
        btnStartTimer.setTextColor(getResources().getColor(R.color.green, null));

        // Re-enables the mode and state buttons that onStartTimerButton locked.
        updateButtons();
    }

    /**
     * Only the values and labels are cleared; Reset is disabled while the baseline runs, so no
     * timer is ticking here.
     */
    public void onResetTimerButton(View view) {
        baselineTime = 0;
        impairedTime = 0;
        updateTimerLabels();
    }

    /**
     * Because stopBaselineTimer nulls the runnable, a fresh Runnable and Handler are always
     * created here. The Handler binds to the calling thread's looper, the UI thread for button
     * taps, and the first tick comes after one second.
     */
    private void startBaselineTimer() {
        stopBaselineTimer();
        if (runnableBaselineTimer == null) {
            runnableBaselineTimer = new Runnable() {
                @Override
                public void run() {
                    baselineTimerRun();
                }
            };
            handlerBaselineTimer = new Handler();
        }
        handlerBaselineTimer.postDelayed(runnableBaselineTimer, 1 * 1000); //ms
    }

    /**
     * Nulling both fields marks the timer as stopped; the start methods and onImpairedButton test
     * for that.
     */
    private void stopBaselineTimer() {
        if (runnableBaselineTimer != null && handlerBaselineTimer != null) {
            handlerBaselineTimer.removeCallbacks(runnableBaselineTimer);
            runnableBaselineTimer = null;
            handlerBaselineTimer = null;
        }
    }

    /**
     * Each tick reposts itself, so the chain ends only when stopBaselineTimer removes the pending
     * callback.
     */
    void baselineTimerRun() {
        baselineTime += 1;
        updateTimerLabels();
        handlerBaselineTimer.postDelayed(runnableBaselineTimer, 1 * 1000); //ms
    }

    /**
     * Stops the baseline first so the two timers never tick together, and stops any earlier
     * countdown so only one chain of callbacks exists.
     */
    private void startImpairedTimer() {
        stopBaselineTimer();
        stopImpairedTimer();
        if (impairedTime == 0)
            return;
        if (runnableImpairedTimer == null) {
            runnableImpairedTimer = new Runnable() {
                @Override
                public void run() {
                    impairedTimerRun();
                }
            };
            handlerImpairedTimer = new Handler();
        }
        handlerImpairedTimer.postDelayed(runnableImpairedTimer, 1 * 1000); //ms
    }

    private void stopImpairedTimer() {
        if (runnableImpairedTimer != null && handlerImpairedTimer != null) {
            handlerImpairedTimer.removeCallbacks(runnableImpairedTimer);
            runnableImpairedTimer = null;
            handlerImpairedTimer = null;
        }
    }

    /**
     * Decrements before checking, so the beeps fall on the ticks that reach 2, 1 and 0. Each beep
     * uses its own ToneGenerator at volume 100, released after the tone's duration.
     */
    private void impairedTimerRun() {
        impairedTime -= 1;
        updateTimerLabels();
        if (impairedTime <= 2) {
            new Handler().postDelayed(
                    new Runnable() {
                        public void run() {
                            final ToneGenerator toneGen = new ToneGenerator(AudioManager.STREAM_MUSIC, 100);
                            // long beep when the countdown reaches zero
                            int duration = impairedTime == 0 ? 1000 : 150;
                            toneGen.startTone(ToneGenerator.TONE_CDMA_ABBR_ALERT, duration);
                            // released once the beep has played
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    toneGen.release();
                                }
                            }, duration);
                        }
                    }, 50);
        }
        // At zero the chain stops. One second later onNormalButton reseeds the countdown from the
        // baseline, re-enables the timer controls and writes all open if the strobe accepts
        // commands.
        if (impairedTime == 0) {
            stopImpairedTimer();
            new Handler().postDelayed(
                    new Runnable() {
                        public void run() {
                            onNormalButton(null);
                        }
                    },
                    1000);
        }
        else
        {
            // Reposted only while time remains, which keeps the countdown from going below zero.
            handlerImpairedTimer.postDelayed(runnableImpairedTimer, 1 * 1000); //ms
        }
    }

    /**
     * Both labels use mm:ss from whole seconds, so 125 seconds shows as 02:05. Minutes are not
     * capped, and 6000 seconds shows as 100:00.
     */
    private void updateTimerLabels() {
        int minutes = baselineTime / 60;
        int seconds = baselineTime % 60;
        String label = String.format(Locale.ENGLISH,"%02d:%02d", minutes, seconds);
        textViewBaselineTimerValue.setText(label);

        minutes = impairedTime / 60;
        seconds = impairedTime % 60;
        String label2 = String.format(Locale.ENGLISH,"%02d:%02d", minutes, seconds);
        textViewImpairedTimerValue.setText(label2);
    }

    /**
     * Delegate callbacks may arrive off the UI thread, so the view changes are posted with
     * runOnUiThread.
     */
    @Override
    public void strobeDidConnect(DalvirelStrobe strobe) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                overlayText.setText(Translator.stringForKey(TranslatorKeys.KeyReadingData));
                overlayView.setVisibility(View.VISIBLE);
                disableStateButtons();
            }
        });
    }

    @Override
    public void strobeDidDisconnect(DalvirelStrobe strobe) {
        finish();
    }

    @Override
    public void strobeDidFailToConnect(DalvirelStrobe strobe) {
        // A failed connection detaches the screen, asks the manager to drop the device by key, and
        // closes the screen.
        reset();
        ApplicationOA.bluetoothManager.disconnectDeviceWithKey(strobe.key);
        finish();
    }

    @Override
    public void strobeDidReadGATT(DalvirelStrobe strobe) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                overlayView.setVisibility(View.VISIBLE);
                disableStateButtons();
            }
        });
    }

    @Override
    public void strobeDidReadSettings(final DalvirelStrobe strobe) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                overlayView.setVisibility(View.GONE);
                setup();
                updateButtons();
                strobe.writeAllOpenClose(true, false);
                if (textViewFWVersion != null) {
                    textViewFWVersion.setText(String.format(Locale.ENGLISH, "%s: %.2f",
                            Translator.stringForKey(TranslatorKeys.KeyFirmwareVersion),
                            strobe.settings.state.strobesFirmwareVersion));
                }
            }
        });
    }

    @Override
    public void strobeDidReadModeNames(DalvirelStrobe strobe) {

    }

    @Override
    public void strobeDidUpdateSettings() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (overlayView.getVisibility() == View.VISIBLE)
                    overlayView.setVisibility(View.GONE);
                setup();
                updateButtons();
                if (pendingSave) {
                    pendingSave = false;
                    Toast.makeText(getApplicationContext(), Translator.stringForKey(TranslatorKeys.KeyNameSaved), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public void strobeDidFailToReconnect(DalvirelStrobe strobe) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        setup();
        updateButtons();
    }

    /**
     * reset() runs before disconnect, so the disconnect callback does not reach this screen. Both
     * timers stop with the screen.
     */
    @Override
    protected void onDestroy() {
        stopBaselineTimer();
        stopImpairedTimer();
        this.reset();
        strobe.disconnect();
        super.onDestroy();
    }

    /**
     * Places views by translating them from the parent's top-left corner, with sizes in dp
     * multiplied by the display density. Only the mode, state and impaired-timer views are moved;
     * the other views keep their positions from the layout. Buttons are taller when the parent is
     * more than 1200 px high.
     */
    void layoutSubviews() {
        int screenWidth = parentView.getWidth();
        int screenHeight = parentView.getHeight();
        Log.e("LAYOUT", "W: " + screenWidth + " - H: " + screenHeight);

        // Layout may not be measured at this time
        if (screenWidth == 0 || screenHeight == 0)
            return;

        final float scale = getResources().getDisplayMetrics().density;

        final int PADDING = (int)(10 * scale);
        final int HEADER_HEIGHT = (int)(130 * scale) + PADDING;
        final int SEGMENT_HEIGHT = (int)(30 * scale);
        // For example, at density 2 the values are PADDING 20, HEADER_HEIGHT 280, SEGMENT_HEIGHT
        // 60, BUTTON_HEIGHT 120 or 100, LABEL_HEIGHT 88, BUTTON_WIDTH 460 and BUTTON_WIDTH1 220.
        final int BUTTON_HEIGHT = (int)((screenHeight > 1200 ? 60 : 50) * scale);
        final int LABEL_HEIGHT = (int)(44 * scale);
        final int BUTTON_WIDTH = (int)(230 * scale);
        final int BUTTON_WIDTH1 = (int)(110 * scale);

        // centered vertically and horizontally
        // modes  / normal - impaired
        int xPos = (screenWidth / 2) - (BUTTON_WIDTH / 2);
        int availableHeight = screenHeight - HEADER_HEIGHT - SEGMENT_HEIGHT - PADDING;
        // Centres a block of four button rows, the countdown title and the countdown value in the
        // space below the header. For 1080x1920 px at density 2: available = 1920-280-60-20 =
        // 1560, block = 480+80+60+88 = 708, yPos = 280+780-354 = 706, and xPos = 540-230 = 310.
        int yPos = HEADER_HEIGHT + (availableHeight / 2) - ((BUTTON_HEIGHT * 4) + (PADDING * 4) + SEGMENT_HEIGHT + LABEL_HEIGHT) / 2;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(BUTTON_WIDTH, BUTTON_HEIGHT);
        btnModeA.setLayoutParams(params);
        btnModeA.setTranslationX(xPos);
        btnModeA.setTranslationY(yPos);
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(BUTTON_WIDTH, BUTTON_HEIGHT);
        btnModeB.setLayoutParams(params2);
        btnModeB.setTranslationX(xPos);
        btnModeB.setTranslationY(yPos + PADDING + BUTTON_HEIGHT);
        RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(BUTTON_WIDTH, BUTTON_HEIGHT);
        btnModeC.setLayoutParams(params3);
        btnModeC.setTranslationX(xPos);
        btnModeC.setTranslationY(yPos + (PADDING + BUTTON_HEIGHT) * 2);
        RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(BUTTON_WIDTH1, BUTTON_HEIGHT);
        btnNormal.setLayoutParams(params4);
        btnNormal.setTranslationX(xPos);
        btnNormal.setTranslationY(yPos + (PADDING + BUTTON_HEIGHT) * 3);
        RelativeLayout.LayoutParams params5 = new RelativeLayout.LayoutParams(BUTTON_WIDTH1, BUTTON_HEIGHT);
        btnImpaired.setLayoutParams(params5);
        // Normal and Impaired share the fourth row: 110 + 10 + 110 dp makes up the 230 dp row
        // width before rounding to pixels.
        btnImpaired.setTranslationX(xPos + BUTTON_WIDTH1 + PADDING);
        btnImpaired.setTranslationY(yPos + (PADDING + BUTTON_HEIGHT) * 3);

        // The countdown title and value span the full width minus the padding on each side,
        // directly below the four button rows.
        RelativeLayout.LayoutParams params6 = new RelativeLayout.LayoutParams(screenWidth - PADDING * 2, SEGMENT_HEIGHT);
        textViewImpairedTimerTitle.setLayoutParams(params6);
        textViewImpairedTimerTitle.setTranslationX(PADDING);
        textViewImpairedTimerTitle.setTranslationY(yPos + (PADDING + BUTTON_HEIGHT) * 4);
        RelativeLayout.LayoutParams params8 = new RelativeLayout.LayoutParams(screenWidth - PADDING * 2, LABEL_HEIGHT);
        textViewImpairedTimerValue.setLayoutParams(params8);
        textViewImpairedTimerValue.setTranslationX(PADDING);
        textViewImpairedTimerValue.setTranslationY(yPos + (PADDING + BUTTON_HEIGHT) * 4 + SEGMENT_HEIGHT);
    }

    @Override
    public void translateUI() {
        super.translateUI();
        btnStartTimer.setText(Translator.stringForKey(TranslatorKeys.KeyFVStart));
        btnStopTimer.setText(Translator.stringForKey(TranslatorKeys.KeyFVStop));
        btnResetTimer.setText(Translator.stringForKey(TranslatorKeys.KeyFVReset));
        btnModeA.setText(Translator.stringForKey(TranslatorKeys.KeyFVModeA));
        btnModeB.setText(Translator.stringForKey(TranslatorKeys.KeyFVModeB));
        btnModeC.setText(Translator.stringForKey(TranslatorKeys.KeyFVModeC));
        btnNormal.setText(Translator.stringForKey(TranslatorKeys.KeyFVNormal).toUpperCase());
        btnImpaired.setText(Translator.stringForKey(TranslatorKeys.KeyFVImpaired).toUpperCase());
        textViewBaselineTimerTitle.setText(Translator.stringForKey(TranslatorKeys.KeyFVBaselineTimer).toUpperCase());
        textViewImpairedTimerTitle.setText(Translator.stringForKey(TranslatorKeys.KeyFVImpairedTimer).toUpperCase());
    }

    /**
     * The listener removes itself on its first call, so layoutSubviews runs once, after the first
     * layout pass has given the parent a non-zero size.
     */
    void measure() {
        parentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                parentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                layoutSubviews();
            }
        });
    }
}
