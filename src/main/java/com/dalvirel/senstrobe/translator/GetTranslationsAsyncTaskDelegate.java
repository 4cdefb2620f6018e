/*
 * Callbacks a GetTranslationsAsyncTask uses to deliver one language's text and the download
 * outcome.
 */
package com.dalvirel.senstrobe.translator;

interface GetTranslationsAsyncTaskDelegate {

    void parseTranslationJSON(String code, String JSONString);
    void translationDownloadedWithSuccess(String languageCode);
    void translationDownloadedWithError(String errMessage);

}
