/*
 * Shows one user-guide page, chosen by the launching intent. onCreate builds every page view and
 * adds each one to the canvas layout and to pageViews in a fixed order. It hides all but the page
 * at the "index" extra, then measure waits for the first global layout. layoutSubviews then asks
 * the visible page for its content height, and sizes the canvas and that page to the scroll view's
 * width and that height so the content can scroll.
 */
package com.dalvirel.senstrobe.ui.userguide;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalvirel.senstrobe.R;
import com.dalvirel.senstrobe.DalvirelApplication;
import com.dalvirel.senstrobe.ui.ActivityTranslatedBase;

import java.util.ArrayList;

public class ActivityUserGuidePage extends ActivityTranslatedBase {

    RelativeLayout rootLayout;
    TextView textViewTitle;
    ScrollView scrollView;
    RelativeLayout canvasLayout;

    SafetyInfoPageView safetyInfoPageView;
    UseMisusePageView useMisusePageView;
    HandlingInfoPageView handlingInfoPageView;
    WarrantyPageView warrantyPageView;
    ManualOperationPageView manualOperationPageView;
    ActivityPageView activityPageView;
    ChargingPageView chargingPageView;
    CleaningPageView cleaningPageView;

    /**
     * The order of the adds in onCreate sets the index each page answers to, from 0 for the safety
     * page to 7 for the cleaning page.
     */
    ArrayList<BasePageView> pageViews = new ArrayList<>();

    private int selectedPage = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_guide_page);
        Intent intent = getIntent();
        // Defaults to 0, the first page. layoutSubviews indexes pageViews with this value
        // directly, so it is expected to lie from 0 to 7.
        selectedPage = intent.getIntExtra("index", 0);
        String itemName = intent.getStringExtra("title");

        rootLayout = findViewById(R.id.rootLayout);
        textViewTitle = findViewById(R.id.textViewTitle);
        textViewTitle.setText(itemName);
        scrollView = findViewById(R.id.scrollView);
        canvasLayout = findViewById(R.id.canvasLayout);

        // Each page builds its labels and images inside its constructor, so creating all eight
        // here is enough before any layout happens.
        safetyInfoPageView = new SafetyInfoPageView(getApplicationContext(),null);
        canvasLayout.addView(safetyInfoPageView);
        pageViews.add(safetyInfoPageView);

        useMisusePageView = new UseMisusePageView(getApplicationContext(),null);
        canvasLayout.addView(useMisusePageView);
        pageViews.add(useMisusePageView);

        handlingInfoPageView = new HandlingInfoPageView(getApplicationContext(),null);
        canvasLayout.addView(handlingInfoPageView);
        pageViews.add(handlingInfoPageView);

        warrantyPageView = new WarrantyPageView(getApplicationContext(),null);
        canvasLayout.addView(warrantyPageView);
        pageViews.add(warrantyPageView);

        // Both branches fill the same slot, so either variant answers to index 4.
        if (DalvirelApplication.shared.isFVorOA()){
            manualOperationPageView = new ManualOperationPageViewFV(getApplicationContext(),null);
        }
        else {
            manualOperationPageView = new ManualOperationPageViewStr(getApplicationContext(),null);
        }
        canvasLayout.addView(manualOperationPageView);
        pageViews.add(manualOperationPageView);

        activityPageView = new ActivityPageView(getApplicationContext(),null);
        canvasLayout.addView(activityPageView);
        pageViews.add(activityPageView);

        chargingPageView = new ChargingPageView(getApplicationContext(),null);
        canvasLayout.addView(chargingPageView);
        pageViews.add(chargingPageView);

        cleaningPageView = new CleaningPageView(getApplicationContext(),null);
        canvasLayout.addView(cleaningPageView);
        pageViews.add(cleaningPageView);

        // Only the page whose index matches is VISIBLE. An index outside 0..7 leaves every page
        // GONE.
        for (int i=0;i<pageViews.size(); i++){
            pageViews.get(i).setVisibility(i == selectedPage?View.VISIBLE:View.GONE);
        }

        measure();
    }

    public void onBackButton(View view) {
        finish();
    }

    void layoutSubviews() {
        int canvasWidth = scrollView.getWidth();
        int canvasHeight = scrollView.getHeight();

        // Until the scroll view has been laid out its size is 0 and any heights would be
        // meaningless, so nothing is sized then.
        if (canvasWidth == 0 || canvasHeight == 0){
            return;
        }

        final BasePageView selectedPageView = pageViews.get(selectedPage);

        // The page places its own children by translation and returns the y just below its last
        // item, which becomes the canvas height.
        float yPos = selectedPageView.heightForParent(canvasWidth, canvasHeight);
        int canvasLayoutHeight = (int) yPos;
        // The canvas takes the scroll view's width and the page's content height. Translations are
        // reset to 0 so the content starts at the top left.
        canvasLayout.setLayoutParams(new FrameLayout.LayoutParams(canvasWidth,canvasLayoutHeight));
        canvasLayout.setTranslationX(0);
        canvasLayout.setTranslationY(0);

        selectedPageView.setLayoutParams(new RelativeLayout.LayoutParams(canvasWidth,canvasLayoutHeight));
        selectedPageView.setTranslationX(0);
        selectedPageView.setTranslationY(0);

    }

    @Override
    public void translateUI() {
        super.translateUI();
    }

    void measure() {
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener is removed before it runs, so layoutSubviews runs once on the first
                // global layout pass. Otherwise it would run again on the layout passes that its
                // own resizing causes.
                rootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                layoutSubviews();
            }
        });
    }
}
