/*
 * Panel that lets the user choose the strobe type with the flipped switch and a segment count of
 * 2, 4 or 8, then apply or cancel. The host must call initSubviews once the child views exist,
 * because that method looks up the views and attaches the listeners; the constructors do nothing
 * else. The choice is held in isNewStrobe and segmentsCount. updateButtons redraws the three
 * segment buttons to mark the current selection. Apply and Cancel report to the delegate, if one
 * is set, and then hide the panel.
 */
package com.dalvirel.senstrobe.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.res.ResourcesCompat;

import com.dalvirel.senstrobe.R;

public class LayoutModeConfig extends RelativeLayout implements CompoundButton.OnCheckedChangeListener {

    /**
     * Implemented by the host to receive the result; layoutDidFinish gets the switch state and the
     * chosen segment count.
     */
    public interface LayoutModeConfigDelegate {
        void layoutDidFinish(boolean isNewStrobe, int segmentsCount);
        void layoutDidCancel();
    }

    public LayoutModeConfigDelegate delegate;

    SwitchCompat switchFlipped;
    Button btnSegments2;
    Button btnSegments4;
    Button btnSegments8;
    Button btnApply;
    Button btnCancel;

    /**
     * Starts as true, so the 4-segment button stays visible until the switch is turned off.
     */
    boolean isNewStrobe = true;

    /**
     * The selection starts at 2 segments.
     */
    int segmentsCount = 2;

    public LayoutModeConfig(Context context) {
        // The one-argument and two-argument constructors pass null attributes and style 0 down to
        // the three-argument form.
        this(context, null);
    }

    public LayoutModeConfig(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LayoutModeConfig(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void initSubviews() {
        switchFlipped = (SwitchCompat) findViewById(R.id.switchFlipped);
        btnSegments2 = (Button) findViewById(R.id.btnSegment2);
        if (btnSegments2 != null) {
            btnSegments2.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    segmentsCount = 2;
                    updateButtons();
                }
            });
        }
        btnSegments4 = (Button) findViewById(R.id.btnSegment4);
        if (btnSegments4 != null) {
            btnSegments4.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    segmentsCount = 4;
                    updateButtons();
                }
            });
            // The 4 option is hidden whenever isNewStrobe is false.
            btnSegments4.setVisibility(isNewStrobe ? View.VISIBLE : View.GONE);
        }
        btnSegments8 = (Button) findViewById(R.id.btnSegment8);
        if (btnSegments8 != null) {
            btnSegments8.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    segmentsCount = 8;
                    updateButtons();
                }
            });
        }
        btnApply = (Button) findViewById(R.id.btnApply);
        // btnApply and btnCancel are used without null checks, so the layout must contain both
        // ids.
        btnApply.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (delegate != null) {
                    delegate.layoutDidFinish(isNewStrobe, segmentsCount);
                }
                // The panel is hidden after notifying, whether or not a delegate is set.
                LayoutModeConfig.this.setVisibility(GONE);
            }
        });
        btnCancel = (Button) findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (delegate != null) {
                    delegate.layoutDidCancel();
                }
                LayoutModeConfig.this.setVisibility(GONE);
            }
        });

        if (switchFlipped != null) {
            // The listener is attached first, so if setChecked changes the switch state,
            // onCheckedChanged runs and syncs isNewStrobe and the 4 button.
            switchFlipped.setOnCheckedChangeListener(this);
            switchFlipped.setChecked(isNewStrobe);
        }

        // Draws the initial selection.
        updateButtons();
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        // For example, with a count of 4 and the switch turned off, the count becomes 2 and the
        // buttons are redrawn; a count of 8 is kept as it is.
        isNewStrobe = checked;
        if (btnSegments4 != null) {
            btnSegments4.setVisibility(checked ? View.VISIBLE : View.GONE);
        }
        // Only the new strobe offers 4 segments, so the count falls back to the start value.
        if (!checked && segmentsCount == 4) {
            segmentsCount = 2;
            updateButtons();
        }
    }

    void updateButtons() {
        // A button gets the selected background only when its value equals segmentsCount, so
        // exactly one button is highlighted for a count of 2, 4 or 8; the text stays white in both
        // states.
        final int drawable2 = (segmentsCount == 2) ? R.drawable.btn_bg_selected : R.drawable.btn_bg_normal;
        if (btnSegments2 != null) {
            btnSegments2.setBackground(ResourcesCompat.getDrawable(getResources(), drawable2, null));
            btnSegments2.setTextColor(getResources().getColor(R.color.white, null));
        }
        final int drawable4 = (segmentsCount == 4) ? R.drawable.btn_bg_selected : R.drawable.btn_bg_normal;
        if (btnSegments4 != null) {
            btnSegments4.setBackground(ResourcesCompat.getDrawable(getResources(), drawable4, null));
            btnSegments4.setTextColor(getResources().getColor(R.color.white, null));
            // The visibility rule for the 4 button is reapplied on every redraw.
            btnSegments4.setVisibility(isNewStrobe ? View.VISIBLE : View.GONE);
        }
        final int drawable8 = (segmentsCount == 8) ? R.drawable.btn_bg_selected : R.drawable.btn_bg_normal;
        if (btnSegments8 != null) {
            btnSegments8.setBackground(ResourcesCompat.getDrawable(getResources(), drawable8, null));
            btnSegments8.setTextColor(getResources().getColor(R.color.white, null));
        }
    }
}
