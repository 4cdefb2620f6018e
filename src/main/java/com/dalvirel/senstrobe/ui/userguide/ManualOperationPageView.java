/*
 * Lays out a user-guide page as three numbered steps stacked top to bottom, each with a bold
 * number, a title, a picture and, for steps 1 and 3, an icon-and-hint row. initLabels and
 * initImageViews pick views by fixed index out of the base class's labels and imageViews lists and
 * store them in fields. heightForParent scales the offsets by screen density, then runs
 * layoutTurnOn, layoutLayer2 and layoutTurnOff in that order, each taking the running y of the one
 * before. Views are placed with translations, not layout rules, and the final y is the height
 * returned to the caller.
 */
package com.dalvirel.senstrobe.ui.userguide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvirel.senstrobe.DalvirelApplication;

import java.util.Locale;

/**
 * Every view is placed by translation from the top-left corner, and y only grows, so a missing
 * (null) or gone view adds no space at all.
 */
public class ManualOperationPageView extends BasePageView {

    /**
     * The three number labels are created by this class; the title and hint fields only refer to
     * entries already in the base class's labels list.
     */
    TextView labelNumber1;
    TextView labelNumber2;
    TextView labelNumber3;
    TextView labelTitle1;
    TextView labelTitle2;
    TextView labelTitle3;
    TextView labelOnHint;
    TextView labelOffHint;

    /**
     * Filled by index from imageViews: 0–2 are the three step pictures, 3 and 4 the on and off
     * icons, 5 and 6 imgM and imgPlus.
     */
    ImageView imgPosition1;
    ImageView imgPosition2;
    ImageView imgPosition3;
    ImageView imgOn;
    ImageView imgOff;
    ImageView imgM;
    ImageView imgPlus;

    /**
     * Holds raw values until heightForParent overwrites them with pixel values, so the layout
     * methods must only run after that.
     */
    float offsetX = 16;
    float offsetY = 20;

    public ManualOperationPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    void initLabels() {
        super.initLabels();
        // Number labels are built fresh and added as children, so they do not depend on how many
        // labels the base class supplies.
        labelNumber1 = BasePageView.label(getContext());
        labelNumber1.setTextSize(30);
        labelNumber1.setTypeface(Typeface.DEFAULT_BOLD);
        labelNumber1.setText("1.");
        labelNumber1.setTextAlignment(TEXT_ALIGNMENT_CENTER);
        this.addView(labelNumber1);

        labelNumber2 = BasePageView.label(getContext());
        labelNumber2.setTextSize(30);
        labelNumber2.setTypeface(Typeface.DEFAULT_BOLD);
        labelNumber2.setText("2.");
        labelNumber2.setTextAlignment(TEXT_ALIGNMENT_CENTER);
        this.addView(labelNumber2);

        labelNumber3 = BasePageView.label(getContext());
        labelNumber3.setTextSize(30);
        labelNumber3.setTypeface(Typeface.DEFAULT_BOLD);
        labelNumber3.setText("3.");
        labelNumber3.setTextAlignment(TEXT_ALIGNMENT_CENTER);
        this.addView(labelNumber3);

        // The labels list order is title 1, on hint, title 3, off hint, then title 2 at index 4.
        // Each size check leaves the field null when the list is short, and the layout methods
        // then skip that view.
        if (this.labels.size() > 0) {
            labelTitle1 = this.labels.get(0);
            labelTitle1.setTextSize(26);
            labelTitle1.setTypeface(Typeface.DEFAULT_BOLD);
            labelTitle1.setTextAlignment(TEXT_ALIGNMENT_CENTER);
        }
        if (this.labels.size() > 1) {
            labelOnHint = this.labels.get(1);
            labelOnHint.setTextSize(20);
            labelOnHint.setTypeface(Typeface.DEFAULT_BOLD);
            labelOnHint.setTextAlignment(TEXT_ALIGNMENT_CENTER);
        }
        if (this.labels.size() > 2) {
            labelTitle3 = this.labels.get(2);
            labelTitle3.setTextSize(26);
            labelTitle3.setTypeface(Typeface.DEFAULT_BOLD);
            labelTitle3.setTextAlignment(TEXT_ALIGNMENT_CENTER);
        }
        if (this.labels.size() > 3) {
            labelOffHint = this.labels.get(3);
            labelOffHint.setTextSize(20);
            labelOffHint.setTypeface(Typeface.DEFAULT_BOLD);
            labelOffHint.setTextAlignment(TEXT_ALIGNMENT_CENTER);
            // Prefixes the existing hint with "3 " using a fixed English locale, so a hint text X
            // is shown as "3 X".
            String text = String.format(Locale.ENGLISH, "3 %s", labelOffHint.getText().toString());
            labelOffHint.setText(text);
        }
        if (this.labels.size() > 4) {
            labelTitle2 = this.labels.get(4);
            labelTitle2.setTextSize(26);
            labelTitle2.setTypeface(Typeface.DEFAULT_BOLD);
            labelTitle2.setTextAlignment(TEXT_ALIGNMENT_CENTER);
            // Hidden when isFVorOA() is true; GONE makes layoutLayer2 skip this title and the
            // space it would take.
            int vis = DalvirelApplication.shared.isFVorOA() ? View.GONE : View.VISIBLE;
            labelTitle2.setVisibility(vis);
        }
    }

    @Override
    void initImageViews() {
        // Appended before super.initImageViews() runs, so the ids are in the list when the base
        // method uses it. The layout methods read imageIds at indexes 0–4, matching the imageViews
        // mapping, which holds only if the list starts empty.
        imageIds.addAll(DalvirelApplication.shared.imageIdsForManualOperationPage());
        super.initImageViews();
        if (imageViews.size() > 0) {
            imgPosition1 = imageViews.get(0);
        }
        if (imageViews.size() > 1) {
            imgPosition2 = imageViews.get(1);
        }
        if (imageViews.size() > 2) {
            imgPosition3 = imageViews.get(2);
        }
        if (imageViews.size() > 3) {
            imgOn = imageViews.get(3);
        }
        if (imageViews.size() > 4) {
            imgOff = imageViews.get(4);
        }
        if (imageViews.size() > 5) {
            imgM = imageViews.get(5);
        }
        if (imageViews.size() > 6) {
            imgPlus = imageViews.get(6);
        }
    }

    @Override
    public float heightForParent(int parentWidth, int parentHeight) {
        // Offsets are recomputed from the constants on each call, so repeated calls never
        // compound. Example: density 2 gives offsetX 32 px and offsetY 40 px.
        float density = this.getResources().getDisplayMetrics().density;
        offsetX = 16 * density;
        offsetY = 20 * density;
        float y = layoutTurnOn(parentWidth, parentHeight);
        y = layoutLayer2(y, parentWidth, parentHeight);
        y = layoutTurnOff(y, parentWidth, parentHeight);
        // Redraws after the translations have been changed.
        this.invalidate();
        // The bottom of the last step plus its gap is the height this page needs.
        return y;
    }

    /**
     * Starts one offsetY below the top and returns the y just below step 1. The content width is
     * the parent width minus an offsetX margin on each side. Example: parent 1080 at density 2
     * gives width 1016 and translationX 540 − 508 = 32, which equals offsetX.
     */
    float layoutTurnOn(int parentWidth, int parentHeight) {
        float density = this.getResources().getDisplayMetrics().density;
        float y = offsetY;
        float width = parentWidth - offsetX * 2;
        //label 1.
        {
            TextView view = labelNumber1;
            if (view != null) {
                // Measured at the content width so that wrapped lines are counted in the height.
                float height = this.measureTextHeight(view, (int)width);
                Log.e("MEASUR HGHT", ""+height);
                Log.e("MEASUR Y", ""+y);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)width, LayoutParams.WRAP_CONTENT);
                view.setLayoutParams(params);
                view.setTranslationX((parentWidth/2.0f) - (width/2));
                view.setTranslationY(y);
                y += height;
                // Requests layout only outside a layout pass; a request made during a pass would
                // be queued for another pass.
                if (!view.isInLayout()) {
                    view.requestLayout();
                }
            }
        }
        //label 1. title
        {
            TextView view = labelTitle1;
            if (view != null) {
                float height = this.measureTextHeight(view, (int)width);
                Log.e("MEASUR HGHT", ""+height);
                Log.e("MEASUR Y", ""+y);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)width, LayoutParams.WRAP_CONTENT);
                view.setLayoutParams(params);
                view.setTranslationX((parentWidth/2.0f) - (width/2));
                view.setTranslationY(y);
                y += height;
                if (!view.isInLayout()) {
                    view.requestLayout();
                }
            }
        }
        // image on/off
        y += offsetY;
        {
            if (imgPosition1 != null) {
                // The bitmap is decoded only to read its aspect ratio; id index 0 matches
                // imgPosition1.
                Bitmap img = BitmapFactory.decodeResource(this.getResources(), imageIds.get(0));
                float ratio = (float) img.getWidth() / (float) img.getHeight();
                // The picture takes 56% of the content width and keeps its aspect ratio. Example:
                // width 1016 gives ceil(568.96) = 569, and a 400×300 bitmap (ratio 1.333) gives
                // height ceil(426.75) = 427.
                float iwidth = (float) Math.ceil(width * 0.56f);
                float iheight = (float) Math.ceil(ratio == 0 ? 0 : iwidth / ratio);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)iwidth, (int)iheight);
                imgPosition1.setLayoutParams(params);
                imgPosition1.setTranslationX((parentWidth/2.0f) - (iwidth/2) );
                imgPosition1.setTranslationY(y);
                y += iheight;
            }
        }
        {
            // Builds a row with a 35 dp icon, then a gap of offsetX, then the hint label; the row
            // is centred horizontally and both parts are centred vertically on its middle. Example
            // at density 2: icon 70 px and label 200 px give a row width of 32 + 70 + 200 = 302,
            // so gRight = 540 − 151 = 389, which is the row's left x.
            if (labelOnHint != null && imgOn != null) {
                Bitmap img = BitmapFactory.decodeResource(this.getResources(), imageIds.get(3));
                float ratio = (float) img.getWidth() / (float) img.getHeight();
                //image size
                float iwidth = (float) Math.ceil(35 * density);
                float iheight = (float) Math.ceil(ratio == 0 ? 0 : iwidth / ratio);
                //label size
                float lHeight = this.measureTextHeight(labelOnHint, (int)width);
                float lWidth = this.measureTextWidth(labelOnHint);
                //parent group size
                float gWidth = offsetX + iwidth + lWidth;
                // The taller of icon and label sets the row height, so the shorter one is offset
                // downward to share the row's centre.
                float gHeight = Math.max(iheight, lHeight);
                float gRight = (parentWidth/2.0f) - (gWidth/2);
                float gCenter = y + (gHeight/2);
                //layout image
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)iwidth, (int)iheight);
                imgOn.setLayoutParams(params);
                imgOn.setTranslationX(gRight);
                imgOn.setTranslationY(gCenter - iheight/2);
                //layout label
                RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams((int)lWidth, LayoutParams.WRAP_CONTENT);
                labelOnHint.setLayoutParams(params2);
                labelOnHint.setTranslationX(gRight + iwidth + offsetX);
                // The label is placed at its measured width, so translating it past the icon keeps
                // the row as wide as computed.
                labelOnHint.setTranslationY(gCenter - lHeight/2);
                //move down for bottom padding
                y += gHeight + (offsetY*2);
            }
        }
        // A trailing gap before step 2.
        y += offsetY;
        return y;
    }

    /**
     * Continues from the y returned by layoutTurnOn and returns the y below step 2. This step has
     * no icon row.
     */
    float layoutLayer2(float y, int parentWidth, int parentHeight) {
        float density = this.getResources().getDisplayMetrics().density;
        float width = parentWidth - offsetX * 2;
        //label 2.
        {
            TextView view = labelNumber2;
            if (view != null) {
                float height = this.measureTextHeight(view, (int)width);
                Log.e("MEASUR HGHT", ""+height);
                Log.e("MEASUR Y", ""+y);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)width, LayoutParams.WRAP_CONTENT);
                view.setLayoutParams(params);
                view.setTranslationX((parentWidth/2.0f) - (width/2));
                view.setTranslationY(y);
                y += height;
                // Only step 2 adds a gap straight after its number, so its title or picture starts
                // one offsetY lower than in the other steps.
                y += offsetY;
                if (!view.isInLayout()) {
                    view.requestLayout();
                }
            }
        }
        //label 2. title
        {
            TextView view = labelTitle2;
            // Checking visibility keeps the hidden title from reserving space, so the picture
            // moves up directly below the number.
            if (view != null && view.getVisibility() == View.VISIBLE) {
                float height = this.measureTextHeight(view, (int)width);
                Log.e("MEASUR HGHT", ""+height);
                Log.e("MEASUR Y", ""+y);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)width, LayoutParams.WRAP_CONTENT);
                view.setLayoutParams(params);
                view.setTranslationX((parentWidth/2.0f) - (width/2));
                view.setTranslationY(y);
                y += height + offsetY;
                if (!view.isInLayout()) {
                    view.requestLayout();
                }
            }
        }
        //image 2
        {
            if (imgPosition2 != null) {
                // Index 1 holds step 2's picture; it uses the same 56% width rule as step 1.
                Bitmap img = BitmapFactory.decodeResource(this.getResources(), imageIds.get(1));
                float ratio = (float) img.getWidth() / (float) img.getHeight();
                float iwidth = (float) Math.ceil((float)width * 0.56f);
                float iheight = (float) Math.ceil(ratio == 0 ? 0 : iwidth / ratio);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)iwidth, (int)iheight);
                imgPosition2.setLayoutParams(params);
                imgPosition2.setTranslationX((parentWidth/2.0f) - (iwidth/2) );
                imgPosition2.setTranslationY(y);
                y += iheight;
            }
        }
        y += offsetY;
        return y;
    }

    /**
     * Mirrors layoutTurnOn for step 3, starting from the y after step 2. It uses imgPosition3 with
     * id index 2 and the off icon with id index 4.
     */
    float layoutTurnOff(float y, int parentWidth, int parentHeight) {
        float density = this.getResources().getDisplayMetrics().density;
        float width = parentWidth - offsetX * 2;
        //label 3.
        {
            TextView view = labelNumber3;
            if (view != null) {
                float height = this.measureTextHeight(view, (int)width);
                Log.e("MEASUR HGHT", ""+height);
                Log.e("MEASUR Y", ""+y);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)width, LayoutParams.WRAP_CONTENT);
                view.setLayoutParams(params);
                view.setTranslationX((parentWidth/2.0f) - (width/2));
                view.setTranslationY(y);
                y += height;
                if (!view.isInLayout()) {
                    view.requestLayout();
                }
            }
        }
        //label 3. title
        {
            TextView view = labelTitle3;
            if (view != null) {
                float height = this.measureTextHeight(view, (int)width);
                Log.e("MEASUR HGHT", ""+height);
                Log.e("MEASUR Y", ""+y);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)width, LayoutParams.WRAP_CONTENT);
                view.setLayoutParams(params);
                view.setTranslationX((parentWidth/2.0f) - (width/2));
                view.setTranslationY(y);
                y += height;
                if (!view.isInLayout()) {
                    view.requestLayout();
                }
            }
        }
        // image on/off
        y += offsetY;
        {
            if (imgPosition3 != null) {
                // Decoded only for its aspect ratio, as in step 1.
                Bitmap img = BitmapFactory.decodeResource(this.getResources(), imageIds.get(2));
                float ratio = (float) img.getWidth() / (float) img.getHeight();
                float iwidth = (float) Math.ceil(width * 0.56f);
                float iheight = (float) Math.ceil(ratio == 0 ? 0 : iwidth / ratio);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)iwidth, (int)iheight);
                imgPosition3.setLayoutParams(params);
                imgPosition3.setTranslationX((parentWidth/2.0f) - (iwidth/2) );
                imgPosition3.setTranslationY(y);
                y += iheight;
            }
        }
        {
            if (labelOffHint != null && imgOff != null) {
                // Index 4 is the off icon, paired with the "3 "-prefixed hint from initLabels.
                Bitmap img = BitmapFactory.decodeResource(this.getResources(), imageIds.get(4));
                float ratio = (float) img.getWidth() / (float) img.getHeight();
                //image size
                float iwidth = (float) Math.ceil(35 * density);
                float iheight = (float) Math.ceil(ratio == 0 ? 0 : iwidth / ratio);
                //label size
                float lHeight = this.measureTextHeight(labelOffHint, (int)width);
                float lWidth = this.measureTextWidth(labelOffHint);
                //parent group size
                float gWidth = offsetX + iwidth + lWidth;
                float gHeight = Math.max(iheight, lHeight);
                float gRight = (parentWidth/2.0f) - (gWidth/2);
                float gCenter = y + (gHeight/2);
                //layout image
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)iwidth, (int)iheight);
                imgOff.setLayoutParams(params);
                imgOff.setTranslationX(gRight);
                imgOff.setTranslationY(gCenter - iheight/2);
                //layout label
                RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams((int)lWidth, LayoutParams.WRAP_CONTENT);
                labelOffHint.setLayoutParams(params2);
                labelOffHint.setTranslationX(gRight + iwidth + offsetX);
                labelOffHint.setTranslationY(gCenter - lHeight/2);
                //move down for bottom padding
                y += gHeight + (offsetY*2);
            }
        }
        // The final gap after step 3; the y returned here is the page height that heightForParent
        // passes back.
        y += offsetY;
        return y;
    }
}
