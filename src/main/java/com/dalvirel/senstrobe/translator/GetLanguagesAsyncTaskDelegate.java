/*
 * Callbacks a GetLanguagesAsyncTask uses to deliver list text and outcome.
 */
package com.dalvirel.senstrobe.translator;

interface GetLanguagesAsyncTaskDelegate {

    void parseLanguagesJSON(String JSONString);
    void languagesDownloadedWithSuccess(String result);
    void languagesDownloadedWithError(String errMessage);

}
