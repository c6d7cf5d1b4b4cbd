/*
 * Shows a searchable, sortable list of audio stories and plays them, either streamed from a URL or
 * from a downloaded copy. On creation the activity sets up the list adapter and starts a
 * background task. That task loads the cached or bundled story data and then chains a second task,
 * which checks the network for newer data and a newer app version. Tapping a row stores its
 * position in mCurrentItemClickPosition and opens a dialog whose buttons download, delete, stream
 * or play that story; MediaPlayerController later reads the same position when it plays. Menu and
 * navigation drawer clicks share one handler that toggles sort order or launches helper actions,
 * while the lifecycle callbacks unlink, relink and release the player.
 */
package pg.app.sundaysuspensestories;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.Tracker;

import java.io.File;

import pg.app.commonlib.AdvertisementManager;
import pg.app.commonlib.AnalyticsManager;
import pg.app.commonlib.CommonActionManager;
import pg.app.commonlib.FileManager;

/**
 * The inner classes read and write this activity's fields directly (adapter, coordinator layout,
 * tracker, player controller), so all of them must be assigned in onCreate before any list click,
 * task callback or player callback can fire.
 */
public class MainActivity extends AppCompatActivity
{
    // Constants
    private final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 1;
    /**
     * Used only as a request code; onRequestPermissionsResult has no branch for it, so its answer
     * ends the chain of permission requests.
     */
    private final int MY_PERMISSIONS_REQUEST_RECORD_AUDIO = 2;

    // Listview related data
    private CoordinatorLayout mCoordinatorLayout = null;
    /**
     * Assigned in onCreate from the layout; the adapter is attached to it once and never replaced,
     * and later updates go through the adapter.
     */
    private ListView mListView = null;
    /**
     * Holds the story rows and per-row URLs and does the filtering and sorting; the search
     * listener, the sort menu items, the download broadcast and every AsyncTaskExecutor result all
     * update the list through this one adapter.
     */
    private CustomListAdapter mListViewAdapter = null;

    // Advertisement manager
    private AdvertisementManager mAdManager = null;

    // Media Player
    private MediaPlayerController mMediaPlayerController = null;

    /* Misc */
    private int mCurrentItemClickPosition = 0;

    // Action bar Search Menu item
    private SearchView mSearchView = null;
    /**
     * Kept so onBackPressed can collapse the expanded search view instead of leaving the activity.
     */
    private MenuItem  mSearchMenuItem = null;

    // Available app version
    private int mAvailableAppVersion = -1;

    // Google Analytics Tracker
    private Tracker mAnalyticsTracker = null;

    /**
     * Repeats the field initialisers. Real setup waits for onCreate, because the views these
     * fields point to do not exist until setContentView runs.
     */
    public MainActivity()
    {
        mCoordinatorLayout   = null;
        mListView            = null;
        mListViewAdapter     = null;
        mAdManager           = null;
        mCurrentItemClickPosition   = 0;
        mSearchView          = null;
        mSearchMenuItem      = null;
        mAvailableAppVersion = -1;
        mAnalyticsTracker    = null;
        mMediaPlayerController = null;
    }

    /**
     * The order matters here. The layout must be inflated before any findViewById call. The
     * adapter must be attached before the load task is started, because the task's onPostExecute
     * calls updateData on it. The player controller must be created before onResume and onPause,
     * which dereference it.
     */
    @Override protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Log.d("########", "onCreate() - called");

        // View setup
        setContentView(R.layout.activity_main);

        // Toolbar setup - toolbar_top goes to the action bar of its parent activity
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        // Note: setSupportActionBar(toolbar); => onCreateOptionsMenu(Menu argMenu) of this parent activity will be called
        setSupportActionBar(toolbar);

        // Setup Navigation drawer
        CommonActionManager.SetupNavigationDrawer(this, R.id.drawer_layout, R.id.navigation_view, toolbar,
                                                  new CommonActionManager.NavDrawerItemClickListener()
                                                  {
                                                      @Override
                                                      public boolean OnItemClick(int argClickedItemId)
                                                      {
                                                          return(handleMenuAndNavDrawerItemClick(argClickedItemId));
                                                      }
                                                  });

        // Initialize Ads & Analytics
        mAdManager = new AdvertisementManager(this, (AdView) findViewById(R.id.bannerAdView), getResources().getString(R.string.ad_unit_id_interstitial), 30);

        // Coordinator layout - placed at the starting in Layout hierarchy of this app
        mCoordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);

        // Set the adapter
        mListViewAdapter = new CustomListAdapter(this, R.layout.list_row);
        // The list view comes from the inflated layout; the adapter set on the next line is the
        // same object the async loader fills later.
        mListView = (ListView) findViewById(R.id.list);
        mListView.setAdapter(mListViewAdapter);

        // Load data locally at beginning and from cloud later
        new AsyncTaskExecutor(AsyncAction.LOAD_INITIAL_DATA).execute();

        // Obtain the shared Tracker instance.
        CustomApplication application = (CustomApplication) getApplication();
        // The tracker is obtained after the load task starts. It is only used in click handlers
        // and onResume, which cannot run before onCreate returns.
        mAnalyticsTracker = application.getTracker(CustomApplication.TrackerName.APP_TRACKER);

        // Clicking event handling for ListView Items
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id)
            {
                // The position is stored in a field rather than passed along, because PlayStory
                // reads it later when one of the dialog buttons is tapped.
                mCurrentItemClickPosition = position;
                handleClickOnListItem();
            }
        });

        // Media player - setup
        mMediaPlayerController  = new MediaPlayerController();
        // This must run after setContentView, since it looks up the player bar views. It also
        // starts the self-reposting half-second tick, which runs until release() removes it in
        // onDestroy.
        mMediaPlayerController.InitializeMediaPlayer();

        // Broadcast receiver for download complete action
        BroadcastReceiver brDownloadComplete = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                Log.d("########", "OnCreate().BroadcastReceiver(): - ACTION_DOWNLOAD_COMPLETE");

                // Rechecks which stories now have local files, so the next dialog for that row
                // offers Play/Delete instead of Download/Stream.
                mListViewAdapter.refreshDownloadStatus();

                // Notify the user for download completion
                Snackbar.make(mCoordinatorLayout, getResources().getString(R.string.caption_file_download_complete), Snackbar.LENGTH_SHORT).show();
            }
        };

        // Initialize download notify handling
        CommonActionManager.InitDownloadNotifyHandling(this, null, brDownloadComplete);

        // Request runtime permissions
        RequestPermission_WRITE_EXTERNAL_STORAGE();
    }

    @Override protected void onStart()
    {
        super.onStart();
        Log.d("########", "onStart() - called");
        // Paired with ReportActivityStop in onStop, so analytics sees each visible span of the
        // activity.
        AnalyticsManager.ReportActivityStart(this);
    }

    @Override protected void onStop()
    {
        super.onStop();
        Log.d("########", "onStop() - called");
        AnalyticsManager.ReportActivityStop(this);
    }

    @Override protected void onPause()
    {
        super.onPause();
        // Only the visualizer is unlinked; the MediaPlayer itself is not paused, so audio keeps
        // playing while the activity is in the background.
        mMediaPlayerController.pause();
        Log.d("########", "onPause() - called");
    }

    @Override protected void onResume()
    {
        super.onResume();
        Log.d("########", "onResume() - called");

        // Relinks the visualizer only if audio is still playing; a paused or finished player stays
        // unlinked.
        mMediaPlayerController.resume();
        // Set screen name for the Google Analytics
        AnalyticsManager.SetScreenName(mAnalyticsTracker, getResources().getString(R.string.screen_activity_main));
    }

    @Override protected void onDestroy()
    {
        super.onDestroy();
        Log.d("########", "onDestroy() - called");
        // Removes the pending tick runnable and frees the MediaPlayer; after this the controller's
        // player must not be used again.
        mMediaPlayerController.release();
    }

    /**
     * Called after setSupportActionBar in onCreate. It inflates the menu and wires the search
     * action view, whose listener filters the adapter on every keystroke as well as on submit.
     */
    @Override public boolean onCreateOptionsMenu(Menu argMenu)
    {
        Log.d("########", "onCreateOptionsMenu() - called");

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, argMenu);

        // Search related handling
        mSearchMenuItem = argMenu.findItem(R.id.action_search);
        mSearchView     = (SearchView) mSearchMenuItem.getActionView();
        // Hint shown in the empty search field; it is a literal string, not a resource.
        mSearchView.setQueryHint("Search story/author...");

        // Both callbacks route to callSearch, so the list is re-filtered live while typing, and
        // again with the same text on submit.
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
        {
            @Override
            public boolean onQueryTextSubmit(String query)
            {
                callSearch(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText)
            {
                callSearch(newText);
                return true;
            }

            public void callSearch(String query)
            {
                int filteredRecordCount;

                // filterData returns how many rows match the query; that count alone decides
                // whether the "no results" label is shown.
                filteredRecordCount = mListViewAdapter.filterData(query);

                TextView txtSearchNoResult = (TextView) findViewById(R.id.searchNotFoundMessage);

                // The label appears only for a non-empty query with zero matches; clearing the
                // query always hides it. For example, query "fog" with 0 matches shows the
                // no-results caption followed by " 'fog'", while query "" with 0 rows shows
                // nothing.
                if ((0 == filteredRecordCount) && (0 != query.length()))
                {
                    txtSearchNoResult.setText(getResources().getString(R.string.label_search_no_results_found) + " '" + query + "'");
                    txtSearchNoResult.setVisibility(View.VISIBLE);
                }
                else
                {
                    txtSearchNoResult.setVisibility(View.GONE);
                }
            }
        });

        return(true);
    }

    @Override public void onBackPressed()
    {
        Log.d("########", "onBackPressed() - called");

        // While the search view is expanded (not iconified), Back collapses it and leaves the
        // activity open; the null check covers a Back press before the options menu has been
        // created.
        if ((mSearchView != null) && (!mSearchView.isIconified()))
        {
            mSearchMenuItem.collapseActionView();
        }
        else
        {
            // With search closed, the shared back-press handler gets the store URL, which it uses
            // for whatever prompt it shows on exit.
            CommonActionManager.HandleBackButtonPress(this, getResources().getString(R.string.app_store_url_play_store));
        }
    } // onBackPressed()

    @Override public boolean onOptionsItemSelected(MenuItem argItem)
    {
        Log.d("########", "onOptionsItemSelected() - called");

        // Call base class method if all menu item is not handled herein
        if (true != handleMenuAndNavDrawerItemClick(argItem.getItemId()))
        {
            // Items this handler does not consume go to the base class. This includes
            // action_search, which returns false so the framework still expands its action view.
            return(super.onOptionsItemSelected(argItem));
        }

        return(true);
    }

    /**
     * Shared by the navigation drawer listener and onOptionsItemSelected. It returns true when the
     * id was consumed and false for action_search and unknown ids. Each handled branch also sends
     * one analytics "Action" event named after the item.
     */
    private boolean handleMenuAndNavDrawerItemClick(int argMenuItemId)
    {
        Log.d("########", "handleMenuAndNavDrawerItemClick() - called");

        boolean bItemClickHandled = false;
        boolean bSortedAscending;

        switch (argMenuItemId)
        {
            // Only logs the analytics event. It deliberately returns false so the menu system goes
            // on to open the SearchView.
            case R.id.action_search:
                // Analytics - Track user responses
                AnalyticsManager.SendEvent(mAnalyticsTracker, "Action", getResources().getString(R.string.action_search), "");
                bItemClickHandled = false;
                break;

            case R.id.action_sort_by_download:
                // The boolean returned by sortToggle picks between the two captions. The same
                // pattern repeats for every sort item below, with a true result paired with the
                // first caption of each pair.
                bSortedAscending = mListViewAdapter.sortToggle(CustomListAdapter.SortDataBy.DOWNLOAD);
                if (true == bSortedAscending)
                {
                    Snackbar.make(mCoordinatorLayout, getResources().getString(R.string.caption_sorted_by_downloaded_first), Snackbar.LENGTH_SHORT).show();
                }
                else
                {
                    Snackbar.make(mCoordinatorLayout, getResources().getString(R.string.caption_sorted_by_downloaded_last), Snackbar.LENGTH_SHORT).show();
                }

                // Analytics - Track user responses
                AnalyticsManager.SendEvent(mAnalyticsTracker, "Action", getResources().getString(R.string.action_sort_by_download), "");
                bItemClickHandled = true;
                break;

            case R.id.action_sort_by_lastly_added:
                // Sorting by ID stands for release order here: a true result is paired with the
                // caption_sorted_by_release_new string and false with the release_old one.
                bSortedAscending = mListViewAdapter.sortToggle(CustomListAdapter.SortDataBy.ID);
                if (true == bSortedAscending)
                {
                    Snackbar.make(mCoordinatorLayout, getResources().getString(R.string.caption_sorted_by_release_new), Snackbar.LENGTH_SHORT).show();
                }
                else
                {
                    Snackbar.make(mCoordinatorLayout, getResources().getString(R.string.caption_sorted_by_release_old), Snackbar.LENGTH_SHORT).show();
                }

                // Analytics - Track user responses
                AnalyticsManager.SendEvent(mAnalyticsTracker, "Action", getResources().getString(R.string.action_sort_by_release), "");
                bItemClickHandled = true;
                break;

            case R.id.action_sort_by_story:
                bSortedAscending = mListViewAdapter.sortToggle(CustomListAdapter.SortDataBy.STORY);
                if (true == bSortedAscending)
                {
                    Snackbar.make(mCoordinatorLayout, getResources().getString(R.string.caption_sorted_by_story_ascending), Snackbar.LENGTH_SHORT).show();
                }
                else
                {
                    Snackbar.make(mCoordinatorLayout, getResources().getString(R.string.caption_sorted_by_story_descending), Snackbar.LENGTH_SHORT).show();
                }

                // Analytics - Track user responses
                AnalyticsManager.SendEvent(mAnalyticsTracker, "Action", getResources().getString(R.string.action_sort_by_story), "");
                bItemClickHandled = true;
                break;

            case R.id.action_sort_by_author:
                bSortedAscending = mListViewAdapter.sortToggle(CustomListAdapter.SortDataBy.AUTHOR);
                if (true == bSortedAscending)
                {
                    Snackbar.make(mCoordinatorLayout, getResources().getString(R.string.caption_sorted_by_author_ascending), Snackbar.LENGTH_SHORT).show();
                }
                else
                {
                    Snackbar.make(mCoordinatorLayout, getResources().getString(R.string.caption_sorted_by_author_descending), Snackbar.LENGTH_SHORT).show();
                }

                // Analytics - Track user responses
                AnalyticsManager.SendEvent(mAnalyticsTracker, "Action", getResources().getString(R.string.action_sort_by_author), "");
                bItemClickHandled = true;
                break;

            case R.id.action_sort_by_duration:
                bSortedAscending = mListViewAdapter.sortToggle(CustomListAdapter.SortDataBy.STORY_DURATION);
                if (true == bSortedAscending)
                {
                    Snackbar.make(mCoordinatorLayout, getResources().getString(R.string.caption_sorted_by_duration_ascending), Snackbar.LENGTH_SHORT).show();
                }
                else
                {
                    Snackbar.make(mCoordinatorLayout, getResources().getString(R.string.caption_sorted_by_duration_descending), Snackbar.LENGTH_SHORT).show();
                }

                // Analytics - Track user responses
                AnalyticsManager.SendEvent(mAnalyticsTracker, "Action", getResources().getString(R.string.action_sort_by_duration), "");
                bItemClickHandled = true;
                break;

            case R.id.action_sort_by_size:
                bSortedAscending = mListViewAdapter.sortToggle(CustomListAdapter.SortDataBy.FILE_SIZE);
                if (true == bSortedAscending)
                {
                    Snackbar.make(mCoordinatorLayout, getResources().getString(R.string.caption_sorted_by_size_ascending), Snackbar.LENGTH_SHORT).show();
                }
                else
                {
                    Snackbar.make(mCoordinatorLayout, getResources().getString(R.string.caption_sorted_by_size_descending), Snackbar.LENGTH_SHORT).show();
                }

                // Analytics - Track user responses
                AnalyticsManager.SendEvent(mAnalyticsTracker, "Action", getResources().getString(R.string.action_sort_by_size), "");
                bItemClickHandled = true;
                break;

            // Rating happens inside the store app; this only opens the store entry with a chooser
            // heading.
            case R.id.action_rate:
                // Launch appropriate Apps from Play-Store for Rating the app by Play-Store URL; rating is done inside Play-Store by app
                CommonActionManager.LaunchOpenPlayStoreEntryApp(this, getResources().getString(R.string.str_rate_this_app_heading), getResources().getString(R.string.app_store_url_play_store));
                // Analytics - Track user responses
                AnalyticsManager.SendEvent(mAnalyticsTracker, "Action", getResources().getString(R.string.action_rate), "");
                bItemClickHandled = true;
                break;

            case R.id.action_share:
                // Launch appropriate Apps for sharing the app by HTTP URL; sharing is done via Apps like Bluetooth, Gmail etc.
                CommonActionManager.LaunchTextMessageShareApp(this, getResources().getString(R.string.str_share_this_app_heading), getResources().getString(R.string.str_share_this_app_message) + getResources().getString(R.string.app_store_url_browser));
                // Analytics - Track user responses
                AnalyticsManager.SendEvent(mAnalyticsTracker, "Action", getResources().getString(R.string.action_share), "");
                bItemClickHandled = true;
                break;

            case R.id.action_contact_us:
                // Launch Email App to contact us
                CommonActionManager.LaunchSendEmailApp(this, getResources().getString(R.string.str_contact_us_heading), getResources().getString(R.string.app_developer_email), getResources().getString(R.string.str_contact_us_subject), getResources().getString(R.string.str_contact_us_body));
                // Analytics - Track user responses
                AnalyticsManager.SendEvent(mAnalyticsTracker, "Action", getResources().getString(R.string.action_contact_us), "");
                bItemClickHandled = true;
                break;

            case R.id.action_about:
                // Launch About Dialog - which tells user about this app
                CommonActionManager.ShowAboutDialog(this, getResources().getString(R.string.app_name), R.drawable.background, getResources().getString(R.string.app_version), getResources().getString(R.string.app_developer));
                // Analytics - Track user responses
                AnalyticsManager.SendEvent(mAnalyticsTracker, "Action", getResources().getString(R.string.action_about), "");
                bItemClickHandled = true;
                break;

            case R.id.action_terms_of_use:
                CommonActionManager.LaunchWebBrowserApp(this, "Open with", getResources().getString(R.string.app_url_terms_of_use));
                // Analytics - Track user responses
                AnalyticsManager.SendEvent(mAnalyticsTracker, "Action", getResources().getString(R.string.action_terms_of_use), "");
                bItemClickHandled = true;
                break;

            case R.id.action_view_all_apps_by_us:
                // Passes an empty chooser heading, unlike the rate item above, and a different
                // store URL that points at the product list.
                CommonActionManager.LaunchOpenPlayStoreEntryApp(this, "", getResources().getString(R.string.cmn_lib_product_list_play_store_url));
                // Analytics - Track user responses
                AnalyticsManager.SendEvent(mAnalyticsTracker, "Action", getResources().getString(R.string.action_view_all_apps_by_us), "");
                bItemClickHandled = true;
                break;

            // Unknown ids leave bItemClickHandled false, so onOptionsItemSelected falls back to
            // the base class.
            default:
                // Item not handled
        }

        // Logged for every id, handled or not, after the switch.
        Log.d("########", "handleMenuAndNavDrawerItemClick() - " + String.valueOf(argMenuItemId) + " clicked");

        return(bItemClickHandled);
    }

    /**
     * Builds and shows the per-story dialog for the row at mCurrentItemClickPosition. listItem and
     * url are captured as finals, so each button acts on the row that was tapped, even if the list
     * is re-sorted or filtered while the dialog is open.
     */
    private void handleClickOnListItem()
    {
        Log.d("########", "handleClickOnListItem() - called");

        // Analytics - Track user responses
        AnalyticsManager.SendEvent(mAnalyticsTracker, "Action", getResources().getString(R.string.label_ga_event_list_item_clicked), "");

        // Final Variables for use in the onClickListener
        final ListItem  listItem    = mListViewAdapter.getItem(mCurrentItemClickPosition);
        // A null or empty URL skips the dialog entirely and shows the invalid-story snackbar
        // instead.
        final String    url         = mListViewAdapter.getStoryUrl(mCurrentItemClickPosition);

        // List item to open the unique URL associated with that list item
        if ((null != url) && (!url.isEmpty()))
        {
            // Custom dialog variables
            final Dialog dialog = new Dialog(this);
            // Must be requested before setContentView on the Dialog, or the window feature cannot
            // be applied.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.list_row_onclick_dialog);
            TextView  tvStoryTitle                  = (TextView) dialog.findViewById(R.id.txtStoryTitle);
            TextView  tvStoryAuthor                 = (TextView) dialog.findViewById(R.id.txtStoryAuthor);
            Button    btnReportBrokenLink           = (Button)   dialog.findViewById(R.id.btnReportBrokenLink);
            Button    btnSuggestSpellingCorrection  = (Button)   dialog.findViewById(R.id.btnSuggestSpellingCorrection);
            Button    btnDownloadStory              = (Button)   dialog.findViewById(R.id.btnDownloadStory);
            Button    btnLiveStreamStory            = (Button)   dialog.findViewById(R.id.btnLiveStreamStory);
            Button    btnDeleteStory                = (Button)   dialog.findViewById(R.id.btnDeleteStory);
            Button    btnPlayStory                  = (Button)   dialog.findViewById(R.id.btnPlayStory);

            // The title and author come straight from the ListItem fields, not from the adapter's
            // filtered view.
            tvStoryTitle.setText(listItem.mStoryName);
            tvStoryAuthor.setText(listItem.mAuthor);

            // Report broken link button
            btnReportBrokenLink.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // Every button dismisses the dialog first. That fires the dismiss listener set
                    // further down, which shows the interstitial ad, and only then does the button
                    // run its own action.
                    dialog.dismiss();
                    // Launch Email App to Report Broken Link
                    CommonActionManager.LaunchSendEmailApp(MainActivity.this, getResources().getString(R.string.str_report_broken_link_heading), getResources().getString(R.string.app_developer_email), getResources().getString(R.string.str_report_broken_link_subject) + listItem.mId + "-" + listItem.mStoryName, getResources().getString(R.string.str_report_broken_link_body));

                    // Analytics - Track user responses
                    AnalyticsManager.SendEvent(mAnalyticsTracker, "Action", getResources().getString(R.string.action_media_report_broken_link), "");
                }
            });

            // Report spelling correction button
            btnSuggestSpellingCorrection.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    dialog.dismiss();
                    // Launch Email App to Suggest Spelling Correction
                    CommonActionManager.LaunchSendEmailApp(MainActivity.this, getResources().getString(R.string.str_suggest_spelling_correction_heading), getResources().getString(R.string.app_developer_email), getResources().getString(R.string.str_suggest_spelling_correction_subject) + listItem.mId + "-" + listItem.mStoryName, getResources().getString(R.string.str_suggest_spelling_correction_body));

                    // Analytics - Track user responses
                    AnalyticsManager.SendEvent(mAnalyticsTracker, "Action", getResources().getString(R.string.action_media_suggest_spelling_correction), "");
                }
            });

            // Download story button
            btnDownloadStory.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // The write permission is checked at click time rather than trusted from
                    // startup, because the user may have denied it in the startup request or
                    // revoked it since.
                    dialog.dismiss();
                    // Analytics - Track user responses
                    AnalyticsManager.SendEvent(mAnalyticsTracker, "Action", getResources().getString(R.string.action_media_download), "");

                    // Check for runtime disk write permission, download file if yes
                    if(ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                    {
                        // Saved under the name mAudioFile plus ".mp3". PlayStory rebuilds the
                        // offline path from the same name under the public Downloads directory, so
                        // the two must stay in step. Completion is reported by the broadcast
                        // receiver registered in onCreate.
                        CommonActionManager.StartDownload(MainActivity.this, url, listItem.mAudioFile + ".mp3", getResources().getString(R.string.app_name));
                        // Notify the user for download start
                        Snackbar.make(mCoordinatorLayout, getResources().getString(R.string.caption_file_download_started), Snackbar.LENGTH_SHORT).show();
                    }
                    else
                    {
                        Snackbar.make(mCoordinatorLayout, getResources().getString(R.string.caption_file_download_no_disk_write_permission), Snackbar.LENGTH_LONG).show();
                    }
                }
            });

            // Live stream story button
            btnLiveStreamStory.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // No permission check is done here, because for a row that is not downloaded
                    // PlayStory streams from the adapter's URL rather than reading storage.
                    dialog.dismiss();

                    // Play the audio file
                    mMediaPlayerController.PlayStory();

                    // Analytics - Track user responses
                    AnalyticsManager.SendEvent(mAnalyticsTracker, "Action", getResources().getString(R.string.action_media_live_stream), "");
                }
            });

            // Delete story button
            btnDeleteStory.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    dialog.dismiss();

                    // Check for runtime disk write permission, delete file if yes
                    if(ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                    {
                        // The user must confirm before deletion. The actual delete runs off the UI
                        // thread as a DELETE_FILE task, and its onPostExecute refreshes the list
                        // and reports success or failure.
                        new AlertDialog.Builder(MainActivity.this)
                                .setTitle("Delete story")
                                .setMessage("Do you really want to delete the downloaded story?")
                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int whichButton)
                                    {
                                        // Only the bare file name is passed. doInBackground hands
                                        // it to FileManager.DeleteFile and turns the boolean
                                        // result into a non-null or null return value.
                                        new AsyncTaskExecutor(AsyncAction.DELETE_FILE, listItem.mAudioFile + ".mp3").execute();
                                    }
                                })
                                .setNegativeButton(android.R.string.no, null).show();
                    }
                    else
                    {
                        // Notify the user for no disk write permission
                        Snackbar.make(mCoordinatorLayout, getResources().getString(R.string.caption_file_deletion_no_disk_write_permission), Snackbar.LENGTH_LONG).show();
                    }
                }
            });

            // Play story button
            btnPlayStory.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // Playing a downloaded file needs READ_EXTERNAL_STORAGE, which is checked on
                    // its own, separately from the write permission used for download and delete.
                    dialog.dismiss();
                    // Analytics - Track user responses
                    AnalyticsManager.SendEvent(mAnalyticsTracker, "Action", getResources().getString(R.string.action_media_play), "");

                    // Check for runtime disk read permission, play file if yes
                    if(ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                    {
                        // Play the audio file
                        mMediaPlayerController.PlayStory();
                    }
                    else
                    {
                        // Notify the user for no disk read permission
                        Snackbar.make(mCoordinatorLayout, getResources().getString(R.string.caption_file_play_no_disk_read_permission), Snackbar.LENGTH_LONG).show();
                    }
                }
            });

            // Hide the inappropriate options to prevent unwanted action by user
            if (true == listItem.mDownloaded)
            {
                // If file is downloaded
                LinearLayout layoutDownloadStory   = (LinearLayout) dialog.findViewById(R.id.layoutDownloadStory);
                // Only one pair of buttons ever shows: downloaded rows hide Download and Stream,
                // leaving Play and Delete.
                LinearLayout layoutLiveStreamStory = (LinearLayout) dialog.findViewById(R.id.layoutLiveStreamStory);
                layoutDownloadStory.setVisibility(View.GONE);
                layoutLiveStreamStory.setVisibility(View.GONE);
            }
            else
            {
                // If file is not downloaded
                LinearLayout layoutPlayStory   = (LinearLayout) dialog.findViewById(R.id.layoutPlayStory);
                // Rows that are not downloaded hide Play and Delete, leaving Download and Stream,
                // so PlayStory is only reached through the matching source.
                LinearLayout layoutDeleteStory = (LinearLayout) dialog.findViewById(R.id.layoutDeleteStory);
                layoutPlayStory.setVisibility(View.GONE);
                layoutDeleteStory.setVisibility(View.GONE);
            }

            // This fires on every dismissal, whether from a button, Back or a touch outside, so
            // the ad manager is asked for an interstitial after each close of this dialog.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
            {
                @Override
                public void onDismiss(final DialogInterface dialog)
                {
                    mAdManager.ShowInterstitialAd();
                }
            });

            // Actual showing of the dialog
            dialog.show();
        }
        else
        {
            // Invalid URL encountered
            Snackbar.make(mCoordinatorLayout, getResources().getString(R.string.caption_invalid_story), Snackbar.LENGTH_SHORT).show();
        }
    } // handleClickOnListItem()

    /**
     * Startup entry point of the permission chain. Both branches send the same request, and the
     * answer arrives in onRequestPermissionsResult with the write-storage code.
     */
    private void RequestPermission_WRITE_EXTERNAL_STORAGE()
    {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
        {
            // No explanation is shown; the permission is requested again
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
        }
        else
        {
            // No explanation needed, we can request the permission.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);

            // The callback method gets the result of the request.
        }
    } // RequestPermission_WRITE_EXTERNAL_STORAGE()

    /**
     * Second request in the chain, made only from onRequestPermissionsResult after the
     * write-storage answer.
     */
    private void RequestPermission_RECORD_AUDIO()
    {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO))
        {
            // No explanation is shown; the permission is requested again
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, MY_PERMISSIONS_REQUEST_RECORD_AUDIO);
        }
        else
        {
            // No explanation needed, we can request the permission.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, MY_PERMISSIONS_REQUEST_RECORD_AUDIO);

            // The callback method gets the result of the request.
        }
    }

    /**
     * The grant results are not inspected. Any answer to the write-storage request, granted or
     * denied, leads straight to the record-audio request, and the record-audio answer falls into
     * default and stops there.
     */
    @Override public void onRequestPermissionsResult (int requestCode, String[] permissions, int[] grantResults)
    {
        switch (requestCode)
        {
            case MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE:
                // Handle the next runtime permission request once the current one is answered
                RequestPermission_RECORD_AUDIO();
                break;

            default:
                // nothing to do
        }
    }

    /**
     * One task class serves three jobs chosen by AsyncAction. doInBackground returns a
     * DataFileParser or null, and onPostExecute reads null as failure for each action. For
     * DELETE_FILE a non-null parser only signals success. As an AsyncTask, each instance can be
     * executed once, so every run creates a new instance.
     */
    private class AsyncTaskExecutor extends AsyncTask<Void, Void, DataFileParser>
    {
        private AsyncAction    mAsyncActionToPerform       = null;
        private String         mAsyncActionToPerformOnFile = "";
        /**
         * These initialisers run on the UI thread during construction, so the progress bar lookup
         * and the ProgressDialog happen for every action, even DELETE_FILE, which uses neither.
         */
        private ProgressBar    mProgress                   = (ProgressBar) findViewById(R.id.progressBarIndeterminate);
        /**
         * Created with the activity as context; it is shown only for LOAD_INITIAL_DATA and
         * dismissed in onPostExecute.
         */
        private ProgressDialog mLoadingDataDialog          = new ProgressDialog(MainActivity.this);

        public AsyncTaskExecutor(AsyncAction argAction)
        {
            Log.d("########", "AsyncTaskExecutor() - called");

            mAsyncActionToPerform = argAction;
            // The message is set once here; setCanceledOnTouchOutside(false) keeps a stray tap
            // from hiding the dialog while the data loads.
            mLoadingDataDialog.setMessage(getResources().getString(R.string.label_loading_stories));
            mLoadingDataDialog.setCanceledOnTouchOutside(false);
        }

        /**
         * Used only for DELETE_FILE, which needs the name of the file to remove; other actions
         * keep the empty default.
         */
        public AsyncTaskExecutor(AsyncAction argAction, String argAsyncActionToPerformOnFile)
        {
            this(argAction);
            Log.d("########", "AsyncTaskExecutor() - called");

            mAsyncActionToPerformOnFile = argAsyncActionToPerformOnFile;
        }

        /**
         * Runs on the UI thread before doInBackground. LOAD_INITIAL_DATA blocks with a dialog,
         * CHECK_NEW_DATA shows only the small indeterminate bar, and DELETE_FILE shows no progress
         * at all.
         */
        @Override protected void onPreExecute()
        {
            super.onPreExecute();
            Log.d("########", "onPreExecute() - called");

            // Show appropriate progress bar/dialog
            if (AsyncAction.LOAD_INITIAL_DATA == mAsyncActionToPerform)
            {
                // Show dialog
                mLoadingDataDialog.show();
            }
            else if (AsyncAction.CHECK_NEW_DATA == mAsyncActionToPerform)
            {
                // Show indeterminate progress bar
                mProgress.setVisibility(View.VISIBLE);
            }
        } // onPreExecute()

        /**
         * Runs on the UI thread with doInBackground's return value, and branches on the same
         * action that chose the background work.
         */
        @Override protected void onPostExecute(DataFileParser argDataFileParsed)
        {
            super.onPostExecute(argDataFileParsed);
            Log.d("########", "onPostExecute() - called");

            // Release appropriate progress bar/dialog
            if (AsyncAction.LOAD_INITIAL_DATA == mAsyncActionToPerform)
            {
                // Release dialog
                try
                {
                    // The dismiss is guarded and any exception is caught and logged, so a dialog
                    // whose window has already gone cannot stop the data from being applied below.
                    if ((mLoadingDataDialog != null) && (mLoadingDataDialog.isShowing()))
                    {
                        mLoadingDataDialog.dismiss();
                    }
                }
                catch (Exception e)
                {
                    Log.d("########", "onPostExecute() - Exception in mLoadingDataDialog.dismiss()");
                    e.printStackTrace();
                }

                // For the initial load, null means neither the cached file nor the bundled asset
                // could be parsed, leaving no list to show.
                if (null == argDataFileParsed)
                {
                    // Show error dialog
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivity.this);
                    // setCancelable(false) leaves the exit button as the only way out of this
                    // dialog.
                    alertDialogBuilder.setMessage(getResources().getString(R.string.caption_network_failure)).setCancelable(false).setPositiveButton(getResources().getString(R.string.action_exit), new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int id)
                        {
                            // Ends the whole process with status 1, rather than just finishing the
                            // activity.
                            System.exit(1);
                        }
                    });
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                }
                else
                {
                    // The adapter gets both the rows and the base URL; getStoryUrl later builds
                    // each row's link from them.
                    mListViewAdapter.updateData(argDataFileParsed.getData(), argDataFileParsed.getBaseUrl());

                    // Let's check for any newer data in background
                    new AsyncTaskExecutor(AsyncAction.CHECK_NEW_DATA).execute();
                }
            }
            else if (AsyncAction.CHECK_NEW_DATA == mAsyncActionToPerform)
            {
                // Release indeterminate progress bar
                mProgress.setVisibility(View.GONE);

                // Null here covers both "already up to date" and "download or parse failed";
                // either way the list is left unchanged and the user is not notified.
                if (null != argDataFileParsed)
                {
                    mListViewAdapter.updateData(argDataFileParsed.getData(), argDataFileParsed.getBaseUrl());

                    // Notify the user for data list update
                    Snackbar.make(mCoordinatorLayout, getResources().getString(R.string.caption_story_list_updated), Snackbar.LENGTH_SHORT).show();
                }

                // mAvailableAppVersion is set only when the info file parses and keeps its last
                // value otherwise (initially -1), so the update dialog appears only when a parsed
                // version is above the installed one.
                if (mAvailableAppVersion > CommonActionManager.GetAppVersionNumber(MainActivity.this))
                {
                    CommonActionManager.ShowAppUpdateDialog(MainActivity.this, getResources().getString(R.string.app_name), getResources().getString(R.string.app_store_url_play_store));
                }
            }
            else if (AsyncAction.DELETE_FILE == mAsyncActionToPerform)
            {
                // DELETE_FILE returns null exactly when FileManager.DeleteFile returned false.
                if (null == argDataFileParsed)
                {
                    Snackbar.make(mCoordinatorLayout, getResources().getString(R.string.caption_file_deletion_failed), Snackbar.LENGTH_SHORT).show();
                }
                else
                {
                    // Refresh the List view
                    mListViewAdapter.refreshDownloadStatus();

                    // Tell the user that the file has been deleted from local storage
                    Snackbar.make(mCoordinatorLayout, getResources().getString(R.string.caption_file_deletion_successful), Snackbar.LENGTH_SHORT).show();
                }
            }
        }

        /**
         * Runs on a worker thread and touches no views. Each branch leaves dataFileParsed null
         * unless it produced parsed data, or a success marker for deletion.
         */
        @Override protected DataFileParser doInBackground(Void... param)
        {
            DataFileParser dataFileParsed = null;
            // The path is formed by joining the cache directory string and Constant.fileJsonData,
            // so the same location is used for reading, deleting and saving in all branches.
            final File fileLocalJsonData  = new File(MainActivity.this.getCacheDir().toString() + Constant.fileJsonData);

            if (AsyncAction.LOAD_INITIAL_DATA == mAsyncActionToPerform)
            {
                Log.d("########", "doInBackground() - AsyncAction.LOAD_INITIAL_DATA");

                // The cached copy is tried first. If it fails to parse, it is deleted so the asset
                // fallback below runs on this same call.
                if (fileLocalJsonData.exists())
                {
                    Log.d("########", "doInBackground() - Local data file exists");
                    // Parse it
                    dataFileParsed = new DataFileParser();
                    if (true != dataFileParsed.parseFile(fileLocalJsonData))
                    {
                        Log.d("########", "doInBackground() - Unable to parse local data file - deleting");
                        dataFileParsed = null;
                        // This local file is corrupted - so delete it
                        fileLocalJsonData.delete();
                    }
                    else
                    {
                        Log.d("########", "doInBackground() - Parsed local data file version: " + String.valueOf(dataFileParsed.getDataVersion()));
                    }
                }

                // The existence check is repeated after the possible delete. For example, on first
                // launch there is no cache, so the asset is parsed and saved; on later launches
                // the cache parses and this block is skipped; a corrupt cache is deleted and
                // rebuilt from the asset.
                if (!fileLocalJsonData.exists())
                {
                    Log.d("########", "doInBackground() - Copying data file from App resource to SD card");
                    // The bundled copy is read from assets under the same name as the cache file.
                    String assetFileData = FileManager.GetStringFromAssetsFile(MainActivity.this, Constant.fileJsonData);

                    dataFileParsed = new DataFileParser();

                    // The asset string is saved to the cache only after it parses, so an
                    // unparseable asset never becomes the cached copy.
                    if (true == dataFileParsed.parseJsonString(assetFileData))
                    {
                        Log.d("########", "doInBackground() - Parsed data file version: " + String.valueOf(dataFileParsed.getDataVersion()));

                        // Save Asset string a file in local storage
                        FileManager.SaveStringInFile(assetFileData, fileLocalJsonData);
                    }
                    else
                    {
                        Log.d("########", "doInBackground() - Could not parse data file");
                        dataFileParsed = null;
                    }
                }
            }
            else if (AsyncAction.CHECK_NEW_DATA == mAsyncActionToPerform)
            {
                Log.d("########", "doInBackground() - AsyncAction.CHECK_NEW_DATA");

                // -1 marks "unknown". The existing data version stays -1 when there is no cached
                // file or it fails to parse, and the available versions stay -1 when the info file
                // does not parse.
                int iDataVersionExisting  = -1;
                int iAppVersionExisting   = -1;
                int iDataVersionAvailable = -1;
                int iAppVersionAvailable  = -1;

                if (fileLocalJsonData.exists())
                {
                    Log.d("########", "doInBackground() - Data file exists");
                    // Parse it
                    DataFileParser tmpParser = new DataFileParser();
                    // A separate parser is used here, because this branch only needs the cached
                    // version number, not its data.
                    if (true == tmpParser.parseFile(fileLocalJsonData))
                    {
                        iDataVersionExisting = tmpParser.getDataVersion();
                        Log.d("########", "doInBackground() - Parsed data file version: " + String.valueOf(tmpParser.getDataVersion()));
                        Log.d("########", "doInBackground() - Current Data version: " + Integer.toString(iDataVersionExisting) + " App version: " + Integer.toString(iAppVersionExisting));
                    }
                    else
                    {
                        Log.d("########", "doInBackground() - Could not parse data file");
                    }
                }

                // Download the latest data info file from Internet for checking further
                Log.d("########", "doInBackground() - Downloading data info file from Internet");
                // The small info file is fetched first; the full data file is downloaded only if
                // this comparison calls for it.
                String downloadedFileData = FileManager.GetStringFromUrl(Constant.fileJsonDataInfoUrl());
                DataInfoFileParser tmpParser = new DataInfoFileParser();

                Log.d("########", "doInBackground() - Downloading data info file content: " + downloadedFileData);

                if (true == tmpParser.parseJsonString(downloadedFileData))
                {
                    iDataVersionAvailable = tmpParser.getDataVersion();
                    iAppVersionAvailable = tmpParser.getAppVersion();
                    // Written on the worker thread and read in onPostExecute; AsyncTask runs
                    // onPostExecute after doInBackground returns, so the value is set before the
                    // update check reads it.
                    mAvailableAppVersion = iAppVersionAvailable;
                    Log.d("########", "doInBackground() - Available Data version: " + Integer.toString(iDataVersionAvailable) + " App version: " + Integer.toString(iAppVersionAvailable));
                }
                else
                {
                    Log.d("########", "doInBackground() - Could not parse data info file");
                }

                Log.d("########", "doInBackground() - iDataVersionExisting: " + String.valueOf(iDataVersionExisting) + ", iDataVersionAvailable: " + String.valueOf(iDataVersionAvailable));

                // The download is skipped only when the cached version is known and not older. For
                // example, existing 5 and available 5 skips; 5 and 6 downloads; -1 (no usable
                // cache) downloads whatever the info says; 5 and -1 (info failed) skips.
                if ((-1 != iDataVersionExisting) && (iDataVersionExisting >= iDataVersionAvailable))
                {
                    Log.d("########", "doInBackground() - No updated data found for download");
                }
                else
                {
                    Log.d("########", "doInBackground() - Newer data available - Downloading latest data file");

                    // Download the latest data file from Internet
                    downloadedFileData = FileManager.GetStringFromUrl(Constant.fileJsonDataUrl());

                    // The downloaded string overwrites the cache only after it parses, so a failed
                    // download leaves the previous cached data for the next LOAD_INITIAL_DATA.
                    dataFileParsed = new DataFileParser();
                    if (true == dataFileParsed.parseJsonString(downloadedFileData))
                    {
                        // Save the data file to Internal storage
                        Log.d("########", "doInBackground() - Saving downloaded data file (version: " + String.valueOf(dataFileParsed.getDataVersion()) + ")");
                        FileManager.SaveStringInFile(downloadedFileData, fileLocalJsonData);
                    }
                    else
                    {
                        Log.d("########", "doInBackground() - Could not parse downloaded data file");
                        dataFileParsed = null;
                    }
                }
            }
            else if (AsyncAction.DELETE_FILE == mAsyncActionToPerform)
            {
                // The bare file name given to the two-argument constructor is passed on as is.
                boolean bDeleted = FileManager.DeleteFile(mAsyncActionToPerformOnFile);
                if (true == bDeleted)
                {
                    // Initialize dataFileParsed to any non-null value to indicate success for deletion operation
                    dataFileParsed = new DataFileParser();
                }
                else
                {
                    dataFileParsed = null;
                }
            }

            // For CHECK_NEW_DATA a non-null result means fresh data was downloaded and saved; it
            // is null when nothing newer was found.
            return(dataFileParsed);
        } // doInBackground()
    } // AsyncTaskExecutor

    /**
     * Wraps the single MediaPlayer and the player bar views. InitializeMediaPlayer must be called
     * once before PlayStory, pause, resume or release, because all of them dereference the fields
     * it sets. Playback starts asynchronously: PlayStory prepares the source, and onPrepared
     * starts it.
     */
    private class MediaPlayerController
    {
        private SeekBar                   mPlayerSeekBar            = null;
        private ImageButton               mPlayerPlayPauseBtn       = null;
        private TextView                  mPlayerStoryProgressTime  = null;
        private TextView                  mPlayerCurrentStatus      = null;
        private ImageView                 mPlayingFromIcon          = null;
        private TextView                  mPlayerCurrentStoryName   = null;
        private TextView                  mPlayerStoryRemainingTime = null;
        private CustomVisualizerView      mVisualizerView           = null;
        private MediaPlayer               mMediaPlayer              = null;
        private Handler                   mPlayerHandler            = null;
        /**
         * Flipped on every 500 ms tick; the true phase shows the source icon and the false phase
         * shows the status text and updates the progress.
         */
        private boolean                   mTimeTickHalfSecond       = true;

        /**
         * Looks up the player views, creates the player and handler, and registers every listener.
         * It also starts the repeating tick, so calling it twice would run two ticks on the same
         * views.
         */
        public void InitializeMediaPlayer()
        {
            Log.d("########", "InitializeMediaPlayer() - called");

            mPlayerSeekBar            = (SeekBar) findViewById(R.id.seekPlayerStoryProgress);
            mPlayerPlayPauseBtn       = (ImageButton) findViewById(R.id.btnPlayerPlayPause);
            mPlayerStoryProgressTime  = (TextView) findViewById(R.id.txtPlayerStoryProgressTime);
            mPlayerCurrentStatus      = (TextView) findViewById(R.id.txtPlayerStatus);
            mPlayingFromIcon          = (ImageView) findViewById(R.id.imgStatusPlayingFrom);
            mPlayerCurrentStoryName   = (TextView) findViewById(R.id.txtPlayerCurrentStoryName);
            mPlayerStoryRemainingTime = (TextView) findViewById(R.id.txtPlayerStoryRemainingTime);
            mVisualizerView           = (CustomVisualizerView) findViewById(R.id.myvisualizerview);

            mMediaPlayer = new MediaPlayer();
            mPlayerHandler = new Handler();

            // Leaves the bar in its "nothing loaded" state: seek max 0, play/pause disabled and
            // both time labels set to undefined.
            ResetMediaPlayerCurrentStoryInformation();
            mPlayerCurrentStatus.setText(getResources().getString(R.string.caption_mp_status_no_story_selected));

            // Setup event handlers
            mPlayerPlayPauseBtn.setEnabled(false);
            // The button stays disabled until onPrepared enables it, so it cannot call start() on
            // a player that has no prepared source.
            mPlayerPlayPauseBtn.setBackgroundResource(R.drawable.ic_action_play_red_36px);
            mPlayerPlayPauseBtn.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // The button toggles on isPlaying. After a story completes, the player is not
                    // playing, so a tap starts it again from the beginning, as MediaPlayer does
                    // from the completed state.
                    if (mMediaPlayer.isPlaying())
                    {
                        Log.d("########", "onClick(): PAUSE - called");
                        mMediaPlayer.pause();
                        mVisualizerView.unlink();
                        mPlayerPlayPauseBtn.setBackgroundResource(R.drawable.ic_action_play_red_36px);
                        mPlayerCurrentStatus.setText(getResources().getString(R.string.caption_mp_status_paused));

                        // Notify user
                        Snackbar.make(mCoordinatorLayout, getResources().getString(R.string.caption_mp_paused), Snackbar.LENGTH_SHORT).show();
                    }
                    else
                    {
                        Log.d("########", "onClick(): PLAY - called");
                        mMediaPlayer.start();
                        mVisualizerView.link(mMediaPlayer.getAudioSessionId());
                        mPlayerPlayPauseBtn.setBackgroundResource(R.drawable.ic_action_pause_red_36px);
                        mPlayerCurrentStatus.setText(getResources().getString(R.string.caption_mp_status_playing));

                        // Notify user
                        Snackbar.make(mCoordinatorLayout, getResources().getString(R.string.caption_mp_resumed), Snackbar.LENGTH_SHORT).show();
                    }
                }
            });

            // The seek bar's max is set to the duration in onPrepared, so progress values are
            // milliseconds and can be passed to seekTo directly.
            mPlayerSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
            {
                @Override
                public void onStopTrackingTouch(SeekBar seekBar)
                {
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar)
                {
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
                {
                    Log.d("########", "onProgressChanged() - called");

                    // Only user drags seek the player; the tick's own setProgress calls arrive
                    // with fromUser false and are ignored here.
                    if((mMediaPlayer != null) && (fromUser))
                    {
                        mMediaPlayer.seekTo(progress);
                        // The time labels are refreshed right away rather than waiting up to a
                        // second for the next progress tick.
                        RefreshPlaybackTimes(mMediaPlayer.getCurrentPosition(), mMediaPlayer.getDuration() - mMediaPlayer.getCurrentPosition());
                    }
                }
            });

            // Periodic half-second tick: alternates status text/icon and refreshes playback progress
            MainActivity.this.runOnUiThread(new Runnable()
            {
                // runOnUiThread is called from onCreate, which is already on the UI thread, so
                // this body runs at once; each run then re-posts itself through mPlayerHandler,
                // which release() clears.
                @Override
                public void run()
                {
                    // Toggle time tick
                    mTimeTickHalfSecond = !mTimeTickHalfSecond;

                    // The two labels share a slot: the true phase shows only the source icon, and
                    // the false phase shows only the status text.
                    if (true == mTimeTickHalfSecond)
                    {
                        mPlayerCurrentStatus.setVisibility(View.GONE);
                        mPlayingFromIcon.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        mPlayerCurrentStatus.setVisibility(View.VISIBLE);
                        mPlayingFromIcon.setVisibility(View.GONE);

                        // Seek bar
                        if ((mMediaPlayer != null) && (mMediaPlayer.isPlaying()))
                        {
                            // The position is read once, so the elapsed and remaining labels
                            // agree. For example, 75000 of 200000 ms shows "1:15" and "-2:05".
                            int currentPosition = mMediaPlayer.getCurrentPosition();

                            RefreshPlaybackTimes(currentPosition, mMediaPlayer.getDuration() - currentPosition);
                            mPlayerSeekBar.setProgress(currentPosition);
                        }
                    }

                    // Re-posts itself every 500 ms until the activity is destroyed, so each
                    // visible state lasts half a second and progress is refreshed once a second,
                    // only on the ticks that show the status text.
                    mPlayerHandler.postDelayed(this, 500);
                }
            });

            // Callbacks on media player state
            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
            {
                @Override
                public void onPrepared(MediaPlayer mp)
                {
                    Log.d("########", "onPrepared() - called");
                    // prepareAsync from PlayStory completes here. Playback starts automatically,
                    // the visualizer is tied to this player's audio session, and the seek bar's
                    // range becomes the duration in milliseconds.
                    mMediaPlayer.start();
                    mVisualizerView.link(mMediaPlayer.getAudioSessionId());
                    mPlayerSeekBar.setMax(mMediaPlayer.getDuration());
                    mPlayerPlayPauseBtn.setBackgroundResource(R.drawable.ic_action_pause_red_36px);
                    // This is the only place the play/pause button is enabled;
                    // ResetMediaPlayerCurrentStoryInformation disables it for every new story.
                    mPlayerPlayPauseBtn.setEnabled(true);

                    // Notify user
                    Snackbar.make(mCoordinatorLayout, getResources().getString(R.string.caption_mp_started), Snackbar.LENGTH_SHORT).show();
                }
            });

            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
            {
                @Override
                public void onCompletion(MediaPlayer mp)
                {
                    Log.d("########", "onCompletion() - called");
                    // The player stops at the end, so the button returns to its play icon; a later
                    // tap restarts the story through the play/pause listener.
                    mPlayerPlayPauseBtn.setBackgroundResource(R.drawable.ic_action_play_red_36px);
                    mPlayerCurrentStatus.setText(getResources().getString(R.string.caption_mp_status_finished));
                    // Pins the bar to the end, since the tick stops updating progress once
                    // isPlaying turns false.
                    mPlayerSeekBar.setProgress(mPlayerSeekBar.getMax());
                    mVisualizerView.unlink();
                }
            });

            mMediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener()
            {
                @Override
                public void onBufferingUpdate(MediaPlayer mp, int percent)
                {
                    Log.d("########", "onBufferingUpdate() - called");
                    // The buffered share is scaled to milliseconds. For example, max 200000 and
                    // 40% give 80000. The product is computed in int before dividing, which stays
                    // in range for durations up to about 21.4 million ms.
                    mPlayerSeekBar.setSecondaryProgress(mPlayerSeekBar.getMax() * percent / 100);
                    // Shows "streaming N%" in the status slot; the tick keeps toggling that slot's
                    // visibility as usual.
                    mPlayerCurrentStatus.setText(getResources().getString(R.string.caption_mp_status_streaming) + " " + String.valueOf(percent) + "%");
                }
            });

            mMediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener()
            {
                @Override
                public boolean onInfo(MediaPlayer mp, int what, int extra)
                {
                    // The listener only logs, and returns false in every case, so the player
                    // handles all info events with its default behaviour.
                    boolean bHandled = false;
                    Log.d("########", "onInfo() - called");

                    switch(what)
                    {
                        case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                            Log.d("########", "onInfo() - Buffering Start");
                            break;

                        case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                            Log.d("########", "onInfo() - Buffering End");
                            break;

                        default:
                            Log.d("########", "onInfo() - Case: " + String.valueOf(what));
                            break;
                    }
                    return(bHandled);
                }
            });

            mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener()
            {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra)
                {
                    // Returning true for the two recognised errors means MediaPlayer does not call
                    // the completion listener. Other codes return false, so the completion
                    // listener runs and resets the button and bar.
                    boolean bHandled = true;
                    Log.d("########", "onError() - called");

                    switch(what)
                    {
                        case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                            Log.d("########", "onError() - MEDIA_ERROR_UNKNOWN");
                            mPlayerCurrentStatus.setText(getResources().getString(R.string.caption_mp_status_error_media_unknown));
                            break;

                        case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                            Log.d("########", "onError() - MEDIA_ERROR_SERVER_DIED");
                            mPlayerCurrentStatus.setText(getResources().getString(R.string.caption_mp_status_error_server_died));
                            break;

                        default:
                            Log.d("########", "onError() - Case: " + String.valueOf(what));
                            bHandled = false;
                            break;
                    }

                    return(bHandled);
                }
            });
        } // InitializeMediaPlayer()

        public void PlayStory()
        {
            Log.d("########", "PlayStory() - called");

            // Reads the row stored by the last list click, so the row played is the one whose
            // dialog button was tapped.
            ListItem listItem = mListViewAdapter.getItem(mCurrentItemClickPosition);
            String url;
            String playStatus;

            // A downloaded row plays the local file, for example mAudioFile "s12" gives "<public
            // Downloads dir>/s12.mp3"; any other row streams from the adapter's URL and first
            // shows the "connecting" status.
            if (true == listItem.mDownloaded)
            {
                // If file is downloaded offline, which can be played offline also
                url = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + listItem.mAudioFile + ".mp3";
                playStatus = getResources().getString(R.string.caption_mp_status_playing);
            }
            else
            {
                // If the file is not downloaded offline - for streaming online
                url = mListViewAdapter.getStoryUrl(mCurrentItemClickPosition);
                playStatus = getResources().getString(R.string.caption_mp_status_connecting_server);
            }

            // Unlinked before the source changes; onPrepared links it again to the same player's
            // session once the new story starts.
            mVisualizerView.unlink();

            // Set the story information
            ResetMediaPlayerCurrentStoryInformation();
            // The bar is reset first, so the old duration and times cannot linger while the new
            // source prepares.
            mPlayerCurrentStoryName.setText(listItem.mStoryName + " by " + listItem.mAuthor);

            try
            {
                // The player is stopped if playing, then reset() returns it to the idle state,
                // which setDataSource requires; this lets one MediaPlayer instance play story
                // after story.
                if (mMediaPlayer.isPlaying())
                {
                    mMediaPlayer.stop();
                }

                mMediaPlayer.reset();
                mMediaPlayer.setDataSource(url);
                // Returns without waiting. The actual start happens in onPrepared, and prepare
                // failures reach onError rather than this catch.
                mMediaPlayer.prepareAsync();

                mPlayerCurrentStatus.setText(playStatus);
                if (true == listItem.mDownloaded)
                {
                    mPlayingFromIcon.setImageResource(R.drawable.ic_status_play_from_file_red_24px);
                }
                else
                {
                    mPlayingFromIcon.setImageResource(R.drawable.ic_status_play_from_cloud_red_24px);
                }
            }
            catch (Exception e)
            {
                // Exceptions from stop, reset or setDataSource, such as an unreadable path, end up
                // here; the status shows the unknown-media error and the button stays disabled.
                Log.e("########", "ERROR: playStory() -> mMediaPlayer.prepare() failed!!!");
                mPlayerCurrentStatus.setText(getResources().getString(R.string.caption_mp_status_error_media_unknown));
            }
        } // PlayStory()

        private void pause()
        {
            // Only the visualizer is detached; the MediaPlayer is left untouched, so audio
            // continues while the activity is paused.
            mVisualizerView.unlink();
        }

        private void resume()
        {
            if (mMediaPlayer.isPlaying())
            {
                // Relinks only if audio is still playing, matching the unlink in pause().
                mVisualizerView.link(mMediaPlayer.getAudioSessionId());
            }
        }

        /**
         * Stops the half-second tick and frees the player; the visualizer was unlinked on pause.
         */
        private void release()
        {
            // Passing null removes every pending callback, including the tick, so nothing touches
            // the player after release().
            mPlayerHandler.removeCallbacksAndMessages(null);
            mMediaPlayer.release();
        }

        /**
         * Called at startup and at the start of each PlayStory to clear the previous story's
         * progress, buffering and time labels.
         */
        private void ResetMediaPlayerCurrentStoryInformation()
        {
            Log.d("########", "ResetMediaPlayerCurrentStoryInformation() - called");

            // Set the SeekBar values
            mPlayerSeekBar.setMax(0);
            // The secondary (buffered) progress is cleared too, so the new story's buffering
            // starts from zero.
            mPlayerSeekBar.setSecondaryProgress(0);
            mPlayerPlayPauseBtn.setEnabled(false);

            mPlayerStoryProgressTime.setText(getResources().getString(R.string.label_play_time_undefined));
            mPlayerStoryRemainingTime.setText(getResources().getString(R.string.label_play_time_undefined));
        } // ResetMediaPlayerCurrentStoryInformation()

        /**
         * Formats elapsed and remaining milliseconds into labels. Seconds are always two digits,
         * minutes are padded only when an hour part is shown, and the remaining time gets a "-"
         * prefix. For example, 3725000 ms gives 3725 s, ss 5, mm 62, hh 1, then mm 2, shown as
         * "1:02:05".
         */
        private void RefreshPlaybackTimes(int argCurrentProgressMs, int argRemainingDurationMs)
        {
            Integer totSec = argCurrentProgressMs / 1000;
            Integer ss     = totSec % 60;
            Integer mm     = totSec / 60;
            Integer hh     = mm / 60;
            mm    %= 60;

            // Without hours the minutes are unpadded, so 75 s shows "1:15"; with hours they are
            // padded, so 3725 s shows "1:02:05".
            String currentProgress = (hh > 0 ? String.format("%d:", hh) : "") +
                                     (hh > 0 ? String.format("%02d:", mm) : String.format("%d:", mm)) +
                                     String.format("%02d", ss);
            mPlayerStoryProgressTime.setText(currentProgress);

            totSec = argRemainingDurationMs / 1000;
            ss     = totSec % 60;
            mm     = totSec / 60;
            hh     = mm / 60;
            mm    %= 60;

            // The same arithmetic runs on the remaining time, so 125000 ms shows "-2:05".
            currentProgress = "-" + (hh > 0 ? String.format("%d:", hh) : "") +
                              (hh > 0 ? String.format("%02d:", mm) : String.format("%d:", mm)) +
                              String.format("%02d", ss);
            mPlayerStoryRemainingTime.setText(currentProgress);
        } // RefreshPlaybackTimes()
    } // MediaPlayerController class

    /**
     * Selects the branch taken in each of AsyncTaskExecutor's onPreExecute, doInBackground and
     * onPostExecute; all three must handle the same set of values.
     */
    private enum AsyncAction
    {
        LOAD_INITIAL_DATA,
        CHECK_NEW_DATA,
        DELETE_FILE
    }
}
