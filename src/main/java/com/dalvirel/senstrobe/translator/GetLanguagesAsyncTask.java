/*
 * Downloads the language list from a URL on an AsyncTask worker thread and hands the raw text to
 * the delegate. doInBackground reads the whole response and calls parseLanguagesJSON while still
 * off the main thread. It stores an error message only for a missing URL or an I/O failure.
 * onPostExecute then runs on the main thread and reports either that message or success, so any
 * parse has finished before the outcome callback arrives.
 */
package com.dalvirel.senstrobe.translator;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

class GetLanguagesAsyncTask extends AsyncTask<Void, Integer, Void> {

    private GetLanguagesAsyncTaskDelegate callback;
    private String urlString;
    /**
     * Error text read by onPostExecute; null or empty means success.
     */
    private String urlCallResult;

    GetLanguagesAsyncTask(GetLanguagesAsyncTaskDelegate delegate, String dataFileName) {
        callback = delegate;
        urlString = dataFileName;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected Void doInBackground(Void... params) {

        // A null URL skips the network entirely and goes straight to the error path.
        if (this.urlString == null) {
            this.urlCallResult = "Error: URL is missing";
            return null;
        }

        try {

            Log.e("LOGIN", "Before URL call");

            URL url = new URL(this.urlString);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            // An HTTP error status makes getInputStream throw an IOException, which the catch
            // below turns into the failure message.
            InputStream in = urlConnection.getInputStream();
            InputStreamReader isToString= new InputStreamReader(in);
            BufferedReader bufferedReader= new BufferedReader(isToString);

            StringBuilder stringBuilder = new StringBuilder();
            char[] buffer = new char[100 * 1024];

            try {
                // Appends each chunk of up to 100 * 1024 chars until read returns -1 at end of
                // stream.
                for (int read = bufferedReader.read(buffer); read != -1; read = bufferedReader.read(buffer)) {
                    stringBuilder.append(buffer, 0, read);
                }
            } finally {
                // Closing in finally releases the reader and connection even when a read throws.
                bufferedReader.close();
                urlConnection.disconnect();
            }

            if (this.callback != null) callback.parseLanguagesJSON(stringBuilder.toString());

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            urlCallResult = "Failed to communicate with server.";
        }

        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        Log.e("LOGIN", "Progress: " + progress[0]);
    }

    @Override
    protected void onPostExecute(Void v) {

        if ((urlCallResult != null && !urlCallResult.isEmpty()) && (!urlCallResult.equals("-1"))) {

            if (this.callback != null) callback.languagesDownloadedWithError(urlCallResult);

        } else {
            if (this.callback != null) callback.languagesDownloadedWithSuccess("-1");
        }

    }

}
