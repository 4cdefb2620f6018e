/*
 * Base for the user-guide pages: a relative layout that turns the keys list into black, translated
 * TextViews and the imageIds list into ImageViews. When heightForParent is called, it stacks that
 * content vertically by translation. Subclasses override initLabels and initImageViews to add
 * their keys or ids before calling the base version. They may also override heightForParent to
 * place images and labels in their own order.
 */
package com.dalvirel.senstrobe.ui.userguide;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvirel.senstrobe.R;
import com.dalvirel.senstrobe.translator.Translator;

import java.util.ArrayList;

public class BasePageView extends RelativeLayout {

    ArrayList<String> keys = new ArrayList<>();
    ArrayList<TextView> labels = new ArrayList<>();
    ArrayList<Integer> imageIds = new ArrayList<>();
    ArrayList<ImageView> imageViews = new ArrayList<>();

    /**
     * Images are created before labels, so the labels are added later and draw above them. Both
     * hooks run inside this constructor, so subclass fields set in them must have no initializer,
     * since an initializer would run afterwards and overwrite them.
     */
    public BasePageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initImageViews();
        initLabels();
    }

    void initLabels() {
        // One label is made per key present at this moment, in list order, so labels.get(i) holds
        // the text for keys.get(i).
        for(String key:keys){
            TextView lbl = label(getContext());
            lbl.setText(Translator.stringForKey(key));
            addView(lbl);
            labels.add(lbl);
        }
    }

    void initImageViews(){
        for (Integer resId:imageIds){
            ImageView imgView = new ImageView(getContext(),null);
            imgView.setImageResource(resId);
            addView(imgView);
            imageViews.add(imgView);
        }
    }

    /**
     * Places each label at x = margin and the next y, at a width of the canvas width minus two
     * 12dp margins, and returns the y below the last label. Example with density 2 and canvasWidth
     * 1080: margin is 24 and width 1032; labels 100 and 60 high go to y 0 and y 124, and the
     * result is 208. canvasHeight and images are not used here.
     */
    public float heightForParent(int canvasWidth, int canvasHeight) {
        float factor = getResources().getDisplayMetrics().density;
        float margin = 12 * factor;
        float width = canvasWidth - margin * 2;
        float yPos = 0;
        for (TextView label:labels){
            int labelWidth = (int) width;
            float height = measureTextHeight(label,labelWidth);
            Log.e("MEASUR HGHT", "" + height);
            Log.e("MEASUR Y", "" + yPos);
            label.setLayoutParams(new RelativeLayout.LayoutParams(labelWidth, RelativeLayout.LayoutParams.WRAP_CONTENT));
            label.setTranslationX(margin);
            label.setTranslationY(yPos);
            yPos += height + margin;
            // Asks for a new layout so the new width is applied, unless a layout pass is already
            // in progress.
            if (!label.isInLayout()) {
                label.requestLayout();
            }
        }
        return yPos;
    }

    static TextView label(Context context){
        TextView label = new TextView(context,null);
        label.setTextColor(context.getResources().getColor(R.color.black,null));
        return label;
    }

    float measureTextHeight(TextView label, int width) {
        return measureTextHeight(label.getText().toString(), label.getPaint(), width);
    }

    float measureTextWidth(TextView label) {
        return measureTextWidth(label.getText().toString(), label.getPaint(), 0);
    }

    /**
     * Wraps the text at the given width with line spacing multiplier 1, extra spacing 0 and no
     * font padding, and returns the total height of all wrapped lines in pixels.
     */
    float measureTextHeight(String txt, TextPaint paint, int width) {
        StaticLayout textLayout = new StaticLayout(txt, paint, width, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
        return textLayout.getHeight();
    }

    /**
     * width is ignored; the result is the single-line advance of the whole text.
     */
    float measureTextWidth(String txt, TextPaint paint, int width) {
        return paint.measureText(txt);
    }
}
