/*
 * Shows one guide, chosen by the "index" intent extra, as a title, an optional hint image pinned
 * to the top right and a column of title and indented subtitle labels that wrap beside the image
 * and widen below it. onCreate picks the guide from ActivityGuideManager.guides. updateFromGuide
 * then creates the labels and registers them in textViews by translation key, and measure defers
 * layoutSubviews until the root view has a size. layoutSubviews sizes the image into newImageW and
 * newImageH, then stacks the labels top-down with translations, using those cached sizes to decide
 * each label's width.
 */
package com.dalvirel.senstrobe.ui.activityguide;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Layout;
import android.text.StaticLayout;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalvirel.senstrobe.R;
import com.dalvirel.senstrobe.DalvirelApplication;
import com.dalvirel.senstrobe.translator.Translator;
import com.dalvirel.senstrobe.ui.ActivityTranslatedBase;

import java.util.HashMap;

/**
 * Page with menu's guide details.
 */
public class ActivityActivityGuide  extends ActivityTranslatedBase implements CustomTextView.CustomTextViewDelegate {
    ActivityGuide guide;

    ImageView imageViewTitle;
    TextView textViewTitle;

    RelativeLayout rootView;
    ScrollView scrollView;
    RelativeLayout canvasLayout;
    ImageView imageViewHint;

    /**
     * Keyed by translation key; if two entries share a key, the later label replaces the earlier
     * one here, so only the later one gets laid out.
     */
    private HashMap<String, CustomTextView> textViews = new HashMap<String, CustomTextView>();

    // cached params
    private float newImageW = 0;
    /**
     * Both sizes stay 0 while the hint image is hidden, so every label gets the full width from
     * the top.
     */
    private float newImageH = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_activity_guide);

        rootView = findViewById(R.id.rootView);
        imageViewTitle = findViewById(R.id.imageViewTitle);

        imageViewTitle.setImageDrawable(getResources().getDrawable(DalvirelApplication.resourceIdActivityGuideTitleImage, null));

        textViewTitle = findViewById(R.id.textViewTitle);
        scrollView = findViewById(R.id.scrollView);
        canvasLayout = findViewById(R.id.canvasLayout);
        imageViewHint = findViewById(R.id.imageViewHint);

        // Missing extra falls back to the first guide; the index must match the row order of the
        // list page.
        int index = getIntent().getIntExtra("index", 0);
        guide = ActivityGuideManager.guides.get(index);

        updateFromGuide();

        measure();
    }

    void updateFromGuide() {
        // top banner
        if (this.textViewTitle != null) {
            this.textViewTitle.setText(Translator.stringForKey(guide.keyTitle));
        }

        // main content
        this.textViews.clear();
        String v = Translator.stringForKey(guide.keyImage);
        // An empty translation for the image key hides the hint view, and that leaves newImageW
        // and newImageH at 0 for layout.
        if (v.isEmpty()) {
            this.imageViewHint.setVisibility(View.GONE);
        }
        else {
            this.imageViewHint.setVisibility(View.VISIBLE);
            // Strips the file extension to get a drawable name; for example, "hint.png" becomes
            // "hint" and is looked up among the package's drawables.
            int id = getResources().getIdentifier(v.replace(".png", "").replace(".jpg",""), "drawable", getPackageName());
            this.imageViewHint.setImageResource(id);
        }

        // Labels are created in the same order that layoutSubviews walks: each description's
        // title, then its subtitles.
        for (ActivityDescription d : guide.descriptions) {
            String text = Translator.stringForKey(d.keyTitle);
            CustomTextView textView = activityGuideLabel(getApplicationContext());
            textView.setText(text);
            textView.setTag(d.keyTitle);
            this.canvasLayout.addView(textView);
            this.textViews.put(d.keyTitle, textView);

            for (String subtitle : d.keysSubtitles) {
                text = Translator.stringForKey(subtitle);
                textView = activityGuideLabel(getApplicationContext());
                textView.setText(text);
                textView.setTag(subtitle);
                this.canvasLayout.addView(textView);
                this.textViews.put(subtitle, textView);
            }
        }
    }

    private void layoutSubviews() {
        float width = this.rootView.getWidth();
        float height = this.rootView.getHeight();
		// Before the first layout pass the root has no size; returning avoids computing widths
		// from zero.
		if (width == 0 || height == 0) {
			return;
		}

        float d = getResources().getDisplayMetrics().density;

        if (this.imageViewHint.getVisibility() == View.VISIBLE) {
            Drawable drawable = this.imageViewHint.getDrawable();
            int w = drawable != null ? drawable.getIntrinsicWidth() : 0;
            int h = drawable != null ? drawable.getIntrinsicHeight() : 0;
            float ka = (float)w / (float)h;
            // The image width is capped at 210dp or half the root width, with a default 3:4
            // portrait height. At density 2 and a 1080px root this gives 420x560. A wider image
            // (ratio above 0.6) keeps the width and derives the height, so a square becomes
            // 420x420. A narrower image keeps the height, so a ratio of 0.5 becomes 280x560.
            this.newImageW = Math.min(210 * d, width/2);
            this.newImageH = this.newImageW * 4 / 3;
            if (ka > 0.6) {
                this.newImageH = ka != 0 ? this.newImageW /ka : 0;
            }
            else {
                this.newImageW = ka != 0 ? this.newImageH * ka : 0;
            }
            
            this.newImageW = (float)Math.ceil(this.newImageW);
            this.newImageH = (float)Math.ceil(this.newImageH);

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int)this.newImageW, (int)this.newImageH);
            this.imageViewHint.setLayoutParams(lp);
            // Pinned to the right edge through translation rather than layout rules.
            this.imageViewHint.setTranslationX(width - this.newImageW);
            this.imageViewHint.setTranslationY(0);
        }

        float marginLeft = 16 * d;
        float marginSubTitleLeft = 8 * d;
        float topY = 12 * d;
        float padding = 6 * d;
        float textVerticalPadding = 2 * d;

        for (ActivityDescription des : this.guide.descriptions) {
            CustomTextView textView = this.textViews.get(des.keyTitle);
            if (textView != null) {
                // The width first assumes the label sits beside the image.
                int w = (int) (width - this.newImageW - marginLeft * 2);
                float h = measureText(textView, w);

                // A label starting beside the image whose upper half would reach past the image's
                // bottom is moved 4dp below the image and re-measured at full width. For example,
                // with an image 560px tall, a 60px label at 540 moves to 568 (at density 2), while
                // a 30px label stays beside the image.
                if (topY < this.newImageH && topY + h/2 >= this.newImageH) {
                    topY = this.newImageH + (4 * d);
                    w = (int) (width - marginLeft * 2);
                    h = measureText(textView, w);
                }
                else if (topY >= this.newImageH) {
                    w = (int) (width - marginLeft * 2);
                    h = measureText(textView, w);
                }

                float h1 = h + textVerticalPadding;
                Log.e("TEXTVIEW LAYOUT", "Setting layout - " + textView.getTag());
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(w, (int)h1);
                textView.setLayoutParams(lp);

                textView.setTranslationX(marginLeft);
                textView.setTranslationY(topY);
                // The delegate callback is implemented as a no-op below.
                textView.delegate = this;

                // The next label starts 6dp below this one, including the 2dp vertical padding.
                topY += h1 + padding;
            }

            for (String k : des.keysSubtitles) {
                textView = this.textViews.get(k);
                if (textView != null) {
                    // Subtitles are indented a further 8dp and narrowed by the same amount.
                    int w = (int) (width - this.newImageW - marginLeft * 2 - marginSubTitleLeft);
                    float h = measureText(textView, w);

                    if (topY < this.newImageH && topY + h/2 >= this.newImageH) {
                        topY = this.newImageH + (4 * d);
                        w = (int) (width - marginLeft * 2 - marginSubTitleLeft);
                        h = measureText(textView, w);
                    }
                    else if (topY >= this.newImageH) {
                        w = (int) (width - marginLeft * 2 - marginSubTitleLeft);
                        h = measureText(textView, w);
                    }

                    float h1 = h + textVerticalPadding;

                    Log.e("TEXTVIEW LAYOUT", "Setting layout - " + textView.getTag());
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(w, (int)h1);
                    textView.setLayoutParams(lp);

                    textView.setTranslationX(marginLeft + marginSubTitleLeft);
                    textView.setTranslationY(topY);
                    textView.delegate = this;

                    topY += h1 + padding;
                }
            }

            // Adds a 12dp gap between descriptions.
            topY += padding * 2;

            // Rewritten after every description, so the last pass leaves the canvas as tall as the
            // whole stacked content.
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((int)width, (int)topY);
            this.canvasLayout.setLayoutParams(lp);
        }
    }

    private float measureText(TextView textView, int width) {
        // Wraps the text at the given pixel width with the view's paint, a line spacing multiplier
        // of 1, no extra spacing and no font padding; the resulting height becomes the label
        // height.
        StaticLayout sl = new StaticLayout(textView.getText().toString(), textView.getPaint(), width, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
        return sl.getHeight();
    }

    public void onBackButton(View view) {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void translateUI() {
        super.translateUI();
    }

    void measure() {
        // The listener removes itself on its first callback, so layoutSubviews runs once after the
        // initial layout.
        this.rootView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        layoutSubviews();
                    }
                });
    }

    // CustomTextViewDelegate

    @Override
    public void textViewDidLayout(String text, float x, float y) {
    }

    /**
     * Builds a label with black text; position and size are set later in layoutSubviews.
     */
    private static CustomTextView activityGuideLabel(Context context) {
        CustomTextView textView = new CustomTextView(context, null);
        int fg_color = context.getResources().getColor(R.color.black, null);
        textView.setTextColor(fg_color);
        return textView;
    }
}
