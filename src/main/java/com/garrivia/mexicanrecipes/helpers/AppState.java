/*
 * Holds process-wide helpers: the static SharedPreferences that MainActivity reads, query
 * parameters describing the device, GET requests through one shared async HTTP client, and event
 * logging. Constructing an instance is what sets prefs, so that has to happen before prefs is
 * read.
 */
package com.garrivia.mexicanrecipes.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

import java.util.Locale;

public class AppState {

    /**
     * Static and reassigned by every constructor call, so the most recently constructed AppState
     * decides which file all readers use.
     */
    public static SharedPreferences prefs;
    public static boolean mealPlanUpdated;

    /**
     * Created on the first requestUrl and reused for every later request.
     */
    private static AsyncHttpClient client;

    /** prefsName: the preferences file to use, or null for the app's own. */
    public AppState(Context context, String prefsName) {
        prefs = context.getSharedPreferences(prefsName != null ? prefsName : context.getPackageName(), Context.MODE_PRIVATE);
    }

    public String getCommonParams() {
        // Starts with & so it can be appended to a URL that already has a query, for example
        // &platform=android&sdk=23&lang=es on an SDK 23 device set to Spanish.
        return "&platform=android&sdk=" + Build.VERSION.SDK_INT + "&lang=" + Locale.getDefault().getLanguage();
    }

    public void requestUrl(final String url) {
        if (client == null) {
            client = new AsyncHttpClient();
        }
        // The response body is dropped and only failures are logged, so the caller learns nothing
        // of the outcome.
        client.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Log.w("AppState", "Request failed: " + error);
            }
        });
    }

    public static void trackEvent(String category, String action, String label, boolean nonInteraction) {
        // trackEvent("Planner", "save", "x", true) logs "Planner / save / x (non-interaction)".
        Log.i("AppState", category + " / " + action + " / " + label + (nonInteraction ? " (non-interaction)" : ""));
    }
}
