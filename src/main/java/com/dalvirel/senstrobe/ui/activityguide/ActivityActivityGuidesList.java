/*
 * Lists guide titles and, when a row is tapped, opens ActivityActivityGuide with the row position
 * as the "index" extra. The row position doubles as an index into ActivityGuideManager.guides, so
 * the title order here must match that list. The adapter translates its titles once, when it is
 * built: nine keys from guide1Title for the isOA case, five for isFV, and none otherwise.
 * translateUI sets the header title. loadURL opens a link in an outside viewer only when the
 * connectivity check passes.
 */
package com.dalvirel.senstrobe.ui.activityguide;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvirel.senstrobe.R;
import com.dalvirel.senstrobe.DalvirelApplication;
import com.dalvirel.senstrobe.translator.Translator;
import com.dalvirel.senstrobe.translator.TranslatorKeys;
import com.dalvirel.senstrobe.ui.ActivityTranslatedBase;

import java.util.ArrayList;

/**
 * A menu's guides list.
 */
public class ActivityActivityGuidesList extends ActivityTranslatedBase {
    TextView textViewTitle;

    ListView listViewGuides;
    AdapterGuidesList adapterGuidesList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_activity_guides_list);

        this.textViewTitle = findViewById(R.id.textViewTitle);

        this.listViewGuides = findViewById(R.id.guidesListView);
        this.adapterGuidesList = new AdapterGuidesList(getApplicationContext());
        this.listViewGuides.setAdapter(this.adapterGuidesList);
        this.listViewGuides.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int idx, long l) {
                // The tapped row's position becomes the guide index.
                showPage(idx);
            }
        });
        this.adapterGuidesList.reload();
    }

    public void onBackButton(View view) {
        finish();
    }

    private void showPage(int index) {
        Intent myIntent = new Intent(getApplicationContext(), ActivityActivityGuide.class);
        myIntent.putExtra("index", index);
        startActivity(myIntent);
    }

    private void loadURL(String url) {
        // When the connectivity check fails, a translated toast is shown and nothing is opened.
        if (!DalvirelApplication.isOnlineWithPing()) {
            String m = Translator.stringForKey(TranslatorKeys.KeyNoInternetPleaseConnect);
            Toast.makeText(getApplicationContext(), m, Toast.LENGTH_LONG).show();
            return;
        }

        Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(myIntent);
    }

    @Override
    public void translateUI() {
        super.translateUI();

        // The field is null until onCreate looks it up; the check skips the header in that case.
        if (this.textViewTitle != null) {
            String m = Translator.stringForKey(TranslatorKeys.KeyTitleActivityGuide);
            this.textViewTitle.setText(m);
        }
    }

    /**
     * Adapter over a fixed list of already translated titles.
     */
    static class AdapterGuidesList extends BaseAdapter {
        private ArrayList<String> dataSource = new ArrayList<String>();
        private LayoutInflater inflater;

        AdapterGuidesList(Context c) {
            this.inflater = (LayoutInflater)c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Titles are translated here only; reload just notifies the list, so a language change
            // needs a new adapter to show new text.
            if (DalvirelApplication.shared.isOA()) {
                this.dataSource.add(Translator.stringForKey("guide1Title"));
                this.dataSource.add(Translator.stringForKey("guide2Title"));
                this.dataSource.add(Translator.stringForKey("guide3Title"));
                this.dataSource.add(Translator.stringForKey("guide4Title"));
                this.dataSource.add(Translator.stringForKey("guide5Title"));
                this.dataSource.add(Translator.stringForKey("guide6Title"));
                this.dataSource.add(Translator.stringForKey("guide7Title"));
                this.dataSource.add(Translator.stringForKey("guide8Title"));
                this.dataSource.add(Translator.stringForKey("guide9Title"));
            }
            else if (DalvirelApplication.shared.isFV()) {
                this.dataSource.add(Translator.stringForKey("guide1Title"));
                this.dataSource.add(Translator.stringForKey("guide2Title"));
                this.dataSource.add(Translator.stringForKey("guide3Title"));
                this.dataSource.add(Translator.stringForKey("guide4Title"));
                this.dataSource.add(Translator.stringForKey("guide5Title"));
            }
        }

        void reload() {
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return this.dataSource != null ? this.dataSource.size() : 0;
        }

        @Override
        public Object getItem(int i) {
            return  this.dataSource != null ? this.dataSource.get(i) : null;
        }

        @Override
        public long getItemId(int i) {
            // The row id is the position, matching the index passed to the detail page.
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            String title = this.dataSource.get(position);

            // Inflates a cell only when the list offers no recycled view to reuse.
            if (convertView == null) {
                convertView  = this.inflater.inflate(R.layout.cell_title, parent, false);
            }

            TextView textView = convertView.findViewById(R.id.lblTitle);
            // Leaves the cell unchanged if the layout has no lblTitle view.
            if (textView != null) {
                textView.setText(title);
            }

            return convertView;
        }
    }
}
