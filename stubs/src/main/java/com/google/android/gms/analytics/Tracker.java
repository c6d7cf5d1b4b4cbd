package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the analytics SDK's Tracker, no network: send logs the hit's fields with the
 * current screen name.
 */
public class Tracker {

    private final String mTrackingId;
    private String mScreenName = null;

    Tracker(String argTrackingId) {
        mTrackingId = argTrackingId;
    }

    public void setScreenName(String argScreenName) {
        mScreenName = argScreenName;
    }

    public void send(Map<String, String> argHit) {
        Map<String, String> hit = new TreeMap<String, String>(argHit);
        hit.put("screen", mScreenName);
        // Only logs here; the SDK queues the hit for dispatch.
        Log.i("Tracker", mTrackingId + " " + hit);
    }
}
