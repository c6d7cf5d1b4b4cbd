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
import android.content.Context;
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

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity activity;
    private ListView list;

    @Before
    public void start() {
        // AsyncTask work runs at once on the calling thread; its results arrive on the main looper
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        list = activity.findViewById(R.id.list);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View row(int position) {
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
        list.performItemClick(row(position), position, position);
        return ShadowDialog.getLatestDialog();
    }

    static File downloaded(String argFile) {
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
        shadowOf(activity.getApplication()).grantPermissions(argPermissions);
    }

    @Test
    public void startShowsTheBundledStoriesAndSavesThem() {
        assertEquals(5, list.getAdapter().getCount());
        assertEquals("1", rowText(0, R.id.txtStoryId));
        assertEquals("The Silent Lighthouse", rowText(0, R.id.tvStory));
        assertEquals("Mira Dalton", rowText(0, R.id.tvAuthor));
        assertEquals("2.50 MB", rowText(0, R.id.tvFileSize));
        assertEquals("2:05", rowText(0, R.id.tvAudioDuration));
        assertEquals("1:02:05", rowText(1, R.id.tvAudioDuration));
        assertEquals(View.INVISIBLE, row(0).findViewById(R.id.ivDownloaded).getVisibility());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(new File(activity.getCacheDir().toString() + "v3_data.json").exists());
    }

    @Test
    public void storagePermissionIsRequestedThenRecordAudio() {
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void searchFiltersByTitleOrAuthorAndMarksTheMatch() {
        SearchView searchView = (SearchView) ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search).getActionView();
        TextView noResult = activity.findViewById(R.id.searchNotFoundMessage);

        searchView.setQuery("MIRA", false);
        assertEquals(List.of("The Silent Lighthouse", "A Letter Never Sent"), titles());
        Spanned author = (Spanned) ((TextView) row(0).findViewById(R.id.tvAuthor)).getText();
        ForegroundColorSpan mark = author.getSpans(0, author.length(), ForegroundColorSpan.class)[0];
        assertEquals(Color.RED, mark.getForegroundColor());
        assertEquals("Mira", author.subSequence(author.getSpanStart(mark), author.getSpanEnd(mark)).toString());
        assertEquals(View.GONE, noResult.getVisibility());

        searchView.setQuery("train", false);
        assertEquals(List.of("Midnight Train to Nowhere"), titles());

        searchView.setQuery("zebra", false);
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, noResult.getVisibility());
        assertEquals("No results found 'zebra'", noResult.getText().toString());

        searchView.setQuery("", false);
        assertEquals(5, list.getAdapter().getCount());
        assertEquals(View.GONE, noResult.getVisibility());
    }

    @Test
    public void sortMenuItemsOrderByTheirKeyAndFlipOnRepeat() throws Exception {
        finishDownload("midnight_train.mp3");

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
            if (!sort[0].equals(R.id.action_sort_by_download)) {
                List<String> flipped = titles();
                java.util.Collections.reverse(flipped);
                assertEquals(first, flipped);
            } else {
                assertEquals("Midnight Train to Nowhere", titles().get(4));
            }
        }
    }
}
