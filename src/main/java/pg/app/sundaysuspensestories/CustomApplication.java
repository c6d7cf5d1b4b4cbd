/*
 * Caches one analytics Tracker per TrackerName, building it through GoogleAnalytics on the first
 * request and returning the same one on later calls.
 */
package pg.app.sundaysuspensestories;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

/**
 * Application that keeps one analytics Tracker per TrackerName, created on first use.
 */
public class CustomApplication extends Application
{
    public enum TrackerName
    {
        APP_TRACKER
    }

    private final HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

    /**
     * Synchronized so that two first calls at the same time can't each build a tracker. The enum
     * constant's name is the string passed to newTracker.
     */
    public synchronized Tracker getTracker(TrackerName argTrackerName)
    {
        if (!mTrackers.containsKey(argTrackerName))
        {
            mTrackers.put(argTrackerName, GoogleAnalytics.getInstance(this).newTracker(argTrackerName.name()));
        }
        return mTrackers.get(argTrackerName);
    }
}
