/*
 * Shows a splash screen for four seconds while a strobe image blinks, then opens the app's main
 * screen and closes itself. onCreate uses the application's variant flags to choose whether the
 * "powered by" text is shown and in what colour, then sets the logo. It also starts two timers: a
 * one-shot timer that hands off to the main activity, and a repeating timer that swaps the strobe
 * image every 200 ms. Both timer tasks post their work through runOnUiThread, because a Timer runs
 * tasks on its own background thread and views may only be touched on the UI thread. translateUI
 * fills in the translated texts.
 */
package com.dalvirel.senstrobe.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvirel.senstrobe.R;
import com.dalvirel.senstrobe.DalvirelApplication;
import com.dalvirel.senstrobe.translator.Translator;
import com.dalvirel.senstrobe.translator.TranslatorKeys;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class ActivitySplash extends ActivityTranslatedBase {

    ImageView imgLogo;
    TextView textViewPowered;
    TextView textViewCopyright;

    Timer timer;
    Timer timerBlinkStrobe;
    ImageView imgStrobe;
    boolean isOpen = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        textViewPowered = (TextView) findViewById(R.id.textViewPowered);
        // The powered-by line is visible only when isFVorOA is true; otherwise it is GONE and
        // takes no layout space.
        textViewPowered.setVisibility(DalvirelApplication.shared.isFVorOA() ? View.VISIBLE : View.GONE);
        if (DalvirelApplication.shared.isOA()) {
            textViewPowered.setTextColor(getResources().getColor(R.color.yellowOA, null));
        } else if (DalvirelApplication.shared.isFV()) {
            textViewPowered.setTextColor(getResources().getColor(R.color.dalvirelBlue2, null));
        }

        textViewCopyright = (TextView) findViewById(R.id.textViewCopyright);

        imgLogo = (ImageView) findViewById(R.id.imgLogo);
        imgLogo.setImageDrawable(getResources().getDrawable(DalvirelApplication.resourceIdStrobesLogo, null));
        imgStrobe = (ImageView) findViewById(R.id.imgStrobe);

        timer = new Timer();
        TimerTask mainTimerTask = new TimerTask() {
            public void run() {
                ActivitySplash.this.runOnUiThread(new Runnable() {
                    public void run() {
                        // Stopping the blink timer before the hand-off means no further image
                        // swaps are queued for an activity that is about to finish.
                        timerBlinkStrobe.cancel();
                        Intent intent = new Intent(getApplicationContext(), DalvirelApplication.shared.mainActivityClass());
                        startActivity(intent);
                        ActivitySplash.this.finish();
                    }
                });
            }
        };
        int waitSeconds = 4;
        // The delay is in milliseconds: 4 * 1000 = 4000 ms.
        timer.schedule(mainTimerTask, waitSeconds * 1000);


        timerBlinkStrobe = new Timer();
        TimerTask timerTaskBlinkStrobe = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // isOpen starts as true, so the first tick shows the closed image and
                        // later ticks alternate between closed and open.
                        isOpen = !isOpen;
                        if (ActivitySplash.this.imgStrobe != null) {
                            ActivitySplash.this.imgStrobe.setImageDrawable(getResources().getDrawable(isOpen ? DalvirelApplication.resourceIdStrobesOpen : DalvirelApplication.resourceIdStrobesClosed, null));
                        }
                    }
                });
            }
        };
        // The first swap comes after 200 ms and then every 200 ms, so the image toggles about 20
        // times before the 4 s hand-off.
        timerBlinkStrobe.schedule(timerTaskBlinkStrobe, 200, 200);
    }

    @Override
    protected void onDestroy() {
        // Leaving early opens no main screen, and both timer threads end.
        timer.cancel();
        timerBlinkStrobe.cancel();
        super.onDestroy();
    }

    @Override
    public void translateUI() {
        super.translateUI();

        if (textViewPowered != null) {
            String txtPowered = Translator.stringForKey(TranslatorKeys.KeyPoweredBy);
            textViewPowered.setText(txtPowered);
        }

        String txtCopyright = Translator.stringForKey(TranslatorKeys.KeyCopyright) + " " + Calendar.getInstance().get(Calendar.YEAR);
        if (textViewCopyright != null) {
            textViewCopyright.setText(txtCopyright);
        }
    }
}
