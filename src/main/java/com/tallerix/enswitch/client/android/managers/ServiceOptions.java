/*
 * Supplies the selectable services as a pair of parallel arrays, names first and URLs second. They
 * are built from the JSON list that DownloadServicesTask stores in default shared preferences, or
 * from bundled string arrays when that list is missing, unreadable or empty. loadServices starts
 * the download that refreshes the stored list and reports progress through Callback.
 */
package com.tallerix.enswitch.client.android.managers;

import android.util.Pair;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;

import com.tallerix.enswitch.client.android.App;
import com.tallerix.enswitch.client.android.R;
import com.tallerix.enswitch.client.android.model.Service;
import com.tallerix.enswitch.client.android.model.ServiceList;
import com.tallerix.enswitch.client.android.tasks.DownloadServicesTask;

import java.util.List;

public class ServiceOptions {

    /**
     * Download progress hooks: onStart before the work, then either onError on failure or
     * onSuccess once the list is stored.
     */
    public interface Callback {
        void onStart();

        void onSuccess();

        void onError(String error);
    }

    /**
     * An AsyncTask executes only once, so loadServices may be called once per ServiceOptions; a
     * second call throws IllegalStateException.
     */
    private DownloadServicesTask downloader;

    public ServiceOptions() {
        downloader = new DownloadServicesTask();
    }

    public Pair<CharSequence[],CharSequence[]> getServiceOptions() {

        Gson gson = new Gson();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getInstance());

        List<Service> data = null;
        // A missing key or malformed JSON ends in the catch, which leaves data null and selects
        // the fallback.
        try {
            String defaultjson = prefs.getString("services_pref_key", "");
            data = gson.fromJson(defaultjson, ServiceList.class).getServices();
        } catch (Exception ex) {
            ex.printStackTrace();
            data = null;
        }

        CharSequence[] name;
        CharSequence[] url;

        // fall back to the bundled service list when nothing was stored
        if (data == null || data.size() == 0) {
            // The two resource arrays are paired by index, so they must keep the same length and
            // order.
            name = App.getInstance().getResources().getStringArray(R.array.service_names);
            url = App.getInstance().getResources().getStringArray(R.array.service_urls);
        } else {

            name = new CharSequence[data.size()];
            url = new CharSequence[data.size()];

            // Index i of both arrays comes from the same Service, e.g. services [A, B] give names
            // {A, B} and urls {A's url, B's url}.
            for (int index = 0; index < data.size(); index++) {
                name[index] = data.get(index).getName();
                url[index] = data.get(index).getUrl();
            }
        }

        return new Pair<>(name, url);
    }

    public void loadServices(Callback callback) {
        downloader.setCallback(callback);
        downloader.execute();
    }
}
