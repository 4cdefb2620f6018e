/*
 * Supplies the safety-info page's seven paragraph keys, in display order, before handing off to
 * BasePageView's initLabels.
 */
package com.dalvirel.senstrobe.ui.userguide;

import android.content.Context;
import android.util.AttributeSet;

import com.dalvirel.senstrobe.translator.TranslatorKeys;

public class SafetyInfoPageView extends BasePageView {
    public SafetyInfoPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    void initLabels() {
        keys.add(TranslatorKeys.KeyUGSafetyParagraph1);
        keys.add(TranslatorKeys.KeyUGSafetyParagraph2);
        keys.add(TranslatorKeys.KeyUGSafetyParagraph3);
        keys.add(TranslatorKeys.KeyUGSafetyParagraph4);
        keys.add(TranslatorKeys.KeyUGSafetyParagraph5);
        keys.add(TranslatorKeys.KeyUGSafetyParagraph6);
        keys.add(TranslatorKeys.KeyUGSafetyParagraph7);

        // Called last so the base method sees all seven keys already in keys.
        super.initLabels();
    }
}
