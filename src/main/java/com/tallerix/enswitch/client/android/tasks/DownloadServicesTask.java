/*
 * Downloads the services JSON in the background into the app's files directory. On the UI thread
 * it then copies that JSON into the default shared preferences key that ServiceOptions reads. The
 * callback gets onStart in onPreExecute, then onError from whichever step failed, or onSuccess
 * once the JSON is stored. setCallback must be called before execute, because every phase calls
 * the callback. The failed flag carries the outcome from the background phase into onPostExecute.
 */
package com.tallerix.enswitch.client.android.tasks;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import com.tallerix.enswitch.client.android.App;
import com.tallerix.enswitch.client.android.managers.ServiceOptions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadServicesTask extends AsyncTask<Void, Integer, Void> {

    private ServiceOptions.Callback callback;
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;
    // set when the download or the file failed, which onError has reported
    private boolean failed = false;

    public DownloadServicesTask() {
        // Preferences and their editor are taken at construction, so App.onCreate must already
        // have run.
        prefs = PreferenceManager.getDefaultSharedPreferences(App.getInstance());
        editor = prefs.edit();
    }

    private void saveServicesFile() {

        Gson gson = new Gson();

        FileReader fileReader;

        try {
            // Same file that doInBackground writes.
            String filePath = App.getInstance().getFilesDir().getAbsolutePath() + "/services.json";
            fileReader = new FileReader(new File(filePath));
            // Parsing into a JsonObject and back checks that the file holds a JSON object.
            // Anything else throws and is reported as an error, and the stored list stays
            // unchanged.
            String json = gson.fromJson(fileReader, JsonObject.class).toString();
            fileReader.close();
            editor.putString("services_pref_key", json);
            // apply updates the in-memory preferences at once and writes to disk asynchronously,
            // so ServiceOptions sees the new list straight away.
            editor.apply();
        } catch (Exception ex) {
            ex.printStackTrace();
            failed = true;
            // This onError call runs on the UI thread, unlike the one in doInBackground.
            callback.onError(ex.getMessage());
        }
    }

    @Override
    protected Void doInBackground(Void... arg0) {

        HttpURLConnection connection = null;
        File file;

        try {
            file = new File(App.getInstance().getFilesDir(), "services.json");

            URL url = new URL("https://config.example/config/android/settings.json");
            connection = (HttpURLConnection) url.openConnection();
            // Connecting and reading each give up after 15 seconds; the exception that follows is
            // reported through onError.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.connect();

            // a non-OK status is only logged; the body is still read below
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.e(DownloadServicesTask.class.getSimpleName(),
                        "Server returned HTTP " + connection.getResponseCode()
                                + " " + connection.getResponseMessage());
            }

            // download the file
            InputStream input = connection.getInputStream();
            // Opening the stream truncates any file left by an earlier download.
            FileOutputStream output = new FileOutputStream(file);

            // Copies in 4096-byte chunks until read returns -1 at the end of the stream.
            byte data[] = new byte[4096];
            int count;
            while ((count = input.read(data)) != -1) {
                output.write(data, 0, count);
            }

            output.close();
            input.close();
            connection.disconnect();

        } catch (Exception ex) {
            ex.printStackTrace();
            failed = true;
            // This runs on the background thread, so the callback's onError must not touch views
            // directly from here.
            callback.onError(ex.getMessage());
        } finally {
            connection.disconnect();
        }
        return null;
    }

    public void setCallback(ServiceOptions.Callback callback) {
        this.callback = callback;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        // after a failed download the stored list stays; a file that can't be read is no success either
        if (!failed) {
            saveServicesFile();
        }
        // Checked again because saveServicesFile may have set failed.
        if (!failed) {
            callback.onSuccess();
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Runs on the UI thread before doInBackground starts.
        callback.onStart();
    }
}
