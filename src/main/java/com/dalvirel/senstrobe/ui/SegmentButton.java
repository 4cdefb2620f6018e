/*
 * A button holding a dark flag whose background follows the flag: the closed-strobe drawable when
 * dark and the open-strobe drawable otherwise.
 */
package com.dalvirel.senstrobe.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.dalvirel.senstrobe.R;

public class SegmentButton extends AppCompatButton {
    /**
     * The default of false does not set a background; the drawable changes only when setIsDark is
     * called.
     */
    private boolean _isDark = false;
    public SegmentButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public boolean isDark() {
        return this._isDark;
    }
    public void setIsDark(boolean value) {
        this._isDark = value;
        int resourceId = this._isDark ? R.drawable.btn_bg_strobe_closed : R.drawable.btn_bg_strobe_open;
        setBackground(getResources().getDrawable(resourceId, null));
    }
}
