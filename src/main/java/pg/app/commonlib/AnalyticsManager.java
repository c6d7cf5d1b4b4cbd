package pg.app.commonlib;

import android.app.Activity;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * @description Various utility functions to easily work with Google Tracker
 *
 */
public class AnalyticsManager {

    private static String TAG = "AnalyticsManager";

    /**
     * To report screen name, which can be called from Activity.onCreate()
     * @param argTracker Tracker object received from Analytics class's 'get' method
     * @param argScreenName Name of screen
     * @return true on successful report
     *         false if tracker is null
     */
    public static boolean SetScreenName(Tracker argTracker, String argScreenName) {
        // A null tracker is not an error here; the caller only gets false and nothing is sent.
        boolean bSuccess = false;
        if(argTracker != null) {
            //[1]Send screen name
            argTracker.setScreenName(argScreenName);
            // The screen name set above stays on the tracker, so this hit and later hits carry it
            // until it is changed.
            argTracker.send(new HitBuilders.ScreenViewBuilder().build());
            bSuccess = true;
        }
        return bSuccess;
    }

    /**
     * To be called from Activity.onStart()
     * @param argActivity
     */
    public static void ReportActivityStart(Activity argActivity) {
        // This pairs with ReportActivityStop; both must be called from the same activity for its
        // session to be tracked.
        GoogleAnalytics.getInstance(argActivity).reportActivityStart(argActivity);
    }

    /**
     * To be called from Activity.onStop()
     * @param argActivity
     */
    public static void ReportActivityStop(Activity argActivity) {
        GoogleAnalytics.getInstance(argActivity).reportActivityStop(argActivity);
    }

    /**
     * To report Google Analytics event
     * @param argTracker Tracker object received from Analytics class's 'get' method
     * @param argCategory
     * @param argAction
     * @param argLabel
     * @return true on successful report
     *         false if tracker is null
     */
    public static boolean SendEvent(Tracker argTracker, String argCategory, String argAction, String argLabel) {
        boolean bSuccess = false;
        // Null category, action or label values are passed to the builder as they are; only a null
        // tracker is checked.
        if(argTracker != null) {
            argTracker.send(new HitBuilders.EventBuilder()
                            .setCategory(argCategory)
                            .setAction(argAction)
                            .setLabel(argLabel)
                            .build());
            bSuccess = true;
        }
        return bSuccess;
    }
}
