package com.dalvirel.senstrobe.ui;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of every screen. Screens set their texts from the Translator in translateUI, which runs
 * each time the screen resumes, before the screen's own onResume work.
 */
public class ActivityTranslatedBase extends AppCompatActivity {

    @Override
    protected void onResume() {
        super.onResume();
        translateUI();
    }

    public void translateUI() {
    }
}
