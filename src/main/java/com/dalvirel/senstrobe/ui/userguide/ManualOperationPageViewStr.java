/*
 * Lays out and draws a user-guide page that continues below the content placed by the parent page
 * view: two icon-and-text rows, two rows of numbered square cells 1 to 8, and three centered mode
 * names A, B and C, each with a hint under it. initLabels must run before layoutLayer2, because it
 * picks labels out of the inherited list by index and creates the eight number labels that
 * layoutLayer2 uses without null checks. layoutLayer2 positions these labels and two icons by
 * translation, stacking them down from the y it receives, and stores cell edges, gap midpoints and
 * mode block bounds in float fields. onDraw reads only those fields to paint the connecting
 * arrows, so the arrows follow whatever the last layout pass left, and every field is 0 before the
 * first pass.
 */
package com.dalvirel.senstrobe.ui.userguide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvirel.senstrobe.R;
import com.dalvirel.senstrobe.translator.TranslatorKeys;

import java.util.Locale;

public class ManualOperationPageViewStr extends ManualOperationPageView {
    /**
     * Taken from the inherited labels list by fixed index (5 and 6); each stays null when the list
     * is too short, and layoutLayer2 then skips that icon row.
     */
    TextView labelPlus;
    TextView labelMode;

    /**
     * Hints come from indices 7 to 9 and names from 10 to 12, so in the list the three hints come
     * before the three names, although each hint is laid out under its name.
     */
    TextView labelModeAHint;
    TextView labelModeBHint;
    TextView labelModeCHint;
    TextView labelModeA;
    TextView labelModeB;
    TextView labelModeC;

    /**
     * Created by initLabels; layoutLayer2 measures labelRate1 and places all eight without null
     * checks, so initLabels must have run first.
     */
    TextView labelRate1;
    TextView labelRate2;
    TextView labelRate3;
    TextView labelRate4;
    TextView labelRate5;
    TextView labelRate6;
    TextView labelRate7;
    TextView labelRate8;
    /**
     * Cell side b, plus the left edge of cell 1 and the right edge of cell 4, written by
     * layoutLayer2 and read by onDraw for the two side loops.
     */
    private float rateW = 0.0f;
    private float rateXStart = 0.0f;
    private float rateXEnd = 0.0f;

    /**
     * Horizontal midpoints of the three gaps between neighbouring cells, shared by both rows, and
     * the top and bottom of each row; onDraw centers the small arrows on these.
     */
    private float rateXCenter1 = 0.0f;
    private float rateXCenter2 = 0.0f;
    private float rateXCenter3 = 0.0f;
    private float rate1Start = 0.0f;
    private float rate1End = 0.0f;
    private float rate5Start = 0.0f;
    private float rate5End = 0.0f;


    /**
     * Top of each mode name and bottom of its hint block, plus the leftmost x of the mode A name
     * and the hints, which decides where the loop from C back to A is drawn.
     */
    private float modeAStart = 0.0f;
    private float modeAEnd = 0.0f;
    private float modeBStart = 0.0f;
    private float modeBEnd = 0.0f;
    private float modeCStart = 0.0f;
    private float modeCEnd = 0.0f;
    private float modesXStart = 0.0f;

    /**
     * Reused by every shape in onDraw; each shape resets the path and sets the style again,
     * because the previous shape may have left the paint in stroke mode.
     */
    private Paint arrowPaint = new Paint();
    private Path arrowPath = new Path();

    public ManualOperationPageViewStr(Context context, AttributeSet attrs) {
        super(context, attrs);
        // View groups skip onDraw by default; clearing this flag is what lets the arrows below be
        // painted at all.
        setWillNotDraw(false);
        Log.e("MO STR", "ManualOperationPageViewStr constructor");
    }

    /**
     * Queues the translator keys, calls the parent, then styles the labels it reads back by index
     * and adds eight number labels as children.
     */
    @Override
    void initLabels() {
        keys.add(TranslatorKeys.KeyUGOperation1);
        keys.add(TranslatorKeys.KeyUGOperation2);
        keys.add(TranslatorKeys.KeyUGOperation3);
        keys.add(TranslatorKeys.KeyUGOperation4);
        keys.add(TranslatorKeys.KeyUGOperation5);
        keys.add(TranslatorKeys.KeyUGOperation6);
        keys.add(TranslatorKeys.KeyUGOperation7);
        keys.add(TranslatorKeys.KeyUGOperation8);
        keys.add(TranslatorKeys.KeyUGOperation9);
        keys.add(TranslatorKeys.KeyUGOperation10);
        keys.add(TranslatorKeys.KeyUGOperation11);

        // Two more KeyUGOperation11 entries make thirteen keys, three of them the same key.
        keys.add(TranslatorKeys.KeyUGOperation11);
        keys.add(TranslatorKeys.KeyUGOperation11);

        // The keys must be queued before this call, and the labels list is read only after it.
        super.initLabels();

        // Each index is guarded by the list size, so a shorter list leaves this and the later
        // fields null instead of throwing.
        if (labels.size() > 5) {
            labelPlus = labels.get(5);
            labelPlus.setTextSize(26f);
            labelPlus.setTypeface(Typeface.DEFAULT_BOLD);
            labelPlus.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        }

        if (labels.size() > 6) {
            labelMode = labels.get(6);
            labelMode.setTextSize(26f);
            labelMode.setTypeface(Typeface.DEFAULT_BOLD);
            labelMode.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        }

        if (labels.size() > 7) {
            labelModeAHint = labels.get(7);
            labelModeAHint.setTextSize(19f);
            labelModeAHint.setTypeface(Typeface.DEFAULT_BOLD);
            labelModeAHint.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        }

        if (labels.size() > 8) {
            labelModeBHint = labels.get(8);
            labelModeBHint.setTextSize(19f);
            labelModeBHint.setTypeface(Typeface.DEFAULT_BOLD);
            labelModeBHint.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        }

        if (labels.size() > 9) {
            labelModeCHint = labels.get(9);
            labelModeCHint.setTextSize(19f);
            labelModeCHint.setTypeface(Typeface.DEFAULT_BOLD);
            labelModeCHint.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        }

        if (labels.size() > 10) {
            labelModeA = labels.get(10);
            labelModeA.setTextSize(19f);
            labelModeA.setTypeface(Typeface.DEFAULT_BOLD);
            labelModeA.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            // Appends a colon and the mode letter to the label's current text, so a label reading
            // "Mode" becomes "Mode: A"; Locale.ENGLISH keeps the format independent of the device
            // locale.
            String labelText = String.format(Locale.ENGLISH, "%s: A", labelModeA.getText().toString());
            labelModeA.setText(labelText);
        }

        if (labels.size() > 11) {
            labelModeB = labels.get(11);
            labelModeB.setTextSize(19f);
            labelModeB.setTypeface(Typeface.DEFAULT_BOLD);
            labelModeB.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            String labelText = String.format(Locale.ENGLISH, "%s: B", labelModeB.getText().toString());
            labelModeB.setText(labelText);
        }

        if (labels.size() > 12) {
            labelModeC = labels.get(12);
            labelModeC.setTextSize(19f);
            labelModeC.setTypeface(Typeface.DEFAULT_BOLD);
            labelModeC.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            String labelText = String.format(Locale.ENGLISH, "%s: C", labelModeC.getText().toString());
            labelModeC.setText(labelText);
        }

        // number labels for the flash rates 1-8
        labelRate1 = label(getContext());
        labelRate1.setTextSize(26f);
        labelRate1.setTypeface(Typeface.DEFAULT_BOLD);
        labelRate1.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        labelRate1.setText("1");
        // Added as a child so layoutLayer2 can size and translate it like the other labels.
        addView(labelRate1);

        labelRate2 = label(getContext());
        labelRate2.setTextSize(26f);
        labelRate2.setTypeface(Typeface.DEFAULT_BOLD);
        labelRate2.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        labelRate2.setText("2");
        addView(labelRate2);

        labelRate3 = label(getContext());
        labelRate3.setTextSize(26f);
        labelRate3.setTypeface(Typeface.DEFAULT_BOLD);
        labelRate3.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        labelRate3.setText("3");
        addView(labelRate3);

        labelRate4 = label(getContext());
        labelRate4.setTextSize(26f);
        labelRate4.setTypeface(Typeface.DEFAULT_BOLD);
        labelRate4.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        labelRate4.setText("4");
        addView(labelRate4);

        labelRate5 = label(getContext());
        labelRate5.setTextSize(26f);
        labelRate5.setTypeface(Typeface.DEFAULT_BOLD);
        labelRate5.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        labelRate5.setText("5");
        addView(labelRate5);

        labelRate6 = label(getContext());
        labelRate6.setTextSize(26f);
        labelRate6.setTypeface(Typeface.DEFAULT_BOLD);
        labelRate6.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        labelRate6.setText("6");
        addView(labelRate6);

        labelRate7 = label(getContext());
        labelRate7.setTextSize(26f);
        labelRate7.setTypeface(Typeface.DEFAULT_BOLD);
        labelRate7.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        labelRate7.setText("7");
        addView(labelRate7);

        labelRate8 = label(getContext());
        labelRate8.setTextSize(26f);
        labelRate8.setTypeface(Typeface.DEFAULT_BOLD);
        labelRate8.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        labelRate8.setText("8");
        addView(labelRate8);
    }

    /**
     * Continues the vertical stack from the y that the parent's pass returns, and returns the y
     * below the mode C hint plus 2 offsetY for whatever follows.
     */
    @Override
    float layoutLayer2(float y, int width, int height) {
        float density = getResources().getDisplayMetrics().density;
        y = super.layoutLayer2(y, width, height);
        // Example: width 1080, offsetX 40 and density 3 give w = 1000 and cW = 135, and the next
        // step leaves 825 for text beside an icon.
        float w = width - offsetX * 2.0f;
        // Icons have a fixed width of 45dp; their height follows from the bitmap's aspect ratio.
        float cW = 45.0f * density;

        // width left for a label beside an icon
        w = w - offsetX - cW;

        y+=offsetY;

        if (labelPlus != null && imgPlus != null) {
            // The resource is decoded only to read its size; index 6 of imageIds is used for
            // imgPlus here, and index 5 for imgM further down.
            Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), imageIds.get(6));
            int bW = bitmap.getWidth();
            int bH = bitmap.getHeight();
            float ratio = (float) bW / (float) bH;
            // Height keeps the bitmap's aspect at width cW: a 200x100 bitmap gives ratio 2 and lH
            // = ceil(135 / 2) = 68; a zero-width bitmap gives ratio 0 and height 0 rather than a
            // division by zero.
            float lH = (float) Math.ceil(ratio == 0 ? 0 : cW / ratio);

            // Measured first at the full content width and again at labelW only when the
            // single-line text is wider, so the height then counts the wrapped lines.
            float labelH = measureTextHeight(labelPlus, (int) (width - offsetX * 2.0f));
            float textWidth = measureTextWidth(labelPlus);
            float labelW = w;

            if (textWidth > labelW) {
                labelH = measureTextHeight(labelPlus, (int)labelW);
            }

            imgPlus.setLayoutParams(new RelativeLayout.LayoutParams((int) cW, (int) lH));
            imgPlus.setTranslationX(offsetX);
            imgPlus.setTranslationY(y);

            labelPlus.setLayoutParams(new RelativeLayout.LayoutParams((int) labelW, ViewGroup.LayoutParams.WRAP_CONTENT));

            labelPlus.setTranslationX(offsetX + cW + offsetX);

            // A label taller than the icon starts at the icon's top; a shorter one is centered on
            // the icon and raised by 2dp.
            if (labelH > lH) {
                labelPlus.setTranslationY(y);
            } else {
                labelPlus.setTranslationY(y + lH / 2.0f - labelH / 2.0f - 2.0f * density);
            }

            // Advancing by the taller of icon and label keeps the next row from overlapping
            // either.
            y += Math.max(lH, labelH);
        }

        y += offsetY;

        float rateTextHeight = measureTextHeight(labelRate1, (int) w);
        float textWidth = measureTextWidth(labelRate1);
        // Cell side b is the larger of the digit's width and height, so each number sits in a
        // square.
        float b = Math.max(textWidth, rateTextHeight);
        float s2 = b * 1.5f;
        float s1 = s2 * 3.0f;
        float cX = width / 2.0f;
        // The row spans 4b + 3 * s2 = 4b + s1, and startX centers it: with b = 60 and width 1080,
        // s2 = 90, s1 = 270, the row is 510 wide, startX = 285, and the cells start at 285, 435,
        // 585 and 735.
        float startX = cX - ((b * 4.0f + s1) / 2.0f);
        labelRate1.setLayoutParams(new RelativeLayout.LayoutParams((int) b, (int) b));
        labelRate1.setTranslationX(startX);
        labelRate1.setTranslationY(y);

        labelRate2.setLayoutParams(new RelativeLayout.LayoutParams((int) b, (int) b));
        labelRate2.setTranslationX(startX+s2+b);
        labelRate2.setTranslationY(y);

        labelRate3.setLayoutParams(new RelativeLayout.LayoutParams((int) b, (int) b));
        labelRate3.setTranslationX(startX+2*s2 + 2*b);
        labelRate3.setTranslationY(y);

        labelRate4.setLayoutParams(new RelativeLayout.LayoutParams((int) b, (int) b));
        // startX + s1 + 3b equals startX + 3 * (s2 + b), the same step as between the earlier
        // cells.
        labelRate4.setTranslationX(startX+s1 + 3*b);
        labelRate4.setTranslationY(y);
        rateW = b;

        rate1Start = y;
        rate1End = y+b;
        // Gap midpoints: with b = 60 and startX = 285 they are 390, 540 and 690, between cells
        // 1-2, 2-3 and 3-4.
        rateXCenter1 = startX + b + s2/2.0f;
        rateXCenter2 = startX + b + s2 + b + s2/2.0f;
        rateXCenter3 = startX + b + 2*s2 + 2*b + s2/2.0f;
        rateXStart = startX;
        // Right edge of cell 4, which is 795 in the example.
        rateXEnd = startX+s1 + 3*b + b;

        y += b + offsetY;

        y+=offsetY*0.5;

        // second row runs backwards: 8 7 6 5
        labelRate8.setLayoutParams(new RelativeLayout.LayoutParams((int) b, (int) b));
        // The x positions match the first row, so 8 sits under 1 and 5 under 4, which is why
        // onDraw can reuse row 1's gap midpoints and edges here.
        labelRate8.setTranslationX(startX);
        labelRate8.setTranslationY(y);

        labelRate7.setLayoutParams(new RelativeLayout.LayoutParams((int) b, (int) b));
        labelRate7.setTranslationX(startX+s2+b);
        labelRate7.setTranslationY(y);

        labelRate6.setLayoutParams(new RelativeLayout.LayoutParams((int) b, (int) b));
        labelRate6.setTranslationX(startX+2*s2 + 2*b);
        labelRate6.setTranslationY(y);

        labelRate5.setLayoutParams(new RelativeLayout.LayoutParams((int) b, (int) b));
        labelRate5.setTranslationX(startX+s1 + 3*b);
        labelRate5.setTranslationY(y);

        // Only this row's top and bottom are stored, because its x values equal row 1's.
        rate5Start = y;
        rate5End = y+b;

        y += b + offsetY*2.0f;

        if (labelMode != null && imgM != null) {
            // Same sizing and alignment as the plus row, using imageIds index 5 for imgM.
            Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), imageIds.get(5));
            int bW = bitmap.getWidth();
            int bH = bitmap.getHeight();
            float ratio = (float) bW / (float) bH;
            float lH = (float) Math.ceil(ratio == 0 ? 0 : cW / ratio);

            float labelH = measureTextHeight(labelMode, (int) (width - offsetX * 2.0f));
            float textWidth1 = measureTextWidth(labelMode);
            float labelW = w;

            if (textWidth1 > labelW) {
                labelH = measureTextHeight(labelMode, (int)labelW);
            }

            imgM.setLayoutParams(new RelativeLayout.LayoutParams((int) cW, (int) lH));
            imgM.setTranslationX(offsetX);
            imgM.setTranslationY(y);

            labelMode.setLayoutParams(new RelativeLayout.LayoutParams((int) labelW, ViewGroup.LayoutParams.WRAP_CONTENT));

            labelMode.setTranslationX(offsetX + cW + offsetX);

            if (labelH > lH) {
                labelMode.setTranslationY(y);
            } else {
                labelMode.setTranslationY(y + lH / 2.0f - labelH / 2.0f - 2.0f * density);
            }

            // The extra 4 is in raw pixels, unlike the density-based gaps.
            y += Math.max(lH, labelH) + 4.0f;
        }

        y += offsetY;

        // Mode text may span the width less six offsetX and is centered; in the example that is
        // 1080 - 240 = 840.
        w = width - offsetX * 2.0f - offsetX * 4.0f;

        // Starting value for the leftmost mode x, overwritten by the mode A name's x when that
        // label exists.
        modesXStart = width / 2.0f - w / 2.0f;

        if (labelModeA != null) {
            modeAStart = y;
            float textWidth1 = measureTextWidth(labelModeA);
            // The width is clamped to w and the height is then measured at that width, so a long
            // name wraps.
            if (textWidth1 > w) {
                textWidth1 = w;
            }
            float labelH = measureTextHeight(labelModeA, (int)textWidth1);
            float x1 = width / 2.0f - textWidth1 / 2.0f;
            labelModeA.setLayoutParams(new RelativeLayout.LayoutParams((int) textWidth1, ViewGroup.LayoutParams.WRAP_CONTENT));
            labelModeA.setTranslationX(x1);
            labelModeA.setTranslationY(y);
            y += labelH + offsetY / 2.0f;
            // This assigns rather than takes a minimum, so the mode A name resets the leftmost x;
            // only the hints below are folded in with Math.min, and the B and C names never are.
            modesXStart = x1;
            // Asks for a layout pass unless the label is already being laid out, so the new params
            // take effect.
            if (!labelModeA.isInLayout()) {
                labelModeA.requestLayout();
            }
        }

        if (labelModeAHint != null) {
            float textWidth1 = measureTextWidth(labelModeAHint);
            if (textWidth1 > w) {
                textWidth1 = w;
            }
            float labelH = measureTextHeight(labelModeAHint, (int)textWidth1);
            float x1 = width/2.0f - textWidth1/2.0f;
            labelModeAHint.setLayoutParams(new RelativeLayout.LayoutParams((int) textWidth1, ViewGroup.LayoutParams.WRAP_CONTENT));
            labelModeAHint.setTranslationX(x1);
            labelModeAHint.setTranslationY(y);
            modesXStart = Math.min(modesXStart, x1);
            y += labelH + offsetY;
            // The block ends one offsetY below its hint, and the A-to-B shaft in onDraw starts
            // here.
            modeAEnd = y;
            if (!labelModeAHint.isInLayout()) {
                labelModeAHint.requestLayout();
            }
        }

        // Two offsetY between blocks is the space into which the downward arrows are drawn.
        y += offsetY*2.0f;

        if (labelModeB != null) {
            // Same steps as for mode A, except that the name's x does not change modesXStart.
            modeBStart = y;
            float textWidth1 = measureTextWidth(labelModeB);
            if (textWidth1 > w) {
                textWidth1 = w;
            }
            float labelH = measureTextHeight(labelModeB, (int)textWidth1);
            float x1 = width/2.0f - textWidth1/2.0f;
            labelModeB.setLayoutParams(new RelativeLayout.LayoutParams((int) textWidth1, ViewGroup.LayoutParams.WRAP_CONTENT));
            labelModeB.setTranslationX(x1);
            labelModeB.setTranslationY(y);
            y += labelH + offsetY/2.0f;
            if (!labelModeB.isInLayout()) {
                labelModeB.requestLayout();
            }
        }

        if (labelModeBHint != null) {
            float textWidth1 = measureTextWidth(labelModeBHint);
            if (textWidth1 > w) {
                textWidth1 = w;
            }
            float labelH = measureTextHeight(labelModeBHint, (int)textWidth1);
            float x1 = width/2.0f - textWidth1/2.0f;
            labelModeBHint.setLayoutParams(new RelativeLayout.LayoutParams((int) textWidth1, ViewGroup.LayoutParams.WRAP_CONTENT));
            labelModeBHint.setTranslationX(x1);
            labelModeBHint.setTranslationY(y);
            modesXStart = Math.min(modesXStart, x1);
            y += labelH + offsetY;
            modeBEnd = y;
            if (!labelModeBHint.isInLayout()) {
                labelModeBHint.requestLayout();
            }
        }

        y += offsetY*2.0f;

        if (labelModeC != null) {
            modeCStart = y;
            float textWidth1 = measureTextWidth(labelModeC);
            if (textWidth1 > w) {
                textWidth1 = w;
            }
            float labelH = measureTextHeight(labelModeC, (int)textWidth1);
            float x1 = width/2.0f - textWidth1/2.0f;
            labelModeC.setLayoutParams(new RelativeLayout.LayoutParams((int) textWidth1, ViewGroup.LayoutParams.WRAP_CONTENT));
            labelModeC.setTranslationX(x1);
            labelModeC.setTranslationY(y);
            y += labelH + offsetY/2.0f;
            if (!labelModeC.isInLayout()) {
                labelModeC.requestLayout();
            }
        }

        if (labelModeCHint != null) {
            float textWidth1 = measureTextWidth(labelModeCHint);
            if (textWidth1 > w) {
                textWidth1 = w;
            }
            float labelH = measureTextHeight(labelModeCHint, (int)textWidth1);
            float x1 = width/2.0f - textWidth1/2.0f;
            labelModeCHint.setLayoutParams(new RelativeLayout.LayoutParams((int) textWidth1, ViewGroup.LayoutParams.WRAP_CONTENT));
            labelModeCHint.setTranslationX(x1);
            labelModeCHint.setTranslationY(y);
            modesXStart = Math.min(modesXStart, x1);
            y += labelH + offsetY;
            // onDraw uses this only to find the vertical middle of the C block for the loop back
            // to A.
            modeCEnd = y;
            if (!labelModeCHint.isInLayout()) {
                labelModeCHint.requestLayout();
            }
        }

        y += offsetY*2.0f;

        // The returned y includes 2 offsetY of padding below the last hint.
        return y;
    }

    /**
     * Uses no label here, only the stored positions, so if a mode label was null at layout time
     * its fields keep their earlier values, which are 0 at first.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        float density = getResources().getDisplayMetrics().density;
        float thickness = 4.0f * density;
        float arrowW = 3.0f * thickness;
        // arrowH is the height of an equilateral triangle with side arrowW: at density 3,
        // thickness = 12, arrowW = 36, arrowH is about 31.2 and h about 15.6.
        float arrowH = (float)Math.sqrt(3.0f) / 2.0f * arrowW;
        float cX = 0.0f + (float)this.getWidth() / 2.0f;

        // arrow from mode A down to mode B
        float y1 = modeAEnd - thickness;
        // Both ends sit one thickness above the block edges, so the shaft starts just inside the
        // end of the A block and the tip stops just above the B name.
        float y2 = modeBStart - thickness;
        float h = arrowH / 2.0f;
        // The shaft stops half a head height above the tip, so it ends inside the triangle and no
        // gap shows between them.
        float y1End = y2 - h;
        this.arrowPaint.setColor(this.getResources().getColor(R.color.black, null));
        this.arrowPath.reset();
        this.arrowPath.moveTo(cX - thickness / 2.0F, y1);
        this.arrowPath.lineTo(cX + thickness / 2.0F, y1);
        this.arrowPath.lineTo(cX + thickness / 2.0F, y1End);
        this.arrowPath.lineTo(cX - thickness / 2.0f, y1End);
        this.arrowPath.lineTo(cX - thickness / 2.0F, y1);
        this.arrowPath.close();

        this.arrowPaint.setStyle(Style.FILL);
        canvas.drawPath(this.arrowPath, this.arrowPaint);
        y2 = modeBStart - thickness;
        // Downward triangle whose base lies arrowH above the tip, centered on cX.
        float y2End = y2 - arrowH;
        this.arrowPath.reset();
        this.arrowPath.moveTo(cX - arrowW / 2.0F, y2End);
        this.arrowPath.lineTo(cX + arrowW / 2.0F, y2End);
        this.arrowPath.lineTo(cX, y2);
        this.arrowPath.lineTo(cX - arrowW / 2.0F, y2End);
        this.arrowPath.close();
        this.arrowPaint.setStyle(Style.FILL);
        canvas.drawPath(this.arrowPath, this.arrowPaint);

        // arrow from mode B down to mode C
        y1 = modeBEnd - thickness;
        y1End = modeCStart - thickness;
        // Same geometry as the A-to-B arrow, except that y2 holds the shaft's end here.
        y2 = y1End - h;
        this.arrowPath.reset();
        this.arrowPath.moveTo(cX - thickness / 2.0F, y1);
        this.arrowPath.lineTo(cX + thickness / 2.0F, y1);
        this.arrowPath.lineTo(cX + thickness / 2.0F, y2);
        this.arrowPath.lineTo(cX - thickness / 2.0F, y2);
        this.arrowPath.lineTo(cX - thickness / 2.0F, y1);
        this.arrowPath.close();
        this.arrowPaint.setStyle(Style.FILL);
        canvas.drawPath(this.arrowPath, this.arrowPaint);
        y2 = modeCStart - thickness;
        y2End = y2 - arrowH;
        this.arrowPath.reset();
        this.arrowPath.moveTo(cX - arrowW / 2.0F, y2End);
        this.arrowPath.lineTo(cX + arrowW / 2.0F, y2End);
        this.arrowPath.lineTo(cX, y2);
        this.arrowPath.lineTo(cX - arrowW / 2.0F, y2End);
        this.arrowPath.close();
        this.arrowPaint.setStyle(Style.FILL);
        canvas.drawPath(this.arrowPath, this.arrowPaint);

        // loop back from mode C to mode A on the left
        y1 = modeAStart + (modeAEnd - modeAStart)/2.0f;
        float y3 = modeCStart + (modeCEnd - modeCStart)/2.0f;

        // x1 is the head's tip, 12dp left of the leftmost mode text; x2 = x1 - h is the middle of
        // the head; x3, 25dp further left, is the vertical run.
        float x1 = this.modesXStart - 12.0f * density;
        float x2 = x1 - h;
        float x3 = x1 - 25.0f * density;

        this.arrowPath.reset();
        // The stroke starts at the head's middle rather than its tip, so its square end is hidden
        // under the triangle; the top run is lowered and the bottom run raised by half a
        // thickness, keeping the stroked corners between the two middles.
        this.arrowPath.moveTo(x2, y1+thickness/2.0f);
        this.arrowPath.lineTo(x3, y1+thickness/2.0f);
        this.arrowPath.lineTo(x3, y3-thickness/2.0f);
        this.arrowPath.lineTo(x2, y3-thickness/2.0f);
        this.arrowPaint.setStyle(Style.STROKE);
        this.arrowPaint.setStrokeWidth(thickness);
        canvas.drawPath(this.arrowPath, this.arrowPaint);
        // The head is centered on the top run's line and points right at the A block.
        y1 = y1+thickness/2.0f;
        this.arrowPath.reset();
        this.arrowPath.moveTo(x1, y1);
        this.arrowPath.lineTo(x1 - arrowH, y1 - arrowW / 2.0F);
        this.arrowPath.lineTo(x1 - arrowH, y1 + arrowW / 2.0F);
        this.arrowPath.lineTo(x1, y1);
        this.arrowPath.close();
        this.arrowPaint.setStyle(Style.FILL);
        canvas.drawPath(this.arrowPath, this.arrowPaint);

        // right-pointing arrows between the rates of the first row
        x1 = this.rateXCenter1 + h;
        // Subtracting half a thickness here and adding it back in each point below leaves the
        // arrows on the row's middle, moved down 2dp.
        y1 = this.rate1Start + (this.rate1End - this.rate1Start)/2.0f - thickness/2.0f;
        y1 += 2.0f*density;

        // Tip at gap midpoint + h and base at gap midpoint - h, so each triangle is centered on
        // its gap.
        this.arrowPath.reset();
        this.arrowPath.moveTo(x1, y1+thickness/2.0f);
        this.arrowPath.lineTo(x1 - arrowH, y1+thickness/2.0f - arrowW / 2.0F);
        this.arrowPath.lineTo(x1 - arrowH, y1+thickness/2.0f + arrowW / 2.0F);
        this.arrowPath.lineTo(x1, y1+thickness/2.0f);
        this.arrowPath.close();
        this.arrowPaint.setStyle(Style.FILL);
        canvas.drawPath(this.arrowPath, this.arrowPaint);

        x1 = this.rateXCenter2 + h;
        this.arrowPath.reset();
        this.arrowPath.moveTo(x1, y1+thickness/2.0f);
        this.arrowPath.lineTo(x1 - arrowH, y1+thickness/2.0f - arrowW / 2.0F);
        this.arrowPath.lineTo(x1 - arrowH, y1+thickness/2.0f + arrowW / 2.0F);
        this.arrowPath.lineTo(x1, y1+thickness/2.0f);
        this.arrowPath.close();
        this.arrowPaint.setStyle(Style.FILL);
        canvas.drawPath(this.arrowPath, this.arrowPaint);

        x1 = this.rateXCenter3 + h;
        this.arrowPath.reset();
        this.arrowPath.moveTo(x1, y1+thickness/2.0f);
        this.arrowPath.lineTo(x1 - arrowH, y1+thickness/2.0f - arrowW / 2.0F);
        this.arrowPath.lineTo(x1 - arrowH, y1+thickness/2.0f + arrowW / 2.0F);
        this.arrowPath.lineTo(x1, y1+thickness/2.0f);
        this.arrowPath.close();
        this.arrowPaint.setStyle(Style.FILL);
        canvas.drawPath(this.arrowPath, this.arrowPaint);

        // left-pointing arrows between the rates of the second row
        x1 = this.rateXCenter1 - h;
        y1 = this.rate5Start + (this.rate5End - this.rate5Start)/2.0f - thickness/2.0f;
        // Row 2 is moved down 3dp rather than 2dp, matching the right and left loops below.
        y1 += 3.0f*density;

        // Mirror of row 1: tip at gap midpoint - h and base at + h, pointing left because the
        // numbers run 8 to 5 from left to right.
        this.arrowPath.reset();
        this.arrowPath.moveTo(x1, y1+thickness/2.0f);
        this.arrowPath.lineTo(x1 + arrowH, y1+thickness/2.0f - arrowW / 2.0F);
        this.arrowPath.lineTo(x1 + arrowH, y1+thickness/2.0f + arrowW / 2.0F);
        this.arrowPath.lineTo(x1, y1+thickness/2.0f);
        this.arrowPath.close();
        this.arrowPaint.setStyle(Style.FILL);
        canvas.drawPath(this.arrowPath, this.arrowPaint);

        x1 = this.rateXCenter2 - h;
        this.arrowPath.reset();
        this.arrowPath.moveTo(x1, y1+thickness/2.0f);
        this.arrowPath.lineTo(x1 + arrowH, y1+thickness/2.0f - arrowW / 2.0F);
        this.arrowPath.lineTo(x1 + arrowH, y1+thickness/2.0f + arrowW / 2.0F);
        this.arrowPath.lineTo(x1, y1+thickness/2.0f);
        this.arrowPath.close();
        this.arrowPaint.setStyle(Style.FILL);
        canvas.drawPath(this.arrowPath, this.arrowPaint);

        x1 = this.rateXCenter3 - h;
        this.arrowPath.reset();
        this.arrowPath.moveTo(x1, y1+thickness/2.0f);
        this.arrowPath.lineTo(x1 + arrowH, y1+thickness/2.0f - arrowW / 2.0F);
        this.arrowPath.lineTo(x1 + arrowH, y1+thickness/2.0f + arrowW / 2.0F);
        this.arrowPath.lineTo(x1, y1+thickness/2.0f);
        this.arrowPath.close();
        this.arrowPaint.setStyle(Style.FILL);
        canvas.drawPath(this.arrowPath, this.arrowPaint);

        // loop on the right from rate 4 down to rate 5
        x1 = this.rateXEnd + 10.0f*density;
        // y1 and y2 are the same heights as the row 2 and row 1 gap arrows.
        y1 = this.rate5Start + (this.rate5End - this.rate5Start)/2.0f + 3.0f*density;
        x2 = x1 + h;
        y2 = this.rate1Start + (this.rate1End - this.rate1Start)/2.0f + 2.0f*density;

        this.arrowPath.reset();
        // The stroke runs from a quarter head height right of x1 along row 1, out to 0.75 rateW,
        // down to row 2 and back to x2 = x1 + h, the middle of the head drawn next.
        this.arrowPath.moveTo(x1+arrowH/4.0f, y2);
        this.arrowPath.lineTo(x1+(this.rateW*0.75f), y2);
        this.arrowPath.lineTo(x1+(this.rateW*0.75f), y1);
        this.arrowPath.lineTo(x2, y1);
        this.arrowPaint.setStyle(Style.STROKE);
        this.arrowPaint.setStrokeWidth(thickness);
        canvas.drawPath(this.arrowPath, this.arrowPaint);

        this.arrowPath.reset();
        // The head's tip is at x1, 10dp right of cell 4's edge, and it points left toward cell 5.
        this.arrowPath.moveTo(x1, y1);
        this.arrowPath.lineTo(x1 + arrowH, y1 - arrowW / 2.0F);
        this.arrowPath.lineTo(x1 + arrowH, y1 + arrowW / 2.0F);
        this.arrowPath.lineTo(x1, y1);
        this.arrowPath.close();
        this.arrowPaint.setStyle(Style.FILL);
        canvas.drawPath(this.arrowPath, this.arrowPaint);

        // loop on the left from rate 8 up to rate 1
        x1 = this.rateXStart - 10.0f * density;
        y1 = this.rate5Start + (this.rate5End - this.rate5Start)/2.0f + 3.0f*density;

        y2 = this.rate1Start + (this.rate1End - this.rate1Start)/2.0f + 2.0f*density;

        this.arrowPath.reset();
        // Mirror of the right loop: out 0.75 rateW left of x1, down to row 2 and back right to x1
        // - h, but with the head at the row 1 end, so this arrow reads from 8 up to 1.
        this.arrowPath.moveTo(x1 - arrowH/4.0f, y2);
        this.arrowPath.lineTo(x1 - (this.rateW * 0.75f), y2);
        this.arrowPath.lineTo(x1 - (this.rateW * 0.75f), y1);
        this.arrowPath.lineTo(x1 - h, y1);
        this.arrowPaint.setStyle(Style.STROKE);
        this.arrowPaint.setStrokeWidth(thickness);
        canvas.drawPath(this.arrowPath, this.arrowPaint);

        this.arrowPath.reset();
        // The tip is 10dp left of cell 1 and points right; the stroke's row 1 end at x1 - arrowH /
        // 4 lies inside this triangle.
        this.arrowPath.moveTo(x1, y2);
        this.arrowPath.lineTo(x1 - arrowH, y2 - arrowW / 2.0F);
        this.arrowPath.lineTo(x1 - arrowH, y2 + arrowW / 2.0F);
        this.arrowPath.lineTo(x1, y2);
        this.arrowPaint.setStyle(Style.FILL);
        canvas.drawPath(this.arrowPath, this.arrowPaint);
    }
}
