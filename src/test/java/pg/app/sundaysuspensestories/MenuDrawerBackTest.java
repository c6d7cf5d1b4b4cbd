/*
 * Drives a live MainActivity under Robolectric and checks, through shadows, the intents its menu,
 * drawer and dialogs start, the dialogs it shows, the order in which back undoes UI state, and how
 * its AdvertisementManager gates interstitial ads. start() builds a fresh activity for each test
 * with AsyncTasks run inline and the main looper drained, so every test begins with loading done.
 * chosen() consumes one recorded activity start per call, so each checked click is read through it
 * once. trackerLog() reads the analytics hits the app writes under the Tracker log tag. The ad
 * test reaches private and static AdvertisementManager state by reflection.
 */
package pg.app.sundaysuspensestories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toolbar;

import com.google.android.gms.ads.AdListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.util.stream.Collectors;

import pg.app.commonlib.AdvertisementManager;

/**
 * Menu and drawer actions, back handling, ads and analytics, from MainActivity as the app joins them.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuDrawerBackTest {

    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void start() {
        // Must come before create: AsyncTasks started during create then run their work on the
        // calling thread instead of a pool, so their results are already queued when idle() runs.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        controller = Robolectric.buildActivity(MainActivity.class).create();
        activity = controller.get();
        // Read between create and start: the banner is still GONE here, and the ad test expects
        // VISIBLE only after the start, resume and idle below.
        assertEquals(View.GONE, activity.findViewById(R.id.bannerAdView).getVisibility());
        controller.start().resume().visible();
        // Drains what the lifecycle and the inline tasks posted to the main thread, so views hold
        // their loaded state when a test begins.
        idle();
    }

    private static void idle() {
        // Under Robolectric's paused looper, posted messages wait until the main looper is idled;
        // this runs every one that is due.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The intent inside the chooser that the last action started. */
    private Intent chosen() {
        // Consumes one recorded start, so a second call for the same click sees a different one;
        // if nothing was started, chooser is null and getAction throws.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private static String trackerLog() {
        // All messages logged under the Tracker tag, one per line; the log grows over a test, so
        // checks use contains and find a hit wherever it lies.
        return ShadowLog.getLogsForTag("Tracker").stream().map(log -> log.msg).collect(Collectors.joining("\n"));
    }

    private static String text(View argParent, int argViewId) {
        return ((TextView) argParent.findViewById(argViewId)).getText().toString();
    }

    private static View findByText(View argView, String argText) {
        // Depth-first search for the first TextView whose text equals argText exactly;
        // contentEquals compares against the CharSequence without turning it into a String, and
        // null means no match in the whole subtree.
        if (argView instanceof TextView && argText.contentEquals(((TextView) argView).getText())) return argView;
        // The instanceof test in the loop condition skips the loop for a leaf view, so only groups
        // are descended.
        for (int i = 0; argView instanceof ViewGroup && i < ((ViewGroup) argView).getChildCount(); i++) {
            View found = findByText(((ViewGroup) argView).getChildAt(i), argText);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void menuActionsStartTheirAppsAndReportToAnalytics() {
        // The screen view hit is logged during the create and resume in start(), before any tap.
        assertTrue(trackerLog().contains("screen=Main screen, type=screenview"));

        // Each of these actions comes back wrapped in a chooser, which chosen() checks and
        // unwraps.
        shadowOf(activity).clickMenuItem(R.id.action_rate);
        assertEquals("market://details?id=pg.app.sundaysuspensestories", chosen().getDataString());
        shadowOf(activity).clickMenuItem(R.id.action_view_all_apps_by_us);
        assertEquals("market://search?q=pg.app", chosen().getDataString());
        shadowOf(activity).clickMenuItem(R.id.action_share);
        Intent share = chosen();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Listen to audio stories with this app: https://play.google.com/store/apps/details?id=pg.app.sundaysuspensestories",
                     share.getStringExtra(Intent.EXTRA_TEXT));
        shadowOf(activity).clickMenuItem(R.id.action_contact_us);
        Intent email = chosen();
        assertEquals("mailto", email.getData().getScheme());
        assertEquals("developer@example.com", email.getData().getSchemeSpecificPart());
        assertEquals("Audio Stories: feedback", email.getStringExtra(Intent.EXTRA_SUBJECT));
        shadowOf(activity).clickMenuItem(R.id.action_terms_of_use);
        assertEquals("https://example.com/terms-of-use", chosen().getDataString());

        // The labels are the event names the app logs, one per tap; the growing log still holds
        // all five at this point.
        for (String action : new String[]{"Rate app", "All apps by us", "Share", "Contact us", "Terms of use"}) {
            assertTrue(action, trackerLog().contains("action=" + action + ", category=Action"));
        }
    }

    @Test
    public void aboutDialogShowsNameLogoVersionAndDeveloper() {
        shadowOf(activity).clickMenuItem(R.id.action_about);
        Dialog about = ShadowDialog.getLatestDialog();
        View content = about.getWindow().getDecorView();
        assertEquals("Audio Stories", text(content, R.id.txtAppName));
        assertEquals("Version 1.0", text(content, R.id.txtAppVersion));
        assertEquals("The Audio Stories Developers", text(content, R.id.txtDevelopedBy));
        // Compares the resource id the logo drawable was created from, not its pixels.
        assertEquals(R.drawable.background, shadowOf(((ImageView) about.findViewById(R.id.imgAppLogo)).getDrawable()).getCreatedFromResId());
        assertTrue(trackerLog().contains("action=About"));
        about.findViewById(R.id.dialogButtonDismiss).performClick();
        assertFalse(about.isShowing());
    }

    @Test
    public void drawerOpensFromTheToolbarAndItsItemRunsTheActionAndClosesIt() {
        // A later activity's drawer leaves this one's item taps and back to this one's drawer
        Robolectric.buildActivity(MainActivity.class).setup();
        // Runs what the second activity posted before the first activity's drawer and toolbar are
        // read.
        idle();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // The drawer toggle puts this description on the toolbar's navigation button while the
        // drawer is closed.
        View drawerButton = findByContentDescription(activity.findViewById(R.id.toolbar), "Open navigation drawer");
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        drawerButton.performClick();
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));

        // A drawer row runs the same action as the menu item of that title and then closes the
        // drawer, as the two lines after the tap check.
        findByText(activity.findViewById(R.id.navigation_view), "Share").performClick();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertEquals(Intent.ACTION_SEND, chosen().getAction());
        drawer.openDrawer(GravityCompat.START);
        // With the drawer open, back closes it rather than finishing or prompting.
        activity.onBackPressed();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
    }

    private static View findByContentDescription(ViewGroup argParent, String argDescription) {
        // Only direct children are searched; appending an empty string turns a null description
        // into the text null, so views without one are passed over instead of throwing, and the
        // AssertionError below reports a missing button.
        for (int i = 0; i < argParent.getChildCount(); i++) {
            if (argDescription.contentEquals(argParent.getChildAt(i).getContentDescription() + "")) return argParent.getChildAt(i);
        }
        throw new AssertionError("no view described as " + argDescription);
    }

    @Test
    public void backCollapsesSearchThenClosesTheDrawerThenOffersToExit() {
        // The search item lives on the toolbar's own menu, so it is read from there.
        MenuItem search = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search);
        search.expandActionView();
        assertFalse(((SearchView) search.getActionView()).isIconified());
        // First back: the expanded search view is collapsed.
        activity.onBackPressed();
        assertFalse(search.isActionViewExpanded());

        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START);
        // Second back: with search closed, the open drawer is shut.
        activity.onBackPressed();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));

        // Third back: with nothing left to undo, an exit dialog is shown instead of finishing.
        activity.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        GridView grid = exit.findViewById(R.id.gridView);
        // A fresh row built with no recycled view, as the grid would show it; the adapter offers
        // two apps.
        View firstApp = grid.getAdapter().getView(0, null, grid);
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("Other App One", text(firstApp, R.id.text));
        assertTrue(((ImageView) firstApp.findViewById(R.id.image)).getDrawable() != null);
        // Tapping a grid app opens its market page through a chooser, as the Rate button does for
        // this app below.
        grid.performItemClick(firstApp, 0, 0);
        assertEquals("market://details?id=pg.app.otherappone", chosen().getDataString());
        exit.findViewById(R.id.dialogButtonRateApp).performClick();
        assertEquals("market://details?id=pg.app.sundaysuspensestories", chosen().getDataString());
        exit.findViewById(R.id.dialogButtonNo).performClick();
        assertFalse(exit.isShowing());
    }

    @Test
    public void bannerShowsOnceLoadedAndInterstitialsKeepTheirInterval() {
        // By now start() has run resume and idling, and the banner that was GONE after create is
        // shown.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bannerAdView).getVisibility());

        // The last display time is static, shared by every AdvertisementManager; zero makes the
        // interval look long past, so the next call shows an ad.
        ReflectionHelpers.setStaticField(AdvertisementManager.class, "mLastAdDisplayTimestamp", 0L);
        AdvertisementManager ads = ReflectionHelpers.getField(activity, "mAdManager");
        // A one-element array lets the anonymous listener bump a count held by this method.
        int[] closed = {0};
        AdListener counter = new AdListener() {
            @Override
            public void onAdClosed() {
                closed[0]++;
            }
        };
        ads.AddInterstitialAdListener(counter);
        ads.ShowInterstitialAd();
        // The shown ad's close reaches the listener once.
        assertEquals(1, closed[0]);
        // Within the interval no ad shows, yet the listener hears of it so its caller goes on
        long shownAt = System.currentTimeMillis() - 1000;
        ReflectionHelpers.setStaticField(AdvertisementManager.class, "mLastAdDisplayTimestamp", shownAt);
        ads.ShowInterstitialAd();
        assertEquals(2, closed[0]);
        // A skipped ad leaves the last display time as it was.
        assertEquals(shownAt, lastAdShown());
        // The interval runs on the real clock: move the last show 31 s back
        ReflectionHelpers.setStaticField(AdvertisementManager.class, "mLastAdDisplayTimestamp", System.currentTimeMillis() - 31000);
        ads.ShowInterstitialAd();
        assertEquals(3, closed[0]);
        // A shown ad stamps the current time, later than shownAt.
        assertTrue(lastAdShown() > shownAt);

        // An ad that failed to load is asked for again, so a later call shows one
        ReflectionHelpers.setField(ReflectionHelpers.getField(ads, "mInterstitialAd"), "mLoaded", false);
        ReflectionHelpers.setStaticField(AdvertisementManager.class, "mLastAdDisplayTimestamp", 0L);
        // With mLoaded false nothing is shown: the listener still hears a close, bringing the
        // count to 4, and the time stays 0, so the next call may show.
        ads.ShowInterstitialAd();
        assertEquals(4, closed[0]);
        assertEquals(0L, lastAdShown());
        // This call shows an ad, and its close brings the count to 5, which the last check relies
        // on.
        ads.ShowInterstitialAd();
        assertTrue(lastAdShown() > 0L);

        ReflectionHelpers.setStaticField(AdvertisementManager.class, "mLastAdDisplayTimestamp", 0L);
        // A second manager built with null, an empty string and 0, given the same counter; its one
        // call adds a close, taking 5 to 6.
        AdvertisementManager noInterstitial = new AdvertisementManager(activity, null, "", 0);
        noInterstitial.AddInterstitialAdListener(counter);
        noInterstitial.ShowInterstitialAd();
        assertEquals(6, closed[0]);
    }

    private static long lastAdShown() {
        // The generic getStaticField result is unboxed to long for the comparisons above.
        return ReflectionHelpers.getStaticField(AdvertisementManager.class, "mLastAdDisplayTimestamp");
    }
}
