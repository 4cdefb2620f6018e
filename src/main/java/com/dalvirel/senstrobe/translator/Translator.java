/*
 * Keeps the app-wide table of languages and the selected code in static fields, and looks up UI
 * strings from them. initTranslations loads English from a bundled asset. It then replaces the
 * selection and, if a saved file exists, the whole table with what saveToDefaults last stored, and
 * starts downloading the remote language list. The list parse adds unseen languages, and its
 * success callback fetches English translations, which are merged into the matching Language
 * before TranslatorDelegate is told. This class writes to disk only in saveToDefaults.
 */
package com.dalvirel.senstrobe.translator;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import com.dalvirel.senstrobe.DalvirelApplication;
import com.dalvirel.senstrobe.datastructures.DalvirelUrls;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class Translator implements GetLanguagesAsyncTaskDelegate, GetTranslationsAsyncTaskDelegate {

    /**
     * Instance passed as delegate to both download tasks; the lookup state itself is static.
     */
    public static Translator shared = new Translator();

    private static String urlRootFolder = DalvirelUrls.RootBucketPath + "tr/";

    private static String prefixLanguages = "_langs";
    private static String prefixUITranslations = "_lang_";
    private static String fileExtension = "json";

    /**
     * Keyed by language code; both init methods replace its contents, and the parse callbacks add
     * to it from the tasks' background threads.
     */
    public static  HashMap<String, Language> languages = new HashMap<>();
    public static String selectedLanguage = "";

    private static String defaultsKeySelectedLanguage = "selected_language";
    private static String defaultsKeyLanguages = "languages";

    public static String BadString = ":-(";

    public static TranslatorDelegate delegate;

    private static String appCode() {
        // Flags are checked in order, so isOA wins over isFV, and neither gives "str".
        return DalvirelApplication.shared.isOA()? "oa" : (DalvirelApplication.shared.isFV() ? "fv" : "str");
    }

    public static String stringForKey(String key) {

        Language lang = languages.get(selectedLanguage);
        // Returns BadString when the selected language is unknown or has no value for key.
        String value = (lang != null && languages.containsKey(selectedLanguage))? lang.translationFor(key) : null;
        if (value == null) return BadString;

        return value;

    }

    /**
     * Order matters: English defaults first, then saved state overrides them, then the network
     * refresh builds on whatever languages holds.
     */
    public void initTranslations(Context context) {

        initDefaultEnglish(context);
        initFromDefaults(context);
        downloadLanguages();

    }

    // MARK: Networking

    private void downloadLanguages() {

        String prefix = appCode();

        // For example, app code "oa" gives RootBucketPath + "tr/oa_langs.json".
        String dataFileURL = urlRootFolder + prefix + prefixLanguages + "." + fileExtension;

        GetLanguagesAsyncTask task = new GetLanguagesAsyncTask(this, dataFileURL);
        task.execute();

    }

    private void initDefaultEnglish(Context context) {

        String code = TranslatorKeys.LanguageEnglish;

        // Clearing first leaves English as the only entry until saved or downloaded languages are
        // added.
        languages.clear();
        Language lang = new Language();
        lang.name = "English";
        lang.code = code;
        lang.isAvailable = true;
        languages.put(code, lang);
        selectedLanguage = code;


        // The asset name has no folder: app code, "_lang_", the English code, then ".json".
        String filePath = appCode() + prefixUITranslations + code + "." + fileExtension;
        InputStream input;

        try {

            input  = context.getAssets().open(filePath);

            // The buffer is sized from available() and filled by a single read; readResult is only
            // logged.
            int size = input.available();
            byte[] buffer = new byte[size];

            int readResult = input.read(buffer);

            Log.e("DRILLS MANAGER", "readResult: " + readResult);

            input.close();

            String json = new String(buffer, StandardCharsets.UTF_8);
            Type type = new TypeToken<HashMap<String, Object>>(){}.getType();
            HashMap<String, String> values = new Gson().fromJson(json, type);

            Language l = languages.get(code);

            if (l != null) {
                l.updateTranslations(values);
                languages.put(code, l);
            }

        } catch (IOException e) {
            // A missing or unreadable asset leaves English present but empty, so isLanguageLoaded
            // reports false for it.
            e.printStackTrace();
        }
    }

    public static boolean isLanguageLoaded(String code) {
        Language l = languages.get(code);
        return (l != null) ? l.isLoaded() : false;
    }

    private void initFromDefaults(Context context) {

        // The stored selection, or "en" when none is stored, overrides the code set by
        // initDefaultEnglish.
        selectedLanguage = PreferenceManager
                .getDefaultSharedPreferences(context)
                .getString(defaultsKeySelectedLanguage, "en");

        File file = new File(context.getFilesDir(), "languages.map");
        // Without a saved file the asset-loaded table stays as it is.
        if (!file.exists()) return;

        ObjectInputStream input;
        try {

            input = new ObjectInputStream(new FileInputStream(file));
            // Replaces the whole table, including the asset-built English entry, with the map
            // saveToDefaults serialized.
            languages = (HashMap<String, Language>) input.readObject();
            input.close();

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch  (IOException e) {
            // On a read failure the earlier table is kept, because languages is only reassigned
            // after readObject returns.
            e.printStackTrace();
        }

    }

    public void saveToDefaults(Context context) {

        File file = new File(context.getFilesDir(), "languages.map");
        try {


            ObjectOutputStream output = new ObjectOutputStream(new FileOutputStream(file));
            // Relies on Language and its String map both being Serializable.
            output.writeObject(languages);
            // Flushes the buffered object data to the file
            output.close();

        } catch (IOException e) {
            e.printStackTrace();
        }

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(defaultsKeySelectedLanguage, selectedLanguage);
        // apply writes asynchronously; initFromDefaults reads this value back on the next start.
        editor.apply();

    }

    public static ArrayList<String> languagesOrdered() {

        ArrayList<String> codes = new ArrayList<>(languages.keySet());
        // Sorts codes alphabetically, then keeps only available ones; for example de, en, fr with
        // fr unavailable gives [de, en].
        Collections.sort(codes);

        ArrayList<String> retCodes = new ArrayList<>();

        for (String code : codes) {

            Language l = languages.get(code);
            if (l != null && l.isAvailable) retCodes.add(code);

        }

        return retCodes;

    }

    // MARK: Network response delegates
    public void parseLanguagesJSON(String JSONstring) {

        Type typeStringObj = new TypeToken<HashMap<String, Object>>(){}.getType();

        HashMap<String, Object> langData = new Gson().fromJson(JSONstring, typeStringObj);
        if (langData == null) return;

        for (String langKey : langData.keySet()) {

            // Each value is expected to be a nested object with "code", "title" and "available"
            // strings, which Gson builds as a LinkedTreeMap.
            LinkedTreeMap<String, String> data = (LinkedTreeMap<String, String>) langData.get(langKey);
            if (data == null) continue;

            String langCode = data.get("code");
            String langTitle = data.get("title");
            String langAvailable = data.get("available");
            Language lang = languages.get(langCode);

            // Only codes not yet known are added; an existing entry keeps its name, availability
            // and translations.
            if (lang == null) {

                lang = new Language();
                // Only the string "1" marks a language available; a missing field makes it
                // unavailable.
                lang.isAvailable = (langAvailable != null) && langAvailable.equals("1");
                lang.code = langCode;
                lang.name = langTitle;
                languages.put(langCode, lang);

            }

        }

    }

    public void languagesDownloadedWithSuccess(String result) {
        // The result string is ignored; a successful list download always triggers a refresh of
        // English.
        downloadTranslationsForLanguage("en");
    }

    public void languagesDownloadedWithError(String errMessage) {
    }

    public void parseTranslationJSON(String code, String JSONString) {
        Type typeStringObj = new TypeToken<HashMap<String, Object>>(){}.getType();

        HashMap<String, String> values = new Gson().fromJson(JSONString, typeStringObj);
        Language l = languages.get(code);

        // Text for a code not already in languages is dropped.
        if (l != null) {

            l.updateTranslations(values);
            languages.put(code, l);

        }
    }

    public void translationDownloadedWithSuccess(String languageCode) {
        // Runs on the main thread after the parse has merged the strings.
        if (delegate != null) delegate.translatorDidDownloadLanguage(languageCode);
    }

    public void translationDownloadedWithError(String errMessage) {
        if (delegate != null) delegate.translatorDidFailToDownload("");
    }

    /**
     * Any code can be requested, but parseTranslationJSON keeps the text only if that code is
     * already in languages.
     */
    public void downloadTranslationsForLanguage(String languageCode) {

        // For example, "de" in the OA app gives RootBucketPath + "tr/oa_lang_de.json".
        String dataFileURL = urlRootFolder + appCode() + prefixUITranslations + languageCode + "." + fileExtension;

        GetTranslationsAsyncTask task = new GetTranslationsAsyncTask(this, dataFileURL, languageCode);
        task.execute();

    }
}
