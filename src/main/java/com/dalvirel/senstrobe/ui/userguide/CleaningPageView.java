/*
 * Cleaning page with two 20sp labels and up to two images from DalvirelApplication, interleaved
 * top to bottom as first label, first image, second label, second image. Labels and images are
 * stored in fields during the base constructor, and null ones are skipped during layout. Each
 * image is 35% of the canvas height; if that makes it wider than the content, it is narrowed to
 * the content width, keeping its ratio.
 */
package com.dalvirel.senstrobe.ui.userguide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvirel.senstrobe.DalvirelApplication;
import com.dalvirel.senstrobe.translator.TranslatorKeys;

public class CleaningPageView extends BasePageView {
    public CleaningPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    TextView lblClean;
    TextView lblWash;

    ImageView imgClean;
    ImageView imgWash;

    @Override
    void initLabels() {
        keys.add(TranslatorKeys.KeyUGClean1);
        keys.add(TranslatorKeys.KeyUGClean2);

        super.initLabels();

        // labels.get(0) holds the Clean1 text and labels.get(1) the Clean2 text, following the
        // keys order.
        if(labels.size()>0){
            lblClean = labels.get(0);
            lblClean.setTextSize(20);
        }
        if(labels.size()>1){
            lblWash = labels.get(1);
            lblWash.setTextSize(20);
        }

    }

    @Override
    void initImageViews() {
        imageIds.addAll(DalvirelApplication.shared.imageIdsForCleaningPage());
        super.initImageViews();

        // imageIds index 0 belongs to imgClean and index 1 to imgWash, which heightForParent
        // relies on when it decodes each bitmap.
        if(imageViews.size()>0){
            imgClean = imageViews.get(0);
        }
        if(imageViews.size()>1){
            imgWash = imageViews.get(1);
        }
    }

    /**
     * Example with density 2, canvasWidth 1080, canvasHeight 1600, labels 100 and 80 high and
     * square bitmaps (each image 560x560): lblClean at y 24, imgClean at 172, lblWash at 804,
     * imgWash at 932, and the result is 1540.
     */
    @Override
    public float heightForParent(int canvasWidth, int canvasHeight) {
        float factor = getResources().getDisplayMetrics().density;
        float margin = 12 * factor;
        float width = canvasWidth - margin * 2;
        float yPos = 0;

        yPos += margin;

        if(lblClean!=null){
            int labelWidth = (int) width;
            float height = measureTextHeight(lblClean,labelWidth);
            Log.e("MEASUR HGHT", "" + height);
            Log.e("MEASUR Y", "" + yPos);
            lblClean.setLayoutParams(new RelativeLayout.LayoutParams(labelWidth, RelativeLayout.LayoutParams.WRAP_CONTENT));
            lblClean.setTranslationX(margin);
            lblClean.setTranslationY(yPos);
            yPos += height + margin;
            if (!lblClean.isInLayout()) {
                lblClean.requestLayout();
            }
        }

        yPos += margin;

        if(imgClean!=null){
            // The bitmap is decoded only to read its width-to-height ratio.
            Bitmap bmp = BitmapFactory.decodeResource(getResources(), imageIds.get(0));
            float ratio = (float) bmp.getWidth() / (float) bmp.getHeight();
            float height = (float) Math.ceil(canvasHeight * 0.35f);
            float imgWidth = (float) Math.ceil(height * ratio);
            if (imgWidth > width && ratio != 0) {
                imgWidth = width;
                height = (float) Math.ceil(imgWidth / ratio);
            }
            imgClean.setLayoutParams(new RelativeLayout.LayoutParams((int) imgWidth, (int) height));
            imgClean.setTranslationX(canvasWidth / 2f - imgWidth / 2f);
            imgClean.setTranslationY(yPos);
            yPos += height + margin;
        }

        // These two margins, plus the image's trailing one, leave three margins between the first
        // image and the second label (72 px at density 2), where the other gaps have two.
        yPos += margin + margin;

        if(lblWash!=null){
            int labelWidth = (int) width;
            float height = measureTextHeight(lblWash,labelWidth);
            Log.e("MEASUR HGHT", "" + height);
            Log.e("MEASUR Y", "" + yPos);
            lblWash.setLayoutParams(new RelativeLayout.LayoutParams(labelWidth, RelativeLayout.LayoutParams.WRAP_CONTENT));
            lblWash.setTranslationX(margin);
            lblWash.setTranslationY(yPos);
            yPos += height + margin;
            if (!lblWash.isInLayout()) {
                lblWash.requestLayout();
            }
        }

        yPos += margin;

        if(imgWash!=null){
            Bitmap bmp = BitmapFactory.decodeResource(getResources(), imageIds.get(1));
            float ratio = (float) bmp.getWidth() / (float) bmp.getHeight();
            float height = (float) Math.ceil(canvasHeight * 0.35f);
            float imgWidth = (float) Math.ceil(height * ratio);
            if (imgWidth > width && ratio != 0) {
                imgWidth = width;
                height = (float) Math.ceil(imgWidth / ratio);
            }
            imgWash.setLayoutParams(new RelativeLayout.LayoutParams((int) imgWidth, (int) height));
            imgWash.setTranslationX(canvasWidth / 2f - imgWidth / 2f);
            imgWash.setTranslationY(yPos);
            yPos += height + margin;
        }

        // Bottom margin. The returned y sizes the canvas in layoutSubviews.
        yPos += margin;

        return yPos;
    }
}
