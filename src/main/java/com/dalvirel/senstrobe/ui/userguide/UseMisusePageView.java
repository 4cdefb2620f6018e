/*
 * Supplies the use/misuse page's keys: a use title and paragraph, then a misuse title and five
 * paragraphs, in display order.
 */
package com.dalvirel.senstrobe.ui.userguide;

import android.content.Context;
import android.util.AttributeSet;

import com.dalvirel.senstrobe.translator.TranslatorKeys;

public class UseMisusePageView extends BasePageView {
    public UseMisusePageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    void initLabels() {
        keys.add(TranslatorKeys.KeyUGUseTitle);
        keys.add(TranslatorKeys.KeyUGUseParagraph1);
        keys.add(TranslatorKeys.KeyUGMisuseTitle);
        keys.add(TranslatorKeys.KeyUGMisuseParagraph1);
        keys.add(TranslatorKeys.KeyUGMisuseParagraph2);
        keys.add(TranslatorKeys.KeyUGMisuseParagraph3);
        keys.add(TranslatorKeys.KeyUGMisuseParagraph4);
        keys.add(TranslatorKeys.KeyUGMisuseParagraph5);

        // Called after all eight keys are queued, so the base method sees the full list.
        super.initLabels();
    }
}
