/*
 * Builds a screen listing translated video titles and opens the chosen video's address in a
 * browser. onCreate probes numbered translator keys (title 1, 2, 3…) and stops at the first title
 * the Translator reports as BadString. Each title found goes into the adapter's list, and its URL
 * goes into urls at the same index, so a clicked row position maps straight to its URL. loadVideo
 * rejects empty URLs and checks connectivity before launching a view intent, while translateUI
 * refreshes the heading text.
 */
package com.dalvirel.senstrobe.videos;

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
import java.util.Locale;

/**
 * Simple list of videos for users to watch
 *
 */
public class ActivityVideosList extends ActivityTranslatedBase {

    TextView textViewTitle;
    ListView listViewVideos;
    AdapterOAVideosList adapterVideosList;
    /**
     * Parallel to the adapter's titles: entry n holds the URL for row n, or an empty string when
     * that URL key has no translation.
     */
    ArrayList<String> urls = new ArrayList<>();

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_videos);

        textViewTitle = (TextView)findViewById(R.id.textViewTitle);
        // Get the list view
        listViewVideos = (ListView)findViewById(R.id.videosListView);

        // new adapter
        adapterVideosList = new AdapterOAVideosList(getApplicationContext());
        // The adapter is attached while still empty; rows only appear after the reload call at the
        // end of onCreate.
        listViewVideos.setAdapter(adapterVideosList);

        // load the videos
        urls.clear();
        String titleKeyPrefix = TranslatorKeys.KeyVideoTitle;
        String urlKeyPrefix = TranslatorKeys.KeyVideoURL;

        int index = 1;
        ArrayList<String> list = new ArrayList<>();
        // The condition stays true because index only grows, so the loop ends only via break. For
        // example, if title1 and title2 exist and title3 is BadString, exactly two rows are added.
        while(index > 0) {
            String key = String.format(Locale.ENGLISH, "%s%d", titleKeyPrefix, index);
            String title = Translator.stringForKey(key);
            if (title.equalsIgnoreCase(Translator.BadString))
                break;
            else {
                key = String.format(Locale.ENGLISH, "%s%d", urlKeyPrefix, index);
                String url = Translator.stringForKey(key);
                list.add(title);
                // A missing URL is stored as an empty string rather than skipped, so urls stays
                // aligned with the titles and the row still shows; clicking it then gives the
                // empty-URL toast.
                urls.add(url.equalsIgnoreCase(Translator.BadString) ? "" : url);
                index += 1;
            }
        }

        listViewVideos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes urls directly, which relies on the adapter rows being in
                // the same order as the list built above.
                String url = urls.get(position);
                loadVideo(url);
            }
        });

        adapterVideosList.reload(list);

    }

    public void onBackButton(View v) {
        finish();
    }

    /**
     * Tried in order: an empty URL gives a short toast, no connection by ping gives a long toast,
     * and only otherwise is a view intent started for the parsed URI.
     */
    private void loadVideo(String  url) {
        if (url.isEmpty()) {
            // error
            Toast.makeText(getApplicationContext(),
                    Translator.stringForKey(TranslatorKeys.KeyEmptyURL), Toast.LENGTH_SHORT)
                    .show();
        }
        else if (!DalvirelApplication.isOnlineWithPing()) {
            // no internet connection
            Toast.makeText(
                    getApplicationContext(),
                    Translator.stringForKey(TranslatorKeys.KeyNoInternetPleaseConnect),
                    Toast.LENGTH_LONG
            ).show();

        }
        else {
            Intent intentBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intentBrowser);
        }
    }

    @Override
    public void translateUI() {
        super.translateUI();
        // Guards against this being called while textViewTitle is still unset.
        if ( null != textViewTitle) {
            textViewTitle.setText(Translator.stringForKey(TranslatorKeys.KeyTitleInstructorVideos));
        }
    }

    class AdapterOAVideosList extends BaseAdapter {
        private LayoutInflater inflater;
        private ArrayList<String>
                dataSource = new ArrayList<String>();

        AdapterOAVideosList(Context c) {
            inflater = (LayoutInflater)c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Copies ds into dataSource, so later changes to the caller's list do not alter the rows;
         * a null ds leaves the list empty. The reload call then notifies the list view.
         */
        void reload(ArrayList<String> ds) {
            dataSource.clear();
            if( ds != null) {
                dataSource.addAll(ds);
            }
            reload();
        }

        void reload() {
            notifyDataSetChanged();
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            String str = dataSource.get(i);
            TextView lblTitle;

            // cell
            if( view == null) {
                view = inflater.inflate(R.layout.cell_title, viewGroup, false);
            }

            lblTitle = (TextView)view.findViewById(R.id.lblTitle);

            // If the cell layout lacks lblTitle, the row is returned without text instead of
            // failing.
            if ( null != lblTitle) {
                lblTitle.setText(str);
            }
            return view;
        }

        @Override
        public int getCount() {
            return dataSource != null ? dataSource.size() : 0;
        }

        @Override
        public Object getItem(int i) {
            return dataSource != null ? dataSource.get(i) : null;
        }

        @Override
        public long getItemId(int i){
            // The row position doubles as its id.
            return i;
        }
    }
}
