/*
 * Charging page with two 20sp labels and up to two images from DalvirelApplication, laid out top
 * to bottom as first label, both images, then second label. A field is set for each label and
 * image during the base constructor. A field stays null when its list is shorter, and
 * heightForParent skips any null item. Each image is 35% of the canvas height, narrowed to the
 * content width if it would be wider, keeping its aspect ratio.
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

public class ChargingPageView extends BasePageView {
    public ChargingPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    TextView lblMicroUSB;
    TextView lblUSB;

    ImageView imgZoomed;
    ImageView imgSocket;

    @Override
    void initLabels() {
        keys.add(TranslatorKeys.KeyUGCharging1);
        keys.add(TranslatorKeys.KeyUGCharging2);

        super.initLabels();

        // Labels follow the keys order, so index 0 holds the Charging1 text and index 1 the
        // Charging2 text.
        if(labels.size()>0){
            lblMicroUSB = labels.get(0);
            lblMicroUSB.setTextSize(20);
        }

        if(labels.size()>1){
            lblUSB = labels.get(1);
            lblUSB.setTextSize(20);

        }
    }

    @Override
    void initImageViews() {
        imageIds.addAll(DalvirelApplication.shared.imageIdsForChargingPage());
        super.initImageViews();

        // imageViews keeps the order of imageIds, so heightForParent can read the same index back
        // to get each image's bitmap.
        if(imageViews.size()>0){
            imgZoomed = imageViews.get(0);
        }

        if(imageViews.size()>1){
            imgSocket = imageViews.get(1);

        }
    }

    @Override
    public float heightForParent(int canvasWidth, int canvasHeight) {
        float factor = getResources().getDisplayMetrics().density;
        float margin = 12 * factor;
        float width = canvasWidth - margin * 2;
        float yPos = 0;

        // Top margin. Together with each item's trailing margin, it leaves two margins between
        // sections.
        yPos += margin;

        if(lblMicroUSB!=null){
            int labelWidth = (int) width;
            float height = measureTextHeight(lblMicroUSB,labelWidth);
            Log.e("MEASUR HGHT", "" + height);
            Log.e("MEASUR Y", "" + yPos);
            lblMicroUSB.setLayoutParams(new RelativeLayout.LayoutParams(labelWidth, RelativeLayout.LayoutParams.WRAP_CONTENT));
            lblMicroUSB.setTranslationX(margin);
            lblMicroUSB.setTranslationY(yPos);
            yPos += height + margin;
            if (!lblMicroUSB.isInLayout()) {
                lblMicroUSB.requestLayout();
            }
        }

        yPos += margin;

        if(imgZoomed!=null){
            // The bitmap is decoded only to get its aspect ratio; the displayed size comes from
            // the canvas, not from the bitmap's pixels.
            Bitmap bmp = BitmapFactory.decodeResource(getResources(), imageIds.get(0));
            float ratio = (float)bmp.getWidth()/(float)bmp.getHeight();
            // Example: canvasHeight 1600 gives height 560. An 800x400 bitmap (ratio 2) then gives
            // width 1120, which exceeds the content width of 1032 at density 2, so width becomes
            // 1032 and height becomes ceil(516) = 516.
            float height = (float) Math.ceil(canvasHeight * 0.35f);
            float imgWidth = (float) Math.ceil(height * ratio);
            // The ratio check guards the division on the next lines.
            if(imgWidth>width && ratio!=0) {
                imgWidth = width;
                height = (float) Math.ceil(imgWidth / ratio);
            }
            imgZoomed.setLayoutParams(new RelativeLayout.LayoutParams((int) imgWidth, (int) height));
            // Centres the image across the full canvas width. In the example above, x = 540 - 516
            // = 24, equal to the margin.
            imgZoomed.setTranslationX(canvasWidth/2f-imgWidth/2f);
            imgZoomed.setTranslationY(yPos);
            yPos += height + margin;
        }

        if(imgSocket!=null){
            Bitmap bmp = BitmapFactory.decodeResource(getResources(), imageIds.get(1));
            float ratio = (float)bmp.getWidth()/(float)bmp.getHeight();
            float height = (float) Math.ceil(canvasHeight * 0.35f);
            float imgWidth = (float) Math.ceil(height * ratio);
            if(imgWidth>width && ratio!=0) {
                imgWidth = width;
                height = (float) Math.ceil(imgWidth / ratio);
            }
            imgSocket.setLayoutParams(new RelativeLayout.LayoutParams((int) imgWidth, (int) height));
            imgSocket.setTranslationX(canvasWidth/2f-imgWidth/2f);
            imgSocket.setTranslationY(yPos);
            yPos += height + margin;
        }

        yPos += margin;

        if(lblUSB!=null){
            int labelWidth = (int) width;
            float height = measureTextHeight(lblUSB,labelWidth);
            Log.e("MEASUR HGHT", "" + height);
            Log.e("MEASUR Y", "" + yPos);
            lblUSB.setLayoutParams(new RelativeLayout.LayoutParams(labelWidth, RelativeLayout.LayoutParams.WRAP_CONTENT));
            lblUSB.setTranslationX(margin);
            lblUSB.setTranslationY(yPos);
            yPos += height + margin;
            if (!lblUSB.isInLayout()) {
                lblUSB.requestLayout();
            }
        }

        // Bottom margin. The returned y is the page's full height, which sizes the canvas.
        yPos += margin;

        return yPos;
    }
}
