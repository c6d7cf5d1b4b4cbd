/*
 * Drives MainActivity through its story list, search, sorting, story dialog, downloads, player bar
 * and visualizer under Robolectric. start() builds and sets up the activity with AsyncTask work
 * run inline and the main looper idled, so each test begins with the five bundled stories listed.
 * A download is simulated by creating the file in the public Downloads folder and sending the
 * completion broadcast. Player and visualizer state is read from private fields by reflection, so
 * renaming those fields breaks these tests. Permissions are granted or denied through the
 * application's shadow before the action that needs them.
 */
package pg.app.sundaysuspensestories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toolbar;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.google.android.gms.ads.AdListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVisualizer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import pg.app.commonlib.AdvertisementManager;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Kept so that tests can move the activity through pause, stop and destroy.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private ListView list;

    @Before
    public void start() {
        // AsyncTask work runs at once on the calling thread; its results arrive on the main looper
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Delivers the start-up results posted to the main looper before the list is read.
        idle();
        list = activity.findViewById(R.id.list);
    }

    /**
     * Runs all tasks now due on the main looper, where AsyncTask results and broadcast receivers
     * are delivered.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View row(int position) {
        // Builds a fresh row from the adapter with no view to reuse, so it reflects the adapter's
        // current filter and sort.
        return list.getAdapter().getView(position, null, list);
    }

    private String rowText(int position, int viewId) {
        return ((TextView) row(position).findViewById(viewId)).getText().toString();
    }

    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) titles.add(rowText(i, R.id.tvStory));
        return titles;
    }

    private Dialog clickStory(int position) {
        // The position also serves as the item id. The story dialog the click opens is then the
        // latest dialog.
        list.performItemClick(row(position), position, position);
        return ShadowDialog.getLatestDialog();
    }

    static File downloaded(String argFile) {
        // The folder the app is expected to download stories into and to look for them in.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), argFile);
    }

    /** A finished download: the file lands in Downloads and the system broadcasts it. */
    private void finishDownload(String argFile) throws Exception {
        downloaded(argFile).getParentFile().mkdirs();
        assertTrue(downloaded(argFile).createNewFile());
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        idle();
    }

    private void grant(String... argPermissions) {
        // Grants through the application's shadow, so the activity's next permission check sees
        // them.
        shadowOf(activity.getApplication()).grantPermissions(argPermissions);
    }

    @Test
    public void startShowsTheBundledStoriesAndSavesThem() {
        assertEquals(5, list.getAdapter().getCount());
        assertEquals("1", rowText(0, R.id.txtStoryId));
        assertEquals("The Silent Lighthouse", rowText(0, R.id.tvStory));
        assertEquals("Mira Dalton", rowText(0, R.id.tvAuthor));
        // Size and duration are formatted per row. Hours appear only once the duration reaches
        // one, as in 1:02:05 against 2:05.
        assertEquals("2.50 MB", rowText(0, R.id.tvFileSize));
        assertEquals("2:05", rowText(0, R.id.tvAudioDuration));
        assertEquals("1:02:05", rowText(1, R.id.tvAudioDuration));
        // Nothing is downloaded yet, so the downloaded mark is hidden but still keeps its space.
        assertEquals(View.INVISIBLE, row(0).findViewById(R.id.ivDownloaded).getVisibility());
        // The data host is down in tests (a loopback port that refuses): no update, no dialog
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(ShadowToast.getLatestToast());
        // The bundled data is saved to the data file next to the cache path at start.
        assertTrue(new File(activity.getCacheDir().toString() + "v3_data.json").exists());
    }

    @Test
    public void storagePermissionIsRequestedThenRecordAudio() {
        // Start-up asks for storage first. Only after that answer, here a denial under request
        // code 1, is RECORD_AUDIO requested.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void searchFiltersByTitleOrAuthorAndMarksTheMatch() {
        SearchView searchView = (SearchView) ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search).getActionView();
        TextView noResult = activity.findViewById(R.id.searchNotFoundMessage);

        // Matching ignores case, so MIRA finds the two stories whose author contains Mira.
        searchView.setQuery("MIRA", false);
        assertEquals(List.of("The Silent Lighthouse", "A Letter Never Sent"), titles());
        Spanned author = (Spanned) ((TextView) row(0).findViewById(R.id.tvAuthor)).getText();
        // The first ForegroundColorSpan on the author marks the matched part in red, over the
        // original-case text.
        ForegroundColorSpan mark = author.getSpans(0, author.length(), ForegroundColorSpan.class)[0];
        assertEquals(Color.RED, mark.getForegroundColor());
        assertEquals("Mira", author.subSequence(author.getSpanStart(mark), author.getSpanEnd(mark)).toString());
        assertEquals(View.GONE, noResult.getVisibility());

        // A query that appears only in a title still filters the list.
        searchView.setQuery("train", false);
        assertEquals(List.of("Midnight Train to Nowhere"), titles());

        searchView.setQuery("zebra", false);
        assertEquals(0, list.getAdapter().getCount());
        // With no match the message shows and quotes the query.
        assertEquals(View.VISIBLE, noResult.getVisibility());
        assertEquals("No results found 'zebra'", noResult.getText().toString());

        // Clearing the query restores all five stories and hides the message.
        searchView.setQuery("", false);
        assertEquals(5, list.getAdapter().getCount());
        assertEquals(View.GONE, noResult.getVisibility());
    }

    @Test
    public void sortMenuItemsOrderByTheirKeyAndFlipOnRepeat() throws Exception {
        // One downloaded story gives the download sort something to order by.
        finishDownload("midnight_train.mp3");

        // Each row holds the menu item, the expected first title after one click, the toast after
        // the first click and the toast after the second.
        Object[][] sorts = {
            {R.id.action_sort_by_download, "Midnight Train to Nowhere", "Sorted by downloaded first", "Sorted by downloaded last"},
            {R.id.action_sort_by_lastly_added, "The Clockmaker's Secret", "Sorted by release, newest first", "Sorted by release, oldest first"},
            {R.id.action_sort_by_story, "A Letter Never Sent", "Sorted by story A-Z", "Sorted by story Z-A"},
            {R.id.action_sort_by_author, "The Clockmaker's Secret", "Sorted by author A-Z", "Sorted by author Z-A"},
            {R.id.action_sort_by_duration, "The Silent Lighthouse", "Sorted by duration, shortest first", "Sorted by duration, longest first"},
            {R.id.action_sort_by_size, "The Silent Lighthouse", "Sorted by size, smallest first", "Sorted by size, largest first"},
        };
        for (Object[] sort : sorts) {
            assertTrue(shadowOf(activity).clickMenuItem((Integer) sort[0]));
            List<String> first = titles();
            assertEquals(sort[1], first.get(0));
            assertEquals(sort[2], ShadowToast.getTextOfLatestToast());

            shadowOf(activity).clickMenuItem((Integer) sort[0]);
            assertEquals(sort[3], ShadowToast.getTextOfLatestToast());
            // The second click must reverse the order. For the download sort the test only checks
            // that the downloaded story moves to the last of five places.
            if (!sort[0].equals(R.id.action_sort_by_download)) {
                List<String> flipped = titles();
                java.util.Collections.reverse(flipped);
                assertEquals(first, flipped);
            } else {
                assertEquals("Midnight Train to Nowhere", titles().get(4));
            }
        }
    }

    private String text(int argViewId) {
        return ((TextView) activity.findViewById(argViewId)).getText().toString();
    }

    private static String text(Dialog argDialog, int argViewId) {
        return ((TextView) argDialog.findViewById(argViewId)).getText().toString();
    }

    private static int visibility(Dialog argDialog, int argViewId) {
        return argDialog.findViewById(argViewId).getVisibility();
    }

    /**
     * Unwraps the intent inside the chooser and checks that it is a SENDTO whose address is the
     * scheme-specific part of its mailto data. It returns that intent's subject.
     */
    private static String subjectOfChooser(Intent argChooser) {
        Intent email = argChooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("developer@example.com", email.getData().getSchemeSpecificPart());
        return email.getStringExtra(Intent.EXTRA_SUBJECT);
    }

    @Test
    public void storyDialogOffersActionsByDownloadStateAndMailsReports() throws Exception {
        // Sets the ad manager's static last-display time to 0 before the report action, which the
        // test expects to show an interstitial.
        ReflectionHelpers.setStaticField(AdvertisementManager.class, "mLastAdDisplayTimestamp", 0L);
        // The listener records that the interstitial closed; the flag is read after the report
        // click.
        boolean[] interstitialShown = {false};
        ((AdvertisementManager) ReflectionHelpers.getField(activity, "mAdManager")).AddInterstitialAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                interstitialShown[0] = true;
            }
        });

        Dialog dialog = clickStory(0);
        assertEquals("The Silent Lighthouse", text(dialog, R.id.txtStoryTitle));
        assertEquals("Mira Dalton", text(dialog, R.id.txtStoryAuthor));
        // Not yet downloaded, so download and live stream are offered while play and delete are
        // hidden.
        assertEquals(View.VISIBLE, visibility(dialog, R.id.layoutDownloadStory));
        assertEquals(View.VISIBLE, visibility(dialog, R.id.layoutLiveStreamStory));
        assertEquals(View.GONE, visibility(dialog, R.id.layoutPlayStory));
        assertEquals(View.GONE, visibility(dialog, R.id.layoutDeleteStory));
        dialog.findViewById(R.id.btnReportBrokenLink).performClick();
        // The report closes the dialog and shows and closes the interstitial. It then starts a
        // mail chooser whose subject names the story id and title.
        idle();
        assertFalse(dialog.isShowing());
        assertTrue(interstitialShown[0]);
        assertEquals("Broken link: 1-The Silent Lighthouse", subjectOfChooser(shadowOf(activity).getNextStartedActivity()));

        finishDownload("silent_lighthouse.mp3");
        dialog = clickStory(0);
        // Once the file exists the offered actions swap: play and delete replace download and
        // stream.
        assertEquals(View.GONE, visibility(dialog, R.id.layoutDownloadStory));
        assertEquals(View.GONE, visibility(dialog, R.id.layoutLiveStreamStory));
        assertEquals(View.VISIBLE, visibility(dialog, R.id.layoutPlayStory));
        assertEquals(View.VISIBLE, visibility(dialog, R.id.layoutDeleteStory));
        dialog.findViewById(R.id.btnSuggestSpellingCorrection).performClick();
        assertEquals("Spelling correction: 1-The Silent Lighthouse", subjectOfChooser(shadowOf(activity).getNextStartedActivity()));
    }

    @Test
    public void downloadNeedsStoragePermissionThenEnqueuesAndCompletes() throws Exception {
        // With storage write denied, the download only shows a toast.
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        clickStory(0).findViewById(R.id.btnDownloadStory).performClick();
        assertEquals("No permission to download: allow storage access", ShadowToast.getTextOfLatestToast());

        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        clickStory(0).findViewById(R.id.btnDownloadStory).performClick();
        assertEquals("Download started", ShadowToast.getTextOfLatestToast());
        DownloadManager downloadManager = activity.getSystemService(DownloadManager.class);
        // A single request goes to DownloadManager, from the story's URL into the public Downloads
        // folder under the same file name.
        assertEquals(1, shadowOf(downloadManager).getRequestCount());
        DownloadManager.Request request = shadowOf(downloadManager).getRequest(0);
        assertEquals("https://example.com/stories/silent_lighthouse.mp3", shadowOf(request).getUri().toString());
        assertEquals(downloaded("silent_lighthouse.mp3").getPath(), shadowOf(request).getDestination().getPath());

        finishDownload("silent_lighthouse.mp3");
        // The completion broadcast marks the row as downloaded.
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.ivDownloaded).getVisibility());
        assertEquals("Download complete", ShadowToast.getTextOfLatestToast());

        // A click on the download notification opens the system's downloads list.
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_NOTIFICATION_CLICKED));
        idle();
        assertEquals(DownloadManager.ACTION_VIEW_DOWNLOADS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    private MediaPlayer player() {
        // Reaches the private player inside the private controller by field name.
        return ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "mMediaPlayerController"), "mMediaPlayer");
    }

    private Visualizer visualizer() {
        // Null whenever the visualizer view is unlinked.
        return ReflectionHelpers.getField(activity.findViewById(R.id.myvisualizerview), "mVisualizer");
    }

    private void streamFirstStory() {
        // Registers a 125000 ms duration with no preparation delay for the stream URL, so the
        // shadow player can prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("https://example.com/stories/silent_lighthouse.mp3"), new ShadowMediaPlayer.MediaInfo(125000, 0));
        clickStory(0).findViewById(R.id.btnLiveStreamStory).performClick();
    }

    @Test
    public void liveStreamFillsThePlayerBarAndPlaysOncePrepared() {
        streamFirstStory();
        ImageButton playPause = activity.findViewById(R.id.btnPlayerPlayPause);
        assertEquals("The Silent Lighthouse by Mira Dalton", text(R.id.txtPlayerCurrentStoryName));
        // Before the looper runs, the player is still preparing: the status shows connecting and
        // play/pause is disabled.
        assertEquals("Connecting to server…", text(R.id.txtPlayerStatus));
        assertEquals(R.drawable.ic_status_play_from_cloud_red_24px, shadowOf(((ImageView) activity.findViewById(R.id.imgStatusPlayingFrom)).getDrawable()).getCreatedFromResId());
        assertFalse(playPause.isEnabled());

        // Idling completes preparation, which starts playback, sets the seek bar's max to the
        // 125000 ms duration and links the visualizer.
        idle();
        assertTrue(player().isPlaying());
        assertTrue(playPause.isEnabled());
        assertEquals(125000, ((SeekBar) activity.findViewById(R.id.seekPlayerStoryProgress)).getMax());
        assertEquals("Playback started", ShadowToast.getTextOfLatestToast());
        assertNotNull(visualizer());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        // The times follow the player on every other half-second tick: the last one was at 1.5 s
        assertEquals("0:01", text(R.id.txtPlayerStoryProgressTime));
        // Remaining time is 125000 - 1500 = 123500 ms, shown as -2:03, while the elapsed 1500 ms
        // shows as 0:01.
        assertEquals("-2:03", text(R.id.txtPlayerStoryRemainingTime));
        // At 2 s the status text shows and the source icon is hidden; half a second later the two
        // have swapped.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txtPlayerStatus).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.imgStatusPlayingFrom).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.GONE, activity.findViewById(R.id.txtPlayerStatus).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imgStatusPlayingFrom).getVisibility());

        // Leaving the activity frees its player and ends the tick
        MediaPlayer player = player();
        controller.pause().stop().destroy();
        // Destroy releases the player, which leaves it in the END state.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // No tick runs after destroy, so the status text stays hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.txtPlayerStatus).getVisibility());
    }

    @Test
    public void playerBarControlsPauseSeekAndShowPlayerEvents() {
        streamFirstStory();
        idle();
        View playPause = activity.findViewById(R.id.btnPlayerPlayPause);
        SeekBar seekBar = activity.findViewById(R.id.seekPlayerStoryProgress);

        playPause.performClick();
        // Pause stops the player and unlinks the visualizer; resume below does the reverse.
        assertFalse(player().isPlaying());
        assertEquals("Paused", text(R.id.txtPlayerStatus));
        assertEquals("Paused", ShadowToast.getTextOfLatestToast());
        assertNull(visualizer());
        playPause.performClick();
        assertTrue(player().isPlaying());
        assertEquals("Playing", text(R.id.txtPlayerStatus));
        assertEquals("Resumed", ShadowToast.getTextOfLatestToast());
        assertNotNull(visualizer());

        // A seek bar change made by the user seeks the player, and idling lets the seek complete.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 65000, true);
        idle();
        assertEquals(65000, player().getCurrentPosition());

        ((MediaPlayer.OnBufferingUpdateListener) ReflectionHelpers.getField(player(), "mOnBufferingUpdateListener")).onBufferingUpdate(player(), 40);
        // The buffering callback, read from the framework player's private field, sets the status
        // to the percentage. It also sets the secondary progress to that share of the max: 40% of
        // 125000 is 50000.
        assertEquals("Streaming 40%", text(R.id.txtPlayerStatus));
        assertEquals(50000, seekBar.getSecondaryProgress());

        // Each error code maps to its own status text.
        shadowOf(player()).invokeErrorListener(MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);
        assertEquals("Error: media server died", text(R.id.txtPlayerStatus));
        shadowOf(player()).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertEquals("Error: unknown media error", text(R.id.txtPlayerStatus));
        // Completion shows Finished, moves the seek bar to its max and unlinks the visualizer.
        shadowOf(player()).invokeCompletionListener();
        assertEquals("Finished", text(R.id.txtPlayerStatus));
        assertEquals(seekBar.getMax(), seekBar.getProgress());
        assertNull(visualizer());
    }

    @Test
    public void visualizerDrawsTheCapturedWaveform() {
        streamFirstStory();
        idle();
        View view = activity.findViewById(R.id.myvisualizerview);
        // The host's visualizer captures nothing until it is given a capture size
        visualizer().setEnabled(false);
        // The size can only be changed while the visualizer is disabled, hence the disable and
        // re-enable around it.
        visualizer().setCaptureSize(64);
        visualizer().setEnabled(true);
        ShadowVisualizer visualizer = shadowOf(visualizer());
        // The source fills the bytes 0, 16, 32 and so on, wrapping past 127, so the segments
        // differ in height.
        visualizer.setSource(new ShadowVisualizer.VisualizerSource() {
            @Override
            public int getWaveForm(byte[] argWaveform) {
                for (int i = 0; i < argWaveform.length; i++) argWaveform[i] = (byte) (i * 16);
                return Visualizer.SUCCESS;
            }
        });
        // The capture reaches the view's listener, which keeps the 64 bytes and invalidates the
        // view.
        visualizer.triggerDataCapture();
        // A 320 by 40 layout gives onDraw its width and height.
        view.layout(0, 0, 320, 40);
        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 40, Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        // 64 samples draw 63 segments, one for each pair of neighbours.
        assertEquals(63, shadowOf(canvas).getLinePaintHistoryCount());
    }

    @Test
    public void playOfADownloadedStoryNeedsReadPermissionAndPlaysTheFile() throws Exception {
        finishDownload("silent_lighthouse.mp3");
        // Playing a downloaded file needs read access. When it is denied, the app only shows a
        // toast and the player stays idle.
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        clickStory(0).findViewById(R.id.btnPlayStory).performClick();
        assertEquals("No permission to play: allow storage access", ShadowToast.getTextOfLatestToast());
        assertFalse(player().isPlaying());

        grant(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Registers the local file's path with the shadow player so that it can be prepared.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(downloaded("silent_lighthouse.mp3").getPath()), new ShadowMediaPlayer.MediaInfo(125000, 0));
        clickStory(0).findViewById(R.id.btnPlayStory).performClick();
        // The status reads Playing and the file icon shows before preparation completes; idling
        // then starts the player.
        assertEquals("Playing", text(R.id.txtPlayerStatus));
        assertEquals(R.drawable.ic_status_play_from_file_red_24px, shadowOf(((ImageView) activity.findViewById(R.id.imgStatusPlayingFrom)).getDrawable()).getCreatedFromResId());
        idle();
        assertTrue(player().isPlaying());
    }

    @Test
    public void deleteNeedsPermissionConfirmsAndRemovesTheFile() throws Exception {
        finishDownload("silent_lighthouse.mp3");
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Deleting needs write access. When it is denied, the app only shows a toast.
        clickStory(0).findViewById(R.id.btnDeleteStory).performClick();
        assertEquals("No permission to delete: allow storage access", ShadowToast.getTextOfLatestToast());

        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        clickStory(0).findViewById(R.id.btnDeleteStory).performClick();
        // Confirming the alert dialog deletes the file, clears the row's mark and shows a toast.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(downloaded("silent_lighthouse.mp3").exists());
        assertEquals(View.INVISIBLE, row(0).findViewById(R.id.ivDownloaded).getVisibility());
        assertEquals("Story deleted", ShadowToast.getTextOfLatestToast());

        finishDownload("silent_lighthouse.mp3");
        clickStory(0).findViewById(R.id.btnDeleteStory).performClick();
        // The test deletes the file itself before confirming, so the app's delete fails and
        // reports it in a toast.
        assertTrue(downloaded("silent_lighthouse.mp3").delete());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Story could not be deleted", ShadowToast.getTextOfLatestToast());
    }
}
