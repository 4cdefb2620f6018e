/*
 * Lists the eight user guide chapters and opens a page for the chapter the user taps. onCreate
 * wires the views, sets the guide strobe image and installs AdapterUserGuide. The adapter's
 * numbered, translated titles are used both for the rows and for the extras sent to
 * ActivityUserGuidePage. translateUI sets the header texts and uses a larger size when the second
 * title line is empty. The page activity receives the tapped position as "index" and the row text
 * as "title".
 */
package com.dalvirel.senstrobe.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvirel.senstrobe.R;
import com.dalvirel.senstrobe.DalvirelApplication;
import com.dalvirel.senstrobe.translator.Translator;
import com.dalvirel.senstrobe.translator.TranslatorKeys;
import com.dalvirel.senstrobe.ui.userguide.ActivityUserGuidePage;

import java.util.ArrayList;
import java.util.Locale;

public class ActivityUserGuide extends ActivityTranslatedBase {

    TextView textViewTitle;
    ImageView imageViewStrobe;
    TextView textViewTitle1;
    TextView textViewTitle2;
    ListView listView;
    AdapterUserGuide adapterUserGuide;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_guide);

        textViewTitle = (TextView) findViewById(R.id.textViewTitle);
        imageViewStrobe = (ImageView) findViewById(R.id.imageViewStrobe);
        textViewTitle1 = (TextView) findViewById(R.id.textViewTitle1);
        textViewTitle2 = (TextView) findViewById(R.id.textViewTitle2);
        // The second title line is visible only for the FV or OA variants.
        textViewTitle2.setVisibility(DalvirelApplication.shared.isFVorOA() ? View.VISIBLE : View.GONE);
        listView = (ListView) findViewById(R.id.listView);

        imageViewStrobe.setImageDrawable(getResources().getDrawable(DalvirelApplication.resourceIdStrobeForGuide, null));

        adapterUserGuide = new AdapterUserGuide(getApplicationContext());
        listView.setAdapter(adapterUserGuide);
        // The tapped position indexes dataSource directly because the rows follow the list order
        // one to one.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ActivityUserGuide.this.showPage(position);
            }
        });

        adapterUserGuide.notifyDataSetChanged();
    }

    /**
     * Closes this screen and returns to the previous activity on the back stack.
     */
    public void onBackButton(View v) {
        finish();
    }

    private void showPage(int index) {
        Intent intent = new Intent(getApplicationContext(), ActivityUserGuidePage.class);
        // The index is zero-based, so tapping the "1. ..." row sends 0.
        intent.putExtra("index", index);
        // The title is the numbered row text exactly as listed, for example "3. " followed by the
        // handling info title.
        intent.putExtra("title", adapterUserGuide.dataSource.get(index));
        startActivity(intent);
    }

    @Override
    public void translateUI() {
        super.translateUI();

        textViewTitle.setText(Translator.stringForKey(TranslatorKeys.KeyTitleUserGuide));

        String keyUGP1Title1 = Translator.stringForKey(TranslatorKeys.KeyUGP1Title1);
        String keyUGP1Title2 = Translator.stringForKey(TranslatorKeys.KeyUGP1Title2);

        // A single-line title gets 22 sp; when there are two lines they share the space at 16 sp.
        if (keyUGP1Title2.length() == 0) {
            textViewTitle1.setTextSize(22);
        } else {
            textViewTitle1.setTextSize(16);
        }
        String titleText = keyUGP1Title1;
        // The second line is joined with a newline only when it is non-empty, so a single-line
        // title has no trailing blank line.
        if (keyUGP1Title2.length() > 0) {
            titleText = titleText + "\n" + keyUGP1Title2;
        }
        textViewTitle1.setText(titleText);

        String keyUGP1Title3 = Translator.stringForKey(TranslatorKeys.KeyUGP1Title3);
        textViewTitle2.setText(keyUGP1Title3);
    }

    /**
     * Adapter over the chapter titles. The titles are translated once, when the adapter is built,
     * so the rows keep the language that was active at that moment.
     */
    class AdapterUserGuide extends BaseAdapter {
        ArrayList<String> dataSource = new ArrayList<>();
        private LayoutInflater inflater;

        AdapterUserGuide(Context context) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Locale.ENGLISH fixes the number formatting regardless of the device locale; %s only
            // inserts the translated title.
            dataSource.add(String.format(Locale.ENGLISH, "1. %s", Translator.stringForKey(TranslatorKeys.KeyUGTitleSafetyInfo)));
            dataSource.add(String.format(Locale.ENGLISH, "2. %s", Translator.stringForKey(TranslatorKeys.KeyUGTitleUse)));
            dataSource.add(String.format(Locale.ENGLISH, "3. %s", Translator.stringForKey(TranslatorKeys.KeyUGTitleHandlingInfo)));
            dataSource.add(String.format(Locale.ENGLISH, "4. %s", Translator.stringForKey(TranslatorKeys.KeyUGTitleWarranty)));
            dataSource.add(String.format(Locale.ENGLISH, "5. %s", Translator.stringForKey(TranslatorKeys.KeyUGTitleOperation)));
            dataSource.add(String.format(Locale.ENGLISH, "6. %s", Translator.stringForKey(TranslatorKeys.KeyUGTitleActivity)));
            dataSource.add(String.format(Locale.ENGLISH, "7. %s", Translator.stringForKey(TranslatorKeys.KeyUGTitleCharging)));
            dataSource.add(String.format(Locale.ENGLISH, "8. %s", Translator.stringForKey(TranslatorKeys.KeyUGTitleCleaning)));
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final String row = dataSource.get(position);

            // A recycled row view is reused when the list offers one, and cell_title is inflated
            // only when there is none.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.cell_title, parent, false);
            }

            TextView lblTitle = (TextView) convertView.findViewById(R.id.lblTitle);
            // The null check keeps a row layout without lblTitle from crashing the list.
            if (lblTitle != null) {
                lblTitle.setText(row);
            }

            return convertView;
        }

        @Override
        public int getCount() {
            // dataSource is initialised at declaration, so after construction this returns 8.
            return dataSource != null ? dataSource.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return dataSource != null ? dataSource.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }
}
