/*
 * A text view that, after each layout pass with a non-zero size, hands its tag and its pixel width
 * and height to an optional delegate.
 */
package com.dalvirel.senstrobe.ui.activityguide;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class CustomTextView extends AppCompatTextView {

    public interface CustomTextViewDelegate {

        void textViewDidLayout(String tag, float width, float height);

    }

    public CustomTextViewDelegate delegate;

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int width = right - left;
        int height = bottom - top;
        // Zero-size passes are skipped. The tag must be a String or null, or the cast in the
        // delegate call throws.
        if (width == 0 || height == 0) return;
        if (delegate != null) {
            delegate.textViewDidLayout((String) getTag(), width, height);
        }
    }

}
