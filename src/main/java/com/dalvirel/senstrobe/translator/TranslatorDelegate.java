/*
 * Receives translation download outcomes from Translator's static delegate field.
 */
package com.dalvirel.senstrobe.translator;

public interface TranslatorDelegate {

    public void translatorDidDownloadLanguage(String languageCode);
    public void translatorDidFailToDownload(String languageCode);

}
