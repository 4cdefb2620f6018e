/*
 * Supplies the warranty page's four paragraph keys, in display order, then lets BasePageView's
 * initLabels handle them.
 */
package com.dalvirel.senstrobe.ui.userguide;

import android.content.Context;
import android.util.AttributeSet;

import com.dalvirel.senstrobe.translator.TranslatorKeys;

public class WarrantyPageView extends BasePageView {
    public WarrantyPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    void initLabels() {
        keys.add(TranslatorKeys.KeyUGWarrantyParagraph1);
        keys.add(TranslatorKeys.KeyUGWarrantyParagraph2);
        keys.add(TranslatorKeys.KeyUGWarrantyParagraph3);
        keys.add(TranslatorKeys.KeyUGWarrantyParagraph4);

        super.initLabels();
    }
}
