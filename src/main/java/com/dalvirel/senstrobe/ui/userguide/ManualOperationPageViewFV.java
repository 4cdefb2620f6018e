/*
 * Lays out and draws a user-guide page on manual operation, on top of what ManualOperationPageView
 * already places. initLabels queues translation keys, calls the base initLabels, then picks the
 * resulting labels by position and styles them. layoutLayer2 continues the base layout by stepping
 * a running y downward: it places an imgPlus row, then an imgM row, then three centred blocks A, B
 * and C, each a title over a hint. While doing so it records each block's top and bottom and the
 * leftmost block x in fields. onDraw reads those fields to paint arrows from A to B and B to C,
 * and a side bracket joining C back to A, so the arrows sit in place only after layoutLayer2 has
 * run; before that every field is zero.
 */
package com.dalvirel.senstrobe.ui.userguide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvirel.senstrobe.R;
import com.dalvirel.senstrobe.translator.TranslatorKeys;

import java.util.Locale;

public class ManualOperationPageViewFV extends ManualOperationPageView {
    public ManualOperationPageViewFV(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Clears the will-not-draw flag so onDraw, which paints the arrows, is actually called for
        // this view.
        setWillNotDraw(false);
        Log.e("MO FV", "ManualOperationPageViewFV constructor");
    }

    // labels

    TextView labelMode, labelModeA, labelModeB, labelModeC, labelModeAHint, labelModeBHint, labelModeCHint, labelPlus, labelPlusHint;

    // layer variables

    private float modeAStart = 0, modeAEnd = 0, modeBStart = 0, modeBEnd = 0, modeCStart = 0, modeCEnd = 0, modesXStart = 0;

    // arrow drawing

    private Paint arrowPaint = new Paint();
    /**
     * One Paint and one Path are shared by every shape in onDraw; the path is reset before each
     * shape and the paint style is switched between fill and stroke as needed.
     */
    private Path arrowPath = new Path();

    // label methods

    @Override
    void initLabels() {
        // Labels are read back below by position, so the order of these lines matters: if labels
        // follow key order, index 4 is KeyUGOperation5, and the three KeyUGOperation6 entries
        // become indices 5, 6 and 7, which get the suffixes ": A", ": B" and ": C".
        keys.add(TranslatorKeys.KeyUGOperation1);
        keys.add(TranslatorKeys.KeyUGOperation2);
        keys.add(TranslatorKeys.KeyUGOperation3);
        keys.add(TranslatorKeys.KeyUGOperation4);
        keys.add(TranslatorKeys.KeyUGOperation5);
        keys.add(TranslatorKeys.KeyUGOperation6);
        keys.add(TranslatorKeys.KeyUGOperation6);
        keys.add(TranslatorKeys.KeyUGOperation6);
        keys.add(TranslatorKeys.KeyUGOperation7);
        keys.add(TranslatorKeys.KeyUGOperation8);
        keys.add(TranslatorKeys.KeyUGOperation9);
        keys.add(TranslatorKeys.KeyUGOperation10);
        keys.add(TranslatorKeys.KeyUGOperation11);

        super.initLabels();

        // Each label is bound only if the base call produced enough labels, so a shorter list
        // leaves the later fields null, and layoutLayer2 skips their blocks.
        if (labels.size() > 4) {
            labelTitle2 = null;
            labelMode = labels.get(4);
            labelMode.setTextSize(26);
            labelMode.setTypeface(Typeface.DEFAULT_BOLD);
            labelMode.setTextAlignment(TEXT_ALIGNMENT_VIEW_START);
            labelMode.setVisibility(View.VISIBLE);
        }
        if (labels.size() > 5) {
            labelModeA = labels.get(5);
            labelModeA.setTextSize(26);
            labelModeA.setTypeface(Typeface.DEFAULT_BOLD);
            labelModeA.setTextAlignment(TEXT_ALIGNMENT_CENTER);
            // Locale.ENGLISH keeps the format stable whatever the device locale; the translated
            // text is kept and only the mode letter is appended.
            String text = String.format(Locale.ENGLISH, "%s: A", labelModeA.getText().toString());
            labelModeA.setText(text);

        }
        if (labels.size() > 6) {
            labelModeB = labels.get(6);
            labelModeB.setTextSize(26);
            labelModeB.setTypeface(Typeface.DEFAULT_BOLD);
            labelModeB.setTextAlignment(TEXT_ALIGNMENT_CENTER);
            String text = String.format(Locale.ENGLISH, "%s: B", labelModeB.getText().toString());
            labelModeB.setText(text);

        }
        if (labels.size() > 7) {
            labelModeC = labels.get(7);
            labelModeC.setTextSize(26);
            labelModeC.setTypeface(Typeface.DEFAULT_BOLD);
            labelModeC.setTextAlignment(TEXT_ALIGNMENT_CENTER);
            String text = String.format(Locale.ENGLISH, "%s: C", labelModeC.getText().toString());
            labelModeC.setText(text);

        }
        if (labels.size() > 8) {
            labelModeAHint = labels.get(8);
            labelModeAHint.setTextSize(19);
            labelModeAHint.setTypeface(Typeface.DEFAULT_BOLD);
            labelModeAHint.setTextAlignment(TEXT_ALIGNMENT_CENTER);
        }
        if (labels.size() > 9) {
            labelModeBHint = labels.get(9);
            labelModeBHint.setTextSize(19);
            labelModeBHint.setTypeface(Typeface.DEFAULT_BOLD);
            labelModeBHint.setTextAlignment(TEXT_ALIGNMENT_CENTER);
        }
        if (labels.size() > 10) {
            labelModeCHint = labels.get(10);
            labelModeCHint.setTextSize(19);
            labelModeCHint.setTypeface(Typeface.DEFAULT_BOLD);
            labelModeCHint.setTextAlignment(TEXT_ALIGNMENT_CENTER);
        }
        if (labels.size() > 11) {
            labelPlus = labels.get(11);
            labelPlus.setTextSize(26);
            labelPlus.setTypeface(Typeface.DEFAULT_BOLD);
            labelPlus.setTextAlignment(TEXT_ALIGNMENT_VIEW_START);
        }
        if (labels.size() > 12) {
            labelPlusHint = labels.get(12);
            labelPlusHint.setTextSize(19);
            labelPlusHint.setTypeface(Typeface.DEFAULT_BOLD);
            labelPlusHint.setTextAlignment(TEXT_ALIGNMENT_VIEW_START);
        }
    }

    // layer methods

    @Override
    float layoutLayer2(float y, int pageWidth, int pageHeight) {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        float density = dm.density;
        // The base layers are placed first; the returned y is where this page's own content
        // starts, one offsetY lower.
        y = super.layoutLayer2(y, pageWidth, pageHeight);
        y += offsetY;

        // Icons are a fixed 45 dp wide, and their height comes from the bitmap's aspect ratio; at
        // density 2 the width is 90 px, and a 200×100 bitmap (ratio 2) gets a height of ceil(90 /
        // 2) = 45 px.
        float imgSize = 45 * density;
        float imgLongSize = 45 * density;
        float imgShortSize = imgSize;

        // The text column is the page minus both margins, minus a third margin and the icon; e.g.
        // pageWidth 1080, offsetX 40, density 2 gives 1080 − 80 − (40 + 90) = 870 px.
        float textWidth = pageWidth - offsetX * 2;
        textWidth -= offsetX + imgShortSize;

        if (labelPlus != null && imgPlus != null) {
            // The bitmap is decoded only to read its width and height for the ratio.
            Bitmap image = BitmapFactory.decodeResource(getResources(), imageIds.get(6));
            float ratio = (float) image.getWidth() / (float) image.getHeight();

            // A zero-width bitmap gives a zero image height instead of dividing by a zero ratio.
            float imgHeight = (float) Math.ceil(ratio == 0 ? 0 : imgLongSize / ratio);
            float labelHeight = measureTextHeight(labelPlus, (int) (pageWidth - offsetX * 2.0f));
            // The height is first measured at full content width; if the text is wider than the
            // column beside the icon, it is measured again at that narrower width.
            if (measureTextWidth(labelPlus) > textWidth) labelHeight = measureTextHeight(labelPlus, (int) textWidth);

            imgPlus.setLayoutParams(new RelativeLayout.LayoutParams((int) imgShortSize, (int) imgHeight));
            imgPlus.setTranslationX(offsetX);
            imgPlus.setTranslationY(y);

            labelPlus.setLayoutParams(new RelativeLayout.LayoutParams((int) textWidth, RelativeLayout.LayoutParams.WRAP_CONTENT));
            labelPlus.setTranslationX(offsetX + imgShortSize + offsetX);
            // A label shorter than the icon is centred on it and raised by 2 dp; e.g. icon 45,
            // label 30, density 2 gives y + 22.5 − 15 − 4 = y + 3.5.
            labelPlus.setTranslationY(labelHeight > imgHeight ? y : y + imgHeight / 2 - labelHeight / 2 - 2 * density);

            // The row takes the taller of icon and text, so the hint below never overlaps either
            // one.
            y += Math.max(imgHeight, labelHeight);

            labelHeight = measureTextHeight(labelPlusHint, (int) textWidth);
            labelPlusHint.setLayoutParams(new RelativeLayout.LayoutParams((int) textWidth, RelativeLayout.LayoutParams.WRAP_CONTENT));
            labelPlusHint.setTranslationX(offsetX + imgShortSize + offsetX);
            labelPlusHint.setTranslationY(y);

            y += labelHeight + offsetY;
        }

        y += offsetY;

        if (labelMode != null && imgM != null) {
            Bitmap image = BitmapFactory.decodeResource(getResources(), imageIds.get(5));
            float ratio = (float) image.getWidth() / (float) image.getHeight();

            float imgHeight = (float) Math.ceil(ratio == 0 ? 0 : imgLongSize / ratio);
            float labelHeight = measureTextHeight(labelMode, (int) (pageWidth - offsetX * 2.0f));
            if (measureTextWidth(labelMode) > textWidth) labelHeight = measureTextHeight(labelMode, (int) textWidth);

            imgM.setLayoutParams(new RelativeLayout.LayoutParams((int) imgShortSize, (int) imgHeight));
            imgM.setTranslationX(offsetX);
            imgM.setTranslationY(y);

            labelMode.setLayoutParams(new RelativeLayout.LayoutParams((int) textWidth, RelativeLayout.LayoutParams.WRAP_CONTENT));
            labelMode.setTranslationX(offsetX + imgShortSize + offsetX);
            labelMode.setTranslationY(labelHeight > imgHeight ? y : y + imgHeight / 2 - labelHeight / 2 - 2 * density);

            // The 4 here is raw pixels, not scaled by density.
            y += Math.max(imgHeight, labelHeight) + 4;
        }

        y += offsetY;

        // lx and rx bound the widest a mode label may be, pageWidth − 6·offsetX; with 1080 and 40
        // that is 840, and modesXStart starts at 540 − 420 = 120.
        float lx = offsetX * 2;
        float rx = pageWidth - offsetX * 4;
        modesXStart = pageWidth / 2.0f - (rx - lx) / 2.0f;

        if (labelModeA != null) {
            // modeAStart is the top of block A; together with modeAEnd, set after its hint, it
            // gives onDraw the block's vertical middle for the side bracket.
            modeAStart = y;
            float labelWidth = measureTextWidth(labelModeA);
            // Labels wider than the allowed span are clamped to it, and the measured height then
            // reflects the wrapping.
            if (labelWidth > (rx - lx)) labelWidth = rx - lx;
            float labelHeight = measureTextHeight(labelModeA, (int) labelWidth);

            float tx = pageWidth / 2.0f - labelWidth / 2.0f;

            labelModeA.setLayoutParams(new RelativeLayout.LayoutParams((int) labelWidth, RelativeLayout.LayoutParams.WRAP_CONTENT));
            labelModeA.setTranslationX(tx);
            labelModeA.setTranslationY(y);

            y += labelHeight + offsetY / 2.0f;
            // modesXStart is overwritten with A's left edge and then only lowered by the hints;
            // the B and C titles do not affect it, and onDraw places the side bracket to the left
            // of it.
            modesXStart = tx;

            // A new layout pass is requested only when the label is not already inside one, so the
            // new params take effect.
            if (!labelModeA.isInLayout()) labelModeA.requestLayout();
        }

        if (labelModeAHint != null) {
            float labelWidth = measureTextWidth(labelModeAHint);
            if (labelWidth > (rx - lx)) labelWidth = rx - lx;
            float labelHeight = measureTextHeight(labelModeAHint, (int) labelWidth);

            float tx = pageWidth / 2.0f - labelWidth / 2.0f;

            labelModeAHint.setLayoutParams(new RelativeLayout.LayoutParams((int) labelWidth, RelativeLayout.LayoutParams.WRAP_CONTENT));
            labelModeAHint.setTranslationX(tx);
            labelModeAHint.setTranslationY(y);
            modesXStart = Math.min(modesXStart, tx);

            y += labelHeight + offsetY;
            modeAEnd = y;

            if (!labelModeAHint.isInLayout()) labelModeAHint.requestLayout();
        }

        // The 2·offsetY gap is where onDraw draws the down arrow from block A's end to block B's
        // start.
        y += 2 * offsetY;

        if (labelModeB != null) {
            modeBStart = y;
            float labelWidth = measureTextWidth(labelModeB);
            if (labelWidth > (rx - lx)) labelWidth = rx - lx;
            float labelHeight = measureTextHeight(labelModeB, (int) labelWidth);

            labelModeB.setLayoutParams(new RelativeLayout.LayoutParams((int) labelWidth, RelativeLayout.LayoutParams.WRAP_CONTENT));
            labelModeB.setTranslationX(pageWidth / 2.0f - labelWidth / 2.0f);
            labelModeB.setTranslationY(y);

            y += labelHeight + offsetY / 2.0f;

            if (!labelModeB.isInLayout()) labelModeB.requestLayout();
        }

        if (labelModeBHint != null) {
            float labelWidth = measureTextWidth(labelModeBHint);
            if (labelWidth > (rx - lx)) labelWidth = rx - lx;
            float labelHeight = measureTextHeight(labelModeBHint, (int) labelWidth);

            float tx = pageWidth / 2.0f - labelWidth / 2.0f;

            labelModeBHint.setLayoutParams(new RelativeLayout.LayoutParams((int) labelWidth, RelativeLayout.LayoutParams.WRAP_CONTENT));
            labelModeBHint.setTranslationX(tx);
            labelModeBHint.setTranslationY(y);
            modesXStart = Math.min(modesXStart, tx);

            y += labelHeight + offsetY;
            modeBEnd = y;

            if (!labelModeBHint.isInLayout()) labelModeBHint.requestLayout();
        }

        y += 2 * offsetY;

        if (labelModeC != null) {
            modeCStart = y;
            float labelWidth = measureTextWidth(labelModeC);
            if (labelWidth > (rx - lx)) labelWidth = rx - lx;
            float labelHeight = measureTextHeight(labelModeC, (int) labelWidth);

            labelModeC.setLayoutParams(new RelativeLayout.LayoutParams((int) labelWidth, RelativeLayout.LayoutParams.WRAP_CONTENT));
            labelModeC.setTranslationX(pageWidth / 2.0f - labelWidth / 2.0f);
            labelModeC.setTranslationY(y);

            y += labelHeight + offsetY / 2.0f;

            if (!labelModeC.isInLayout()) labelModeC.requestLayout();
        }

        if (labelModeCHint != null) {
            float labelWidth = measureTextWidth(labelModeCHint);
            if (labelWidth > (rx - lx)) labelWidth = rx - lx;
            float labelHeight = measureTextHeight(labelModeCHint, (int) labelWidth);

            float tx = pageWidth / 2.0f - labelWidth / 2.0f;

            labelModeCHint.setLayoutParams(new RelativeLayout.LayoutParams((int) labelWidth, RelativeLayout.LayoutParams.WRAP_CONTENT));
            labelModeCHint.setTranslationX(tx);
            labelModeCHint.setTranslationY(y);
            modesXStart = Math.min(modesXStart, tx);

            y += labelHeight + offsetY;
            modeCEnd = y;

            if (!labelModeCHint.isInLayout()) labelModeCHint.requestLayout();
        }

        y += 2 * offsetY;

        // The returned y is the bottom of everything placed so far, including a trailing gap.
        return y;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        float density = dm.density;

        // d is the shaft thickness and stroke width (4 dp); the arrowhead is an equilateral
        // triangle with a 12 dp side, so its height is side·√3/2, about 20.8 px at density 2.
        float d = 4 * density;
        float arrowLegHeight = 3 * d;
        float arrowHeight = arrowLegHeight * (float) Math.sqrt(3) / 2.0f;
        float centerX = (float) getWidth() / 2.0f;

        // The shaft runs from just above A's bottom to halfway into the arrowhead, so head and
        // shaft overlap with no gap.
        float topY = modeAEnd - d;
        float botY = modeBStart - d;
        float mainLineLeftX = centerX - d / 2.0f;
        float mainLineRightX = centerX + d / 2.0f;
        float lineMainY = botY - arrowHeight / 2.0f;
        arrowPaint.setColor(getResources().getColor(R.color.black, null));
        arrowPaint.setStyle(Paint.Style.FILL);

        arrowPath.reset();
        arrowPath.moveTo(mainLineLeftX, topY);
        arrowPath.lineTo(mainLineRightX, topY);
        arrowPath.lineTo(mainLineRightX, lineMainY);
        arrowPath.lineTo(mainLineLeftX, lineMainY);
        arrowPath.lineTo(mainLineLeftX, topY);
        arrowPath.close();
        canvas.drawPath(arrowPath, arrowPaint);

        // The head's base lies arrowHeight above botY, and its tip points down at botY, centred on
        // the page.
        topY = botY - arrowHeight;
        float arrowLeftX = centerX - arrowLegHeight / 2.0f;
        float arrowRightX = centerX + arrowLegHeight / 2.0f;
        arrowPath.reset();
        arrowPath.moveTo(arrowLeftX, topY);
        arrowPath.lineTo(arrowRightX, topY);
        arrowPath.lineTo(centerX, botY);
        arrowPath.lineTo(arrowLeftX, topY);
        arrowPath.close();
        canvas.drawPath(arrowPath, arrowPaint);

        // The B-to-C arrow reuses the same x extents and only recomputes the vertical positions.
        topY = modeBEnd - d;
        botY = modeCStart - d;
        lineMainY = botY - arrowHeight / 2.0f;
        arrowPath.reset();
        arrowPath.moveTo(mainLineLeftX, topY);
        arrowPath.lineTo(mainLineRightX, topY);
        arrowPath.lineTo(mainLineRightX, lineMainY);
        arrowPath.lineTo(mainLineLeftX, lineMainY);
        arrowPath.lineTo(mainLineLeftX, topY);
        arrowPath.close();
        canvas.drawPath(arrowPath, arrowPaint);

        topY = botY - arrowHeight;
        arrowPath.reset();
        arrowPath.moveTo(arrowLeftX, topY);
        arrowPath.lineTo(arrowRightX, topY);
        arrowPath.lineTo(centerX, botY);
        arrowPath.lineTo(arrowLeftX, topY);
        arrowPath.close();
        canvas.drawPath(arrowPath, arrowPaint);

        // The bracket sits 12 dp and 25 dp left of modesXStart, and aY and cY are the vertical
        // midpoints of blocks A and C.
        float arrowALeftX = 12 * density;
        float arrowBLeftX = 25 * density;
        float aY = modeAStart + (modeAEnd - modeAStart) / 2.0f;
        float cY = modeCStart + (modeCEnd - modeCStart) / 2.0f;

        // The bracket is stroked d wide: left from level A, down to level C, then back right; it
        // stops arrowHeight/2 short of sideArrowX so the head can cover the end.
        arrowPaint.setStyle(Paint.Style.STROKE);
        arrowPaint.setStrokeWidth(d);

        float sideArrowX = modesXStart - arrowALeftX;

        arrowPath.reset();
        arrowPath.moveTo(sideArrowX - arrowHeight / 2.0f, aY + d / 2.0f);
        arrowPath.lineTo(sideArrowX - arrowBLeftX, aY + d / 2.0f);
        arrowPath.lineTo(sideArrowX - arrowBLeftX, cY - d / 2.0f);
        arrowPath.lineTo(sideArrowX - arrowHeight / 2.0f, cY - d / 2.0f);
        canvas.drawPath(arrowPath, arrowPaint);

        arrowPaint.setStyle(Paint.Style.FILL);

        // Only the A end gets a head: a filled triangle whose tip points right at sideArrowX, at
        // A's level.
        arrowPath.reset();
        arrowPath.moveTo(sideArrowX, aY + d / 2.0f);
        arrowPath.lineTo(sideArrowX - arrowHeight, aY + d / 2.0f - arrowLegHeight / 2.0f);
        arrowPath.lineTo(sideArrowX - arrowHeight, aY + d / 2.0f + arrowLegHeight / 2.0f);
        arrowPath.lineTo(sideArrowX, aY + d / 2.0f);
        arrowPath.close();
        canvas.drawPath(arrowPath, arrowPaint);
    }
}
