/*
 * Holds one language's name, code, availability flag and a key-to-text map. It can move between
 * components as a Parcel or be written with Java serialization. Translations only accumulate
 * through updateTranslations, and a language counts as loaded once the map has any entry.
 */
package com.dalvirel.senstrobe.translator;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.HashMap;

public class Language implements Parcelable, Serializable {

    public String name = "";
    public String code = "";

    boolean isAvailable = true;

    private HashMap<String, String> translations = new HashMap<>();

    Language() {
    }

    /**
     * Reads fields in the same order writeToParcel writes them; changing one side without the
     * other breaks unparceling.
     */
    private Language(Parcel in) {
        name = in.readString();
        code = in.readString();
        isAvailable = in.readInt() > 0 ;
        in.readMap(translations, HashMap.class.getClassLoader());
    }

    /**
     * Returns null for an unknown key, which stringForKey turns into BadString.
     */
    String translationFor(String key) {
        return translations.get(key);
    }

    void updateTranslations(HashMap<String, String> data) {
        // A null map is ignored; incoming keys overwrite existing ones, and keys absent from data
        // keep their old text.
        if (data == null) return;
        for (String key : data.keySet()) translations.put(key, data.get(key));
    }

    boolean isLoaded() {
        return translations.size() > 0;
    }

    String description() {
        String description = "";
        description += "Name: " + this.name + " ::: " + "Code: " + this.code + " ::: " + "Is Available: " + ((this.isAvailable)?"True":"False") + "\n";
        return description;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(this.name);
        dest.writeString(this.code);
        // Stored as 1 or 0 and read back with > 0, since Parcel has no boolean write here.
        dest.writeInt((this.isAvailable)? 1:0);

        dest.writeMap(this.translations);

    }

    public static final Creator<Language> CREATOR = new Creator<Language>() {

        @Override
        public Language createFromParcel(Parcel in) {
            return new Language(in);
        }

        @Override
        public Language[] newArray(int size) {
            return new Language[size];
        }

    };

}
