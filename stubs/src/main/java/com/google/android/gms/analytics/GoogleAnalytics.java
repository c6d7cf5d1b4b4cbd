/*
 * Here activity start and stop are only logged; no hit reaches the network.
 */
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the analytics SDK's GoogleAnalytics, no network: trackers log their hits.
 */
public class GoogleAnalytics {

    private static GoogleAnalytics sInstance = null;

    public static synchronized GoogleAnalytics getInstance(Context argContext) {
        if (sInstance == null) sInstance = new GoogleAnalytics();
        return sInstance;
    }

    public Tracker newTracker(String argTrackingId) {
        return new Tracker(argTrackingId);
    }

    public void reportActivityStart(Activity argActivity) {
        Log.i("GoogleAnalytics", "activity start: " + argActivity.getClass().getSimpleName());
    }

    public void reportActivityStop(Activity argActivity) {
        Log.i("GoogleAnalytics", "activity stop: " + argActivity.getClass().getSimpleName());
    }
}
