package pg.app.commonlib;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;

/**
 * @description Various utility functions commonly used by applications
 *
 */
public class CommonActionManager {
    /**
     * Only the drawer's id is kept, so back is handled on the drawer of the activity passed in and
     * no activity is held here.
     */
    private static int mDrawerLayoutResourceId = View.NO_ID;
    /**
     * The adapter is built with the activity that shows the exit dialog and is reused while later
     * dialogs come from that same activity.
     */
    private static DialogAppExitGridViewAdapter mExitDialogGridViewAdapter = null;

    /**
     * To handle download complete/status and notification handling
     * @param argActivity
     * @param argDownloadNotifyClickHandler
     * @param argDownloadFinishHandler
     */
    public static void InitDownloadNotifyHandling(final Activity argActivity, BroadcastReceiver argDownloadNotifyClickHandler,
                                                  BroadcastReceiver argDownloadFinishHandler) {
        //Setup broadcast receiver for download status and download notify click
        IntentFilter dlNotifyClickFilter = new IntentFilter(DownloadManager.ACTION_NOTIFICATION_CLICKED);
        IntentFilter dlCompleteFilter =  new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);

        BroadcastReceiver dlNotifyClickReceiver = argDownloadNotifyClickHandler;
        BroadcastReceiver dlFinishReceiver = argDownloadFinishHandler;

        //Default download click handler, so just launch 'downloads activity' when user clicks on notification
        if(dlNotifyClickReceiver == null) {
            // FLAG_ACTIVITY_NEW_TASK is set because the start can come from a receiver callback
            // rather than a normal activity flow.
            dlNotifyClickReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    Log.d("########", "CommonActionManager.InitDownloadNotifyHandling().BroadcastReceiver(): - ACTION_NOTIFICATION_CLICKED");

                    try {
                        Intent newIntent = new Intent();
                        newIntent.setAction(DownloadManager.ACTION_VIEW_DOWNLOADS);
                        newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        argActivity.startActivity(newIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
        }

        if(dlFinishReceiver == null) {
            dlFinishReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    Log.d("########", "CommonActionManager.InitDownloadNotifyHandling().BroadcastReceiver(): - ACTION_DOWNLOAD_COMPLETE");
                }
            };
        }

        // Both receivers are registered on the activity and nothing here unregisters them, so
        // calling this again registers them once more.
        argActivity.registerReceiver(dlNotifyClickReceiver, dlNotifyClickFilter);
        argActivity.registerReceiver(dlFinishReceiver, dlCompleteFilter);
    }

    /**
     * To download file using Download Manager
     * @param argActivity
     * @param argUrlToDownload
     * @param argSavedFileName
     * @param argDescription
     * @return ID of the downloaded file assigned by 'Download Manager' if download successfully started
     *         -1 if download could not be started
     */
    public static long StartDownload(Activity argActivity, String argUrlToDownload, String argSavedFileName, String argDescription) {
        // Stays -1 when the request cannot be built or enqueued, including when the url or file
        // name is null.
        long iDownloadId = -1;

        try {
            DownloadManager mDownloadManager = (DownloadManager) argActivity.getSystemService(Context.DOWNLOAD_SERVICE);

            // Only spaces are escaped; other characters reach Uri.parse unchanged.
            DownloadManager.Request mRqRequest = new DownloadManager.Request(Uri.parse(argUrlToDownload.replace(" ", "%20")));
            mRqRequest.setTitle(argSavedFileName);
            mRqRequest.setDescription(argDescription);
            // Spaces in the saved file name also become %20, so the file on disk is named
            // differently from the title set above.
            mRqRequest.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, argSavedFileName.replace(" ", "%20"));
            mRqRequest.allowScanningByMediaScanner();
            mRqRequest.setVisibleInDownloadsUi(true);

            mRqRequest.setVisibleInDownloadsUi(true);
            mRqRequest.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

            Log.d("########", "CommonActionManager.StartDownload() - Downloading: " + argUrlToDownload.replace(" ", "%20")  + ", to File: " +  argSavedFileName.replace(" ", "%20"));

            iDownloadId = mDownloadManager.enqueue(mRqRequest);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return iDownloadId;
    }

    /**
     * To check and notify about app update.
     * @param argParent
     * @param argAppName
     * @param argUpdateFileUrl             Local or URL File containing latest app version number as plain text.
     * @param argAppStoreUrl               URL of application to open play store
     *
     */
    public static void CheckAndNotifyAppUpdate(final Activity argParent, final String argAppName,
                                                         final String argUpdateFileUrl, final String argAppStoreUrl){

        //To download data from another thread, since network access on ui thread causes an exception
        //UI updation is done back on the ui thread in onPostExecute()
        class AsyncVersionChecker extends AsyncTask<Void, Void, Integer> {
            @Override
            protected Integer doInBackground(Void... param) {
                //To download data from given url
                String downloadedFileData = FileManager.GetStringFromUrl(argUpdateFileUrl);
                // Zero is returned when the downloaded text is not a plain integer, and zero is
                // never greater than an installed version code, so no dialog appears in that case.
                Integer iRetValue = 0;

                Log.d("########", "CheckAndNotifyAppUpdate() - Downloaded data: " + downloadedFileData);

                try {
                    iRetValue = Integer.parseInt(downloadedFileData);
                } catch(Exception e) {
                    e.printStackTrace();
                }
                return iRetValue;
            }

            @Override
            protected void onPostExecute(Integer argAvailableAppVersion) {
                super.onPostExecute(argAvailableAppVersion);

                //Now do the UI related actions using parameters
                int iCurrentAppVersion = CommonActionManager.GetAppVersionNumber(argParent);
                // Unboxing is safe because doInBackground always returns a non-null Integer.
                int iAvailableAppVersion = argAvailableAppVersion;

                Log.d("########","CheckAndNotifyAppUpdate() - iCurrentAppVersion: " + String.valueOf(iCurrentAppVersion)
                        + ", iAvailableAppVersion: " + String.valueOf(iAvailableAppVersion));

                // Only a strictly greater version shows the dialog; an equal or lower one does
                // nothing.
                if (iAvailableAppVersion > iCurrentAppVersion) {
                    ShowAppUpdateDialog(argParent, argAppName, argAppStoreUrl);
                }
            }
        }
        new AsyncVersionChecker().execute();
    }

    /**
     * To show WebView dialog, and load URL into it.
     *
     * @param argParent
     * @param argTitle
     * @param argUrl
     */
    public static void ShowWebViewDialog(Activity argParent, String argTitle, String argUrl) {
        final Dialog dialog = new Dialog(argParent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // This dialog can be closed with back, unlike the update dialog.
        dialog.setCancelable(true); //On back button press dialog can be closed
        dialog.setContentView(R.layout.dialog_web_view);

        TextView tvTitle = (TextView)dialog.findViewById(R.id.txtDialogTitle);
        WebView wvWebView = (WebView)dialog.findViewById(R.id.viewWebPage);
        Button btnDismiss = (Button) dialog.findViewById(R.id.btnDismissDialog);
        final ProgressBar progress = (ProgressBar) dialog.findViewById(R.id.progressBar);

        tvTitle.setText(argTitle);

        //Setup WebView
        WebSettings webSettings = wvWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);  //If this is not enabled, then web page cannot be displayed properly
        //To provide progress bar while loading page
        wvWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                progress.setVisibility(View.GONE); //Once progress of page loading is finished, remove progress bar
            }
        });
        wvWebView.loadUrl(argUrl);

        btnDismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();

    }


    /**
     * To show splash screen with App Name, logo, version and developer name.
     * @param argParent
     * @param argAppName
     * @param argAppLogoImgResourceId
     * @param argAppVersion
     * @param argDeveloperName
     */
    public static void ShowActivitySplashScreen(Activity argParent, String argAppName, int argAppLogoImgResourceId,
                                                String argAppVersion, String argDeveloperName) {
        // This replaces the whole content view of the activity, so any layout set earlier is
        // discarded.
        argParent.setContentView(R.layout.splash_screen);

        TextView tvAppName = (TextView) argParent.findViewById(R.id.txtAppName);
        ImageView ivAppLogo = (ImageView) argParent.findViewById(R.id.imgAppLogo);
        TextView tvAppVersion = (TextView) argParent.findViewById(R.id.txtAppVersion);
        TextView tvDeveloper = (TextView) argParent.findViewById(R.id.txtDeveloperName);

        tvAppName.setText(argAppName);
        ivAppLogo.setImageResource(argAppLogoImgResourceId);
        tvAppVersion.setText(argAppVersion);
        tvDeveloper.setText(argDeveloperName);
    }

    /**
     * To show app update dialog
     *
     * @param argParent
     * @param argAppName
     */
    public static void ShowAppUpdateDialog(final Activity argParent, String argAppName, final String argAppStoreUrl) {
        // An update check can end after its activity is gone, and a dialog can't show there
        if (argParent.isFinishing() || argParent.isDestroyed()) return;
        final Dialog dialog = new Dialog(argParent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The update dialog can only be left through its two buttons.
        dialog.setCancelable(false); //On back button press dialog cannot be closed
        dialog.setContentView(R.layout.dialog_app_updatet);

        TextView tvAppName = (TextView) dialog.findViewById(R.id.txtAppName);
        Button btnDismiss = (Button) dialog.findViewById(R.id.dialogButtonDismiss);;
        Button btnUpdate = (Button) dialog.findViewById(R.id.dialogButtonUpdate);;

        tvAppName.setText(argAppName);

        btnDismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonActionManager.LaunchOpenPlayStoreEntryApp(argParent, "Complete Action Using", argAppStoreUrl);
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * To show about dialog containing application name, version, developer name etc...
     * @param argParent
     * @param argAppName
     * @param argImageResourceId
     * @param argAppVersion
     * @param argDeveloper
     */
    public static void ShowAboutDialog(Activity argParent, String argAppName, int argImageResourceId,
                                       String argAppVersion, String argDeveloper)
    {
        final Dialog dialog = new Dialog(argParent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_about);

        TextView tvAppName = (TextView) dialog.findViewById(R.id.txtAppName);
        ImageView ivAppLogo = (ImageView) dialog.findViewById(R.id.imgAppLogo);
        TextView tvAppVersion = (TextView) dialog.findViewById(R.id.txtAppVersion);
        TextView tvDeveloper = (TextView) dialog.findViewById(R.id.txtDevelopedBy);
        Button dialogButton = (Button) dialog.findViewById(R.id.dialogButtonDismiss);

        tvAppName.setText(argAppName);
        ivAppLogo.setImageResource(argImageResourceId);
        tvAppVersion.setText(argAppVersion);
        tvDeveloper.setText(argDeveloper);

        // if button is clicked, close the custom dialog
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * To show application exit dialog
     * @param argParent
     * @param argPlayStoreUrl
     */
    public static void ShowAppExitDialog(final Activity argParent, final String argPlayStoreUrl)
    {
        final Dialog dialog = new Dialog(argParent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_app_exit);

        GridView gridView = (GridView) dialog.findViewById(R.id.gridView);
        Button dialogNoButton = (Button) dialog.findViewById(R.id.dialogButtonNo);
        Button dialogRateAppButton = (Button) dialog.findViewById(R.id.dialogButtonRateApp);
        Button dialogExitButton = (Button) dialog.findViewById(R.id.dialogButtonExit);

        //To create adapter once for each activity
        if (mExitDialogGridViewAdapter == null || mExitDialogGridViewAdapter.getContext() != argParent) {
            mExitDialogGridViewAdapter = new DialogAppExitGridViewAdapter(argParent,
                    R.layout.dialog_app_exit_grid_item, DialogAppExitGridViewAdapter.getData(argParent));
        }
        gridView.setAdapter(mExitDialogGridViewAdapter);

        //To handle click of image becomes clickable
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                DialogAppExitGridViewAdapter.ImageItem item = (DialogAppExitGridViewAdapter.ImageItem) parent.getItemAtPosition(position);
                // An empty caption gives the chooser no title.
                CommonActionManager.LaunchOpenPlayStoreEntryApp(argParent, "", item.getUrl());
            }
        });

        dialogNoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialogRateAppButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonActionManager.LaunchOpenPlayStoreEntryApp(argParent, "", argPlayStoreUrl);
            }
        });

        dialogExitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This ends the whole process at once, so no further lifecycle callbacks run.
                System.exit(0); //If this is not called then only exit dialog will be displayed, hence app also continue running in background !!!
            }
        });

        dialog.show();
    }

    /**
     * To handle Android Back button press event
     * @param argParent
     * @param argPlayStoreUrl
     */
    public static void HandleBackButtonPress(Activity argParent, String argPlayStoreUrl) {
        //Based on Navigation Drawer state, handle exit if required to close drawer
        DrawerLayout drawerLayout = (DrawerLayout) argParent.findViewById(mDrawerLayoutResourceId);
        if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            CommonActionManager.ShowAppExitDialog(argParent, argPlayStoreUrl );
        }
    }

    /**
     * To launch app installed on device which helps in sharing text message
     *
     * @param parent
     * @param argShareMessageCaption
     * @param argShareMessage
     * @return true on success, false on fail (error will be logged to logcat in case of failure)
     */
    public static boolean LaunchTextMessageShareApp(Activity parent, String argShareMessageCaption, String argShareMessage) {
        boolean bStatus = false;

        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, argShareMessage);
            intent.setType("text/plain");
            parent.startActivity(Intent.createChooser(intent, argShareMessageCaption));

            bStatus = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bStatus;
    }

    /**
     * To launch google play store entry of app to provide feedback, rating etc...
     *
     * @param parent
     * @param argCaption
     * @param argPlayStoreUrl Normally contain market URL like following:
     *                   "https://play.google.com/store/apps/details?id=" + <Your App Package Name>
     *                   or "market://details?id=" + <Your App Package Name>
     * @return true on success, false on fail (error will be logged to logcat in case of failure)
     */
    public static boolean LaunchOpenPlayStoreEntryApp(Activity parent, String argCaption, String argPlayStoreUrl) {
        boolean bStatus = false;

        try {
            Uri uri = Uri.parse(argPlayStoreUrl);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // Without a matching app to handle the URI, startActivity throws and false is
            // returned.
            parent.startActivity(Intent.createChooser(intent, argCaption));

            bStatus = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bStatus;
    }

    /**
     * To launch web browser app to open provided URL for user
     *
     * @param parent
     * @param argCaption
     * @param argUrl Example: https://play.google.com/store/apps/details?id=com.whatsapp&hl=en
     * @return true on success, false on fail (error will be logged to logcat in case of failure)
     */
    public static boolean LaunchWebBrowserApp(Activity parent, String argCaption, String argUrl) {
        boolean bStatus = false;

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(argUrl));
            parent.startActivity(Intent.createChooser(intent, argCaption));

            bStatus = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bStatus;
    }

    /**
     * To launch app installed on device which helps in sending email
     *
     * @param parent
     * @param argCaption
     * @param argTo
     * @param argSubject
     * @param argBody
     * @return true on success, false on fail (error will be logged to logcat in case of failure)
     */
    public static boolean LaunchSendEmailApp(Activity parent, String argCaption, String argTo, String argSubject, String argBody) {

        boolean bStatus = false;

        try {
            // The address becomes the mailto part, so only apps that handle mailto are offered.
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", argTo, null));
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, argSubject);
            emailIntent.putExtra(Intent.EXTRA_TEXT, argBody);
            parent.startActivity(Intent.createChooser(emailIntent, argCaption));

            bStatus = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bStatus;
    }

    /**
     * To launch any application on android device which can download file specified by URL/URI
     *
     * @param parent
     * @param url
     * @return true on success, false on fail (error will be logged to logcat in case of failure)
     */
    public static boolean LaunchDownloadFileApp(Activity parent, String url) {
        boolean bStatus = false;

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);

            // Here there is no chooser, so the default handler for the URI opens directly.
            intent.setData(Uri.parse(url));
            parent.startActivity(intent);

            bStatus = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bStatus;
    }

    /**
     * To launch any application to play given audio file
     *
     * @param parent
     * @param argUrl
     * @return true on success, false on fail (error will be logged to logcat in case of failure)
     */
    public static boolean LaunchOnlineAudioFilePlayApp(Activity parent, String argUrl) {
        boolean bStatus = false;
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(argUrl.replace(" ", "%20")));
            // setDataAndType replaces the data set by the line above, so the earlier call has no
            // effect.
            intent.setDataAndType(Uri.parse(argUrl.replace(" ", "%20")), "audio/*");
            parent.startActivity(intent);

            bStatus = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bStatus;
    }


    /**
     * To launch any application to play given Audio file which is stored locally on device.
     *
     * @param parent
     * @param argAudioFile
     * @return true on success, false on fail (error will be logged to logcat in case of failure)
     */
    public static boolean LaunchLocalAudioFilePlayApp(Activity parent, String argAudioFile) {
        boolean bStatus = false;
        try {
            // False is returned, with nothing launched, when the file is not in the public
            // downloads folder.
            if (FileManager.IsFileDownloaded(argAudioFile)) {
                String fileFullPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + argAudioFile;
                Intent intent = new Intent();
                intent.setAction(android.content.Intent.ACTION_VIEW);
                File file = new File(fileFullPath);
                // On newer Android versions a file URI given to another app throws, which ends up
                // as a false result.
                intent.setDataAndType(Uri.fromFile(file), "audio/*");
                parent.startActivity(intent);

                bStatus = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bStatus;
    }

    /**
     * To get application version details
     * @param parent
     * @return Application version else 0 on failure to retrieve version info
     */
    public static int GetAppVersionNumber(Activity parent) {
        // Zero is returned when the version cannot be read, and an update check then treats any
        // positive version as newer.
        int versionCode = 0;

        PackageManager manager = parent.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(parent.getPackageName(), 0);
            versionCode = info.versionCode;
        } catch(Exception e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * To setup side navigation drawer
     *
     * @param argActivity Activity on which this drawer has to be loaded
     * @param argDrawerLayoutResourceId Drawer layout Id
     * @param argToolbar toolbar
     */
    public static void SetupNavigationDrawer(Activity argActivity, int argDrawerLayoutResourceId, int argNavDrawerViewResourceId,
                                             Toolbar argToolbar, final NavDrawerItemClickListener argNavDrawerItemClickListener) {

        final DrawerLayout drawerLayout = (DrawerLayout) argActivity.findViewById(argDrawerLayoutResourceId);
        mDrawerLayoutResourceId = argDrawerLayoutResourceId;
        NavigationView navigationView = (NavigationView)   argActivity.findViewById(argNavDrawerViewResourceId);

        //To setup on item click event for drawer view
        navigationView.setNavigationItemSelectedListener( new NavigationView.OnNavigationItemSelectedListener() {
            @Override   public boolean onNavigationItemSelected(MenuItem menuItem) {
                boolean bDefaultResult = true;

                // Each tap flips the item's checked state.
                if (menuItem.isChecked()) menuItem.setChecked(false);
                else menuItem.setChecked(true);

                drawerLayout.closeDrawers();

                // Without a listener, true is returned so the item still shows as selected.
                return ((argNavDrawerItemClickListener != null) ? (argNavDrawerItemClickListener.OnItemClick(menuItem.getItemId())) : bDefaultResult);
            }
        });

        //To create toggle which opens and closes the drawer and sets up animation/icon for drawer
        ActionBarDrawerToggle actionBarDrawerToggle=new ActionBarDrawerToggle(argActivity, drawerLayout,
                                                argToolbar, R.string.cmn_lib_nav_drawer_open, R.string.cmn_lib_nav_drawer_close) {
            @Override
            public void onDrawerClosed(View drawerView) {
                // Code here will be triggered once the drawer closes as we dont want anything to happen so we leave this blank
                super.onDrawerClosed(drawerView);
            }
            @Override
            public void onDrawerOpened(View drawerView) {
                // Code here will be triggered once the drawer open as we dont want anything to happen so we leave this blank
                super.onDrawerOpened(drawerView);
            }
        };

        //Setting the actionbarToggle to drawer layout
        drawerLayout.setDrawerListener(actionBarDrawerToggle);

        //calling sync state is necessary or else your hamburger icon wont show up
        actionBarDrawerToggle.syncState();
    }


    /**
     * The returned value is given back as the result of onNavigationItemSelected and decides
     * whether the item shows as selected.
     */
    public interface NavDrawerItemClickListener {
        boolean OnItemClick(int ItemId);
    };

}
