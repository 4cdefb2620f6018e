/*
 * Handling page that supplies six paragraph keys in order and uses the base layout, which stacks
 * the six translated labels top to bottom with 12dp gaps and no images.
 */
package com.dalvirel.senstrobe.ui.userguide;

import android.content.Context;
import android.util.AttributeSet;

import com.dalvirel.senstrobe.translator.TranslatorKeys;

public class HandlingInfoPageView extends BasePageView {
    public HandlingInfoPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    void initLabels() {
        keys.add(TranslatorKeys.KeyUGHandlingParagraph1);
        keys.add(TranslatorKeys.KeyUGHandlingParagraph2);
        keys.add(TranslatorKeys.KeyUGHandlingParagraph3);
        keys.add(TranslatorKeys.KeyUGHandlingParagraph4);
        keys.add(TranslatorKeys.KeyUGHandlingParagraph5);
        keys.add(TranslatorKeys.KeyUGHandlingParagraph6);

        // The keys must be added before this call, because the base version builds one label per
        // key present at that moment.
        super.initLabels();
    }
}
