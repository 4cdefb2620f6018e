/*
 * Shows the translator's languages in order, lets the user pick one that is already loaded and
 * download one that is not. Picking a loaded language sets Translator.selectedLanguage, translates
 * this screen again and saves the choice. Downloads start from a button in each row. The
 * TranslatorDelegate methods refresh the row icons and retranslate the screen. The activity takes
 * the static Translator.delegate in onCreate and gives it back in onDestroy only if it still holds
 * it.
 */
package com.dalvirel.senstrobe.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dalvirel.senstrobe.R;
import com.dalvirel.senstrobe.translator.Language;
import com.dalvirel.senstrobe.translator.Translator;
import com.dalvirel.senstrobe.translator.TranslatorDelegate;
import com.dalvirel.senstrobe.translator.TranslatorKeys;

import java.util.ArrayList;

public class ActivityLanguages extends ActivityTranslatedBase implements TranslatorDelegate {
    TextView textViewTitle;
    ListView listViewLanguages;
    AdapterLanguages adapterLanguages;

    //region Activity

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_languages);

        Translator.delegate = this;

        textViewTitle = (TextView) findViewById(R.id.textViewTitle);
        listViewLanguages = (ListView) findViewById(R.id.listViewLanguages);

        adapterLanguages = new AdapterLanguages(getApplicationContext());
        listViewLanguages.setAdapter(adapterLanguages);

        listViewLanguages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Looks the position up in Translator.languagesOrdered() again, which matches the
                // adapter's copy only while that order stays the same. Taps on languages that are
                // not loaded do nothing.
                String key = Translator.languagesOrdered().get(position);
                if(Translator.isLanguageLoaded(key)){
                    Translator.selectedLanguage = key;
                    translateUI();
                    adapterLanguages.notifyDataSetChanged();
                    Translator.shared.saveToDefaults(getApplicationContext());
                }
            }
        });

        adapterLanguages.reload();
    }

    public void onBackButton(final View view) {
        finish();
    }

    @Override
    protected void onDestroy() {
        // A closed screen takes no more download callbacks, unless a newer one has taken them.
        if (Translator.delegate == this) Translator.delegate = null;
        super.onDestroy();
    }

    //endregion

    //region TD

    public void translatorDidDownloadLanguage(String key) {
        // Redraws the rows so the new language loses its download icon, saves the translator
        // state, then translates the screen again.
        adapterLanguages.notifyDataSetChanged();
        Translator.shared.saveToDefaults(getApplicationContext());
        translateUI();
    }

    public void translatorDidFailToDownload(String key) {
        adapterLanguages.notifyDataSetChanged();
        // The message is translated but the button label is fixed as "OK".
        new AlertDialog.Builder(this)
                .setMessage(Translator.stringForKey(TranslatorKeys.KeyFailedToDownloadLanguage))
                .setPositiveButton("OK", null).show();

        translateUI();
    }

    //endregion

    //region TUI en

    @Override
    public void translateUI(){
        super.translateUI();
        if(textViewTitle!= null)
            textViewTitle.setText(Translator.stringForKey(TranslatorKeys.KeyTitleSelectLanguage));
    }

    //endregion

    //region AdapterLanguage

    class AdapterLanguages extends BaseAdapter {
        private LayoutInflater inflater;
        /**
         * Copied once from Translator.languagesOrdered() in the constructor. reload only redraws
         * the rows and does not copy the list again.
         */
        private ArrayList<String> dataSource = new ArrayList<>();

        AdapterLanguages(Context context){
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            dataSource.addAll(Translator.languagesOrdered());
        }

        void reload(){
            notifyDataSetChanged();
        }

        public View getView(int position, View view, ViewGroup parent) {
            String langCode = dataSource.get(position);
            if(view == null)
                view = inflater.inflate(R.layout.cell_language, parent, false);

            TextView textViewTitle = (TextView)view.findViewById(R.id.lblTitle);
            if(textViewTitle != null){
                Language language = Translator.languages.get(langCode);
                textViewTitle.setText(language == null ? "" : language.name);
            }

            ImageButton btnDownload = (ImageButton) view.findViewById(R.id.btnDownload);
            if(btnDownload != null) {
                // A focusable button inside a row would stop ListView item clicks, so focus is
                // turned off here.
                btnDownload.setFocusable(false);
                int resID;
                // A row shows one of three icons: loaded and selected shows the selected icon,
                // loaded but not selected shows none, and not loaded shows the download icon. The
                // code comparison ignores case.
                if(Translator.isLanguageLoaded(langCode)){
                    resID = langCode.equalsIgnoreCase(Translator.selectedLanguage) ? R.drawable.selected : 0;
                }
                else{
                    resID = R.drawable.download;
                }


                if(resID != 0){
                    btnDownload.setImageResource(resID);
                }
                else {
                    btnDownload.setImageDrawable(null);
                }

                btnDownload.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Starts a download for this row's language whatever icon is shown,
                        // including for a language that is already loaded.
                        Translator.shared.downloadTranslationsForLanguage(langCode);
                    }
                });
            }

            return view;
        }
        public int getCount() {
            return dataSource != null ? dataSource.size() : 0;
        }
        public Object getItem(int i) {
            return dataSource != null ? dataSource.get(i) : null;
        }
        public long getItemId(int i) {
            return i;
        }
    }

    //endregion
}
