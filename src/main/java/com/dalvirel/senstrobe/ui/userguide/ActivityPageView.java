/*
 * Builds one user-guide page by hand-positioning three numbered titles, their captions, position
 * images, a zoom image and two arrows. initLabels and initImageViews add keys and image ids to the
 * inherited lists before calling super, then take views out of labels and imageViews by index.
 * heightForParent then places each view with layout params and translations and returns the total
 * content height in pixels. It picks a single-column layout for FV/OA or a two-column strobe
 * layout with side arrows. Any view field left null is skipped by both layouts.
 */
package com.dalvirel.senstrobe.ui.userguide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvirel.senstrobe.DalvirelApplication;

import java.util.Locale;

public class ActivityPageView extends BasePageView {

    public ActivityPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    TextView labelTitle1;
    TextView labelTitle2;
    TextView labelTitle3;

    TextView labelSetMode;
    TextView labelSetLevel;
    TextView labelDistance;
    TextView labelTime;

    ImageView imgZoom;

    ImageView imgPosition1;
    ImageView imgPosition2;
    ImageView imgPosition3;

    ImageView imgArrowUp;
    ImageView imgArrowDown;

    @Override
    void initLabels() {
        // The key order fixes which label each field gets: indexes 0-2 are the titles, 3 the mode
        // caption, 4 the level caption, 5 the time caption and 6 the distance caption.
        keys.add("KeyUGActivity1");
        keys.add("KeyUGActivity2");
        keys.add("KeyUGActivity3");
        keys.add("KeyUGActivity4");
        keys.add("KeyUGActivity5");
        keys.add("KeyUGActivity6");
        keys.add("KeyUGActivity7");

        super.initLabels();

        // Each block checks the size first, so with fewer labels the later fields stay null and
        // the layouts skip them.
        if (labels.size() > 0) {
            labelTitle1 = labels.get(0);
            labelTitle1.setTextSize(20);
            labelTitle1.setTypeface(Typeface.DEFAULT_BOLD);
            labelTitle1.setTextAlignment(TEXT_ALIGNMENT_CENTER);
            // Prefixes the title number, so a label reading "Stand" becomes "1. Stand";
            // Locale.ENGLISH keeps the formatting independent of the device locale.
            String fmt = "1. %s";
            String value = labelTitle1.getText().toString();
            String txt = String.format(Locale.ENGLISH, fmt, value);
            labelTitle1.setText(txt);
        }
        if (labels.size() > 1) {
            labelTitle2 = labels.get(1);
            labelTitle2.setTextSize(20);
            labelTitle2.setTypeface(Typeface.DEFAULT_BOLD);
            labelTitle2.setTextAlignment(TEXT_ALIGNMENT_CENTER);
            String fmt = "2. %s";
            String value = labelTitle2.getText().toString();
            String txt = String.format(Locale.ENGLISH, fmt, value);
            labelTitle2.setText(txt);
        }
        if (labels.size() > 2) {
            labelTitle3 = labels.get(2);
            labelTitle3.setTextSize(20);
            labelTitle3.setTypeface(Typeface.DEFAULT_BOLD);
            labelTitle3.setTextAlignment(TEXT_ALIGNMENT_CENTER);
            String fmt = "3. %s";
            String value = labelTitle3.getText().toString();
            String txt = String.format(Locale.ENGLISH, fmt, value);
            labelTitle3.setText(txt);
        }

        if (labels.size() > 3) {
            labelSetMode = labels.get(3);
            labelSetMode.setTextSize(14);
            labelSetMode.setTextAlignment(TEXT_ALIGNMENT_CENTER);
        }
        if (labels.size() > 4) {
            labelSetLevel = labels.get(4);
            labelSetLevel.setTextSize(14);
            labelSetLevel.setTextAlignment(TEXT_ALIGNMENT_CENTER);
            // Hidden for FV/OA, where layoutForFV never positions this label.
            labelSetLevel.setVisibility(DalvirelApplication.shared.isFVorOA() ? GONE : VISIBLE);
        }
        if (labels.size() > 5) {
            labelTime = labels.get(5);
            labelTime.setTextSize(14);
            labelTime.setTextAlignment(DalvirelApplication.shared.isFVorOA() ? TEXT_ALIGNMENT_CENTER : TEXT_ALIGNMENT_VIEW_START);
            labelTime.setVisibility(DalvirelApplication.shared.isFVorOA() ? GONE : VISIBLE);
            // Wraps the label text, so "abc" becomes "6 abc.".
            String fmt = "6 %s.";
            String value = labelTime.getText().toString();
            String txt = String.format(Locale.ENGLISH, fmt, value);
            labelTime.setText(txt);
        }
        if (labels.size() > 6) {
            labelDistance = labels.get(6);
            labelDistance.setTextSize(14);
            labelDistance.setTextAlignment(TEXT_ALIGNMENT_CENTER);
            labelDistance.setVisibility(DalvirelApplication.shared.isFVorOA() ? GONE : VISIBLE);
            // With label text "X" this gives "20' / 7X".
            String fmt = "20' / 7%s";
            String value = labelDistance.getText().toString();
            String txt = String.format(Locale.ENGLISH, fmt, value);
            labelDistance.setText(txt);
        }

    }

    @Override
    void initImageViews() {
        // Ids are added before super so that their order matches imageViews. Index 0-2 are the
        // positions, 3 the zoom image, 4 the down arrow and 5 the up arrow, and the layouts decode
        // imageIds.get(n) on the same assumption.
        imageIds.addAll(DalvirelApplication.shared.imageIdsForActivityPage());
        super.initImageViews();

        if (imageViews.size() > 0) imgPosition1 = imageViews.get(0);
        if (imageViews.size() > 1) imgPosition2 = imageViews.get(1);
        if (imageViews.size() > 2) imgPosition3 = imageViews.get(2);
        if (imageViews.size() > 3) imgZoom = imageViews.get(3);
        if (imageViews.size() > 4) imgArrowDown = imageViews.get(4);
        if (imageViews.size() > 5) imgArrowUp = imageViews.get(5);

    }

    public float heightForParent(int parentWidth, int parentHeight) {
        // Both layouts write to the views as a side effect and return the height the page needs at
        // this width.
        if (DalvirelApplication.shared.isFVorOA()) return layoutForFV(parentWidth, parentHeight);
        return layoutForStrobe(parentWidth, parentHeight);
    }

    private float layoutForFV(int parentWidth, int parentHeight) {

        // The margin is 12dp converted to pixels: at density 2 it is 24px, so a parentWidth of 648
        // gives a containerWidth of 600.
        float margin = 12 * getResources().getDisplayMetrics().density;
        float containerWidth = parentWidth - margin * 2;
        float currentY = 0;

        currentY += margin;

        if (labelTitle1 != null) {
            float width = containerWidth;
            // The title spans the container width, and its measured height at that width sets how
            // far currentY advances.
            float height = measureTextHeight(labelTitle1, (int) width);
            labelTitle1.setLayoutParams(new RelativeLayout.LayoutParams((int) width, RelativeLayout.LayoutParams.WRAP_CONTENT));
            labelTitle1.setTranslationX(margin);
            labelTitle1.setTranslationY(currentY);
            currentY += height + margin;
            // Skips the request while the label is already in a layout pass, since this method can
            // run from inside one.
            if (!labelTitle1.isInLayout()) labelTitle1.requestLayout();
        }

        currentY += margin;

        float zoomWidth = 0;
        float zoomHeight = 0;

        if (imgZoom != null) {

            // Cancels the margin added above, so the zoom image starts one margin below the first
            // title rather than two.
            currentY -= margin;

            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), imageIds.get(3));
            // The image height follows the bitmap's aspect ratio. With containerWidth 600 the
            // width is ceil(336)=336, and a 400x200 bitmap (ratio 2) gives a height of 168.
            float ratio = bitmap.getWidth() / (float) bitmap.getHeight();
            float zoomContainerWidth = 0.56f * containerWidth;
            float zoomImageWidth = (float) Math.ceil(zoomContainerWidth);
            float zoomImageHeight = (ratio != 0) ? (zoomImageWidth / ratio) : 0;

            zoomWidth = (float) Math.ceil(zoomContainerWidth);
            zoomHeight = (float) Math.ceil(zoomImageHeight);

            imgZoom.setLayoutParams(new RelativeLayout.LayoutParams((int) zoomWidth, (int) zoomHeight));

            // Right-aligned one margin in from the edge: 648-336-24 = 288.
            float translationX = parentWidth - zoomWidth;
            imgZoom.setTranslationX(translationX - margin);
            imgZoom.setTranslationY(currentY);

        }

        // The caption takes the zoom image's width and sits half a margin below it. currentY grows
        // only by the caption height, so position 1 starts beside the zoom image rather than under
        // it.
        if (labelSetMode != null) {
            float width = zoomWidth;
            float height = measureTextHeight(labelSetMode, (int) width);
            labelSetMode.setLayoutParams(new RelativeLayout.LayoutParams((int) width, RelativeLayout.LayoutParams.WRAP_CONTENT));
            labelSetMode.setTranslationX(parentWidth - width - margin);
            labelSetMode.setTranslationY(currentY + zoomHeight + margin / 2);
            currentY += height;
            if (!labelSetMode.isInLayout()) labelSetMode.requestLayout();
        }

        if (imgPosition1 != null) {

            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), imageIds.get(0));
            float ratio = bitmap.getWidth() / (float) bitmap.getHeight();
            // Position 1 is 30% of the container width (180 for 600). It is centred on the left
            // quarter of the parent, then shifted one margin left: 162-90-24 = 48.
            float zoomContainerWidth = 0.3f * containerWidth;
            float zoomImageWidth = (float) Math.ceil(zoomContainerWidth);
            float zoomImageHeight = (ratio != 0) ? (zoomImageWidth / ratio) : 0;

            zoomWidth = (float) Math.ceil(zoomContainerWidth);
            zoomHeight = (float) Math.ceil(zoomImageHeight);

            imgPosition1.setLayoutParams(new RelativeLayout.LayoutParams((int) zoomWidth, (int) zoomHeight));
            imgPosition1.setTranslationX(parentWidth / 4f - zoomWidth / 2 - margin);
            imgPosition1.setTranslationY(currentY);

            // The next section starts below position 1 plus a margin, not below the zoom image.
            currentY += zoomHeight;
            currentY += margin;

        }

        currentY += margin;

        if (labelTitle2 != null) {
            float width = containerWidth;
            float height = measureTextHeight(labelTitle2, (int) width);
            labelTitle2.setLayoutParams(new RelativeLayout.LayoutParams((int) width, RelativeLayout.LayoutParams.WRAP_CONTENT));
            labelTitle2.setTranslationX(margin);
            labelTitle2.setTranslationY(currentY);
            currentY += height + margin;
            if (!labelTitle2.isInLayout()) labelTitle2.requestLayout();
        }

        currentY += margin;

        if (imgPosition2 != null) {

            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), imageIds.get(1));
            float ratio = bitmap.getWidth() / (float) bitmap.getHeight();
            // Positions 2 and 3 span the full container width and are centred, so with 648 and 600
            // they land at x = 324-300 = 24, exactly one margin.
            float zoomContainerWidth = containerWidth;
            float zoomImageWidth = zoomContainerWidth;
            float zoomImageHeight = (ratio != 0) ? (zoomImageWidth / ratio) : 0;

            zoomWidth = zoomContainerWidth;
            zoomHeight = (float) Math.ceil(zoomImageHeight);

            imgPosition2.setLayoutParams(new RelativeLayout.LayoutParams((int) zoomWidth, (int) zoomHeight));
            imgPosition2.setTranslationX(parentWidth / 2f - zoomWidth / 2f);
            imgPosition2.setTranslationY(currentY);

            currentY += zoomHeight;
            currentY += margin;

        }

        currentY += margin;

        if (labelTitle3 != null) {
            float width = containerWidth;
            float height = measureTextHeight(labelTitle3, (int) width);
            labelTitle3.setLayoutParams(new RelativeLayout.LayoutParams((int) width, RelativeLayout.LayoutParams.WRAP_CONTENT));
            labelTitle3.setTranslationX(margin);
            labelTitle3.setTranslationY(currentY);
            currentY += height + margin;
            if (!labelTitle3.isInLayout()) labelTitle3.requestLayout();
        }

        currentY += margin;

        if (imgPosition3 != null) {

            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), imageIds.get(2));
            float ratio = bitmap.getWidth() / (float) bitmap.getHeight();
            float zoomContainerWidth = containerWidth;
            float zoomImageWidth = zoomContainerWidth;
            float zoomImageHeight = (ratio != 0) ? (zoomImageWidth / ratio) : 0;

            zoomWidth = zoomContainerWidth;
            zoomHeight = (float) Math.ceil(zoomImageHeight);

            imgPosition3.setLayoutParams(new RelativeLayout.LayoutParams((int) zoomWidth, (int) zoomHeight));
            imgPosition3.setTranslationX(parentWidth / 2f - zoomWidth / 2f);
            imgPosition3.setTranslationY(currentY);

            currentY += zoomHeight;
            currentY += margin;

        }

        currentY += margin;

        // The returned height includes the trailing margins, so the page ends with empty space
        // below the last image.
        return currentY;
    }

    private float layoutForStrobe(int parentWidth, int parentHeight) {

        // The strobe layout uses the same 12dp margin plus a half-margin padding for the tighter
        // gaps.
        float margin = 12 * getResources().getDisplayMetrics().density;
        float padding = margin / 2;
        float containerWidth = parentWidth - margin * 2;
        float currentY = 0;

        currentY += padding;

        if (labelTitle1 != null) {
            float width = containerWidth;
            float height = measureTextHeight(labelTitle1, (int) width);
            labelTitle1.setLayoutParams(new RelativeLayout.LayoutParams((int) width, RelativeLayout.LayoutParams.WRAP_CONTENT));
            labelTitle1.setTranslationX(margin);
            labelTitle1.setTranslationY(currentY);
            // This is an assignment, but since currentY held only padding it matches adding height
            // plus margin.
            currentY = height + margin + padding;
            if (!labelTitle1.isInLayout()) labelTitle1.requestLayout();
        }

        // Leaves two margins (three if the zoom image exists) so the level caption can fit above
        // the zoom image.
        currentY += margin + margin;

        float zoomWidth = 0;
        float zoomHeight = 0;

        if (imgZoom != null) {

            currentY += margin;

            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), imageIds.get(3));
            float ratio = bitmap.getWidth() / (float) bitmap.getHeight();
            float zoomContainerWidth = 0.56f * containerWidth;
            float zoomImageWidth = (float) Math.ceil(zoomContainerWidth);
            float zoomImageHeight = (ratio != 0) ? (zoomImageWidth / ratio) : 0;

            zoomWidth = (float) Math.ceil(zoomContainerWidth);
            zoomHeight = (float) Math.ceil(zoomImageHeight);

            imgZoom.setLayoutParams(new RelativeLayout.LayoutParams((int) zoomWidth, (int) zoomHeight));
            imgZoom.setTranslationX(parentWidth - zoomWidth - margin);
            imgZoom.setTranslationY(currentY);

        }

        if (labelSetLevel != null) {
            float width = zoomWidth;
            float height = measureTextHeight(labelSetLevel, (int) width);
            labelSetLevel.setLayoutParams(new RelativeLayout.LayoutParams((int) width, RelativeLayout.LayoutParams.WRAP_CONTENT));
            labelSetLevel.setTranslationX(parentWidth - width - margin);
            // The level caption sits in that gap, ending one padding above the zoom image, and
            // does not advance currentY.
            labelSetLevel.setTranslationY(currentY - height - padding);
            if (!labelSetLevel.isInLayout()) labelSetLevel.requestLayout();
        }

        if (labelSetMode != null) {
            float width = zoomWidth;
            float height = measureTextHeight(labelSetMode, (int) width);
            labelSetMode.setLayoutParams(new RelativeLayout.LayoutParams((int) width, RelativeLayout.LayoutParams.WRAP_CONTENT));
            labelSetMode.setTranslationX(parentWidth - width - margin);
            // The mode caption goes one padding below the zoom image, and only its height is added
            // to currentY.
            labelSetMode.setTranslationY(currentY + zoomHeight + padding);
            currentY += height;
            if (!labelSetMode.isInLayout()) labelSetMode.requestLayout();
        }

        if (imgPosition1 != null) {

            // Pulls position 1 up by a margin so it sits closer to the title beside the zoom
            // image.
            currentY -= margin;

            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), imageIds.get(0));
            float ratio = bitmap.getWidth() / (float) bitmap.getHeight();
            float zoomContainerWidth = 0.3f * containerWidth;
            float zoomImageWidth = (float) Math.ceil(zoomContainerWidth);
            float zoomImageHeight = (ratio != 0) ? (zoomImageWidth / ratio) : 0;

            zoomWidth = (float) Math.ceil(zoomContainerWidth);
            zoomHeight = (float) Math.ceil(zoomImageHeight);

            imgPosition1.setLayoutParams(new RelativeLayout.LayoutParams((int) zoomWidth, (int) zoomHeight));
            imgPosition1.setTranslationX(parentWidth / 4f - zoomWidth / 2 - margin);
            imgPosition1.setTranslationY(currentY);

            currentY += zoomHeight;
            currentY += margin;

        }

        // The column takes 75% of the width and each arrow strip 12.5%, so they fill the row
        // exactly. For 648px: column 486, arrow 81, and column1X = 324-243 = 81.
        float columnWidth = 0.75f * parentWidth;
        float arrowWidth = 0.125f * parentWidth;
        float arrowHeight = 0;

        if (imgArrowDown != null) {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), imageIds.get(4));
            float ratio = bitmap.getWidth() / (float) bitmap.getHeight();
            // The height comes from the down-arrow bitmap and is used for both arrows; without a
            // down arrow it stays 0, so the up arrow gets zero height too.
            arrowHeight = (ratio != 0) ? (arrowWidth / ratio) : 0;
        }

        currentY += margin;

        float column1X = parentWidth / 2f - columnWidth / 2f;

        if (labelTitle2 != null) {
            float width = columnWidth;
            float height = measureTextHeight(labelTitle2, (int) width);
            labelTitle2.setLayoutParams(new RelativeLayout.LayoutParams((int) width, RelativeLayout.LayoutParams.WRAP_CONTENT));
            labelTitle2.setTranslationX(column1X);
            labelTitle2.setTranslationY(currentY);
            currentY += height;
            if (!labelTitle2.isInLayout()) labelTitle2.requestLayout();
        }

        currentY += margin;

        // The arrows are centred between this point and the bottom of the last image
        float column2Y = currentY + margin;

        // Position 2 fills the column width at its bitmap's aspect ratio.
        if (imgPosition2 != null) {

            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), imageIds.get(1));
            float ratio = bitmap.getWidth() / (float) bitmap.getHeight();
            float zoomContainerWidth = columnWidth;
            float zoomImageWidth = zoomContainerWidth;
            float zoomImageHeight = (ratio != 0) ? (zoomImageWidth / ratio) : 0;

            zoomWidth = zoomContainerWidth;
            zoomHeight = (float) Math.ceil(zoomImageHeight);

            imgPosition2.setLayoutParams(new RelativeLayout.LayoutParams((int) zoomWidth, (int) zoomHeight));
            imgPosition2.setTranslationX(column1X);
            imgPosition2.setTranslationY(currentY);

            currentY += zoomHeight;
            currentY += margin;

        }

        if (labelDistance != null) {
            // After position 2, currentY is the image bottom plus a margin. Removing that margin
            // and placing the label at currentY minus its height makes the label overlay the
            // image's bottom strip. currentY then ends at imageBottom + height + margin, reserving
            // the space below anyway.
            currentY -= margin;
            float width = columnWidth;
            float height = measureTextHeight(labelDistance, (int) width);
            labelDistance.setLayoutParams(new RelativeLayout.LayoutParams((int) width, RelativeLayout.LayoutParams.WRAP_CONTENT));
            labelDistance.setTranslationX(column1X);
            labelDistance.setTranslationY(currentY - height);
            currentY += height;
            currentY += margin;
            if (!labelDistance.isInLayout()) labelDistance.requestLayout();
        }

        currentY += margin;

        // The third title starts a margin below the distance block, at the column's x.
        if (labelTitle3 != null) {
            float width = columnWidth;
            float height = measureTextHeight(labelTitle3, (int) width);
            labelTitle3.setLayoutParams(new RelativeLayout.LayoutParams((int) width, RelativeLayout.LayoutParams.WRAP_CONTENT));
            labelTitle3.setTranslationX(column1X);
            labelTitle3.setTranslationY(currentY);
            currentY += height;
            if (!labelTitle3.isInLayout()) labelTitle3.requestLayout();
        }

        currentY += margin;

        if (imgPosition3 != null) {

            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), imageIds.get(2));
            float ratio = bitmap.getWidth() / (float) bitmap.getHeight();
            float zoomContainerWidth = columnWidth;
            float zoomImageWidth = zoomContainerWidth;
            float zoomImageHeight = (ratio != 0) ? (zoomImageWidth / ratio) : 0;

            zoomWidth = zoomContainerWidth;
            zoomHeight = (float) Math.ceil(zoomImageHeight);

            imgPosition3.setLayoutParams(new RelativeLayout.LayoutParams((int) zoomWidth, (int) zoomHeight));
            imgPosition3.setTranslationX(column1X);
            imgPosition3.setTranslationY(currentY);

            // No margin is added here, so the arrows centre on the bottom edge of the last image.
            currentY += zoomHeight;

        }

        // Midpoint between column2Y and the bottom of the last image: for 500 and 1300 it is 900,
        // so each arrow's top is 900 minus half the arrow height.
        float middleY = column2Y + (currentY - column2Y) / 2f;

        if (imgArrowUp != null) {
            imgArrowUp.setLayoutParams(new RelativeLayout.LayoutParams((int) arrowWidth, (int) arrowHeight));
            // The up arrow sits flush against the left edge and the down arrow flush against the
            // right, both in the side strips beside the column.
            imgArrowUp.setTranslationX(0);
            imgArrowUp.setTranslationY(middleY - arrowHeight / 2);
        }

        if (imgArrowDown != null) {
            imgArrowDown.setLayoutParams(new RelativeLayout.LayoutParams((int) arrowWidth, (int) arrowHeight));
            imgArrowDown.setTranslationX(parentWidth - arrowWidth);
            imgArrowDown.setTranslationY(middleY - arrowHeight / 2);
        }

        if (labelTime != null) {
            float width = columnWidth;
            float height = measureTextHeight(labelTime, (int) width);
            // The width is a quarter of the column (121 for 486) but the height is measured at the
            // full column width. The label starts at 0.4 arrow widths (about 32px) and is centred
            // vertically on the arrows, over the left strip.
            labelTime.setLayoutParams(new RelativeLayout.LayoutParams((int) width / 4, (int) height));
            labelTime.setTranslationX(arrowWidth * 0.4f);
            labelTime.setTranslationY(middleY - height / 2);
            if (!labelTime.isInLayout()) labelTime.requestLayout();
        }

        // A final margin below the last image is included in the returned height.
        currentY += margin;

        return currentY;
    }

}
