/*
 * Runs MainActivity's start-up checks for newer story data and a newer app against a loopback
 * HttpServer that answers from the served map. That map is seeded from the files under
 * stubs/server and changed per test. Each test points the two URL system properties at the server
 * and restores them afterwards. It then reads the list, the saved data file, dialogs, toasts and
 * the requests map to see what was fetched and applied.
 */
package pg.app.sundaysuspensestories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pg.app.commonlib.CommonActionManager;

/**
 * The online update against a loopback server that serves the stand-in data host's files.
 */
@RunWith(RobolectricTestRunner.class)
public class DataHostTest {

    /**
     * Maps a request path to its response body; a path missing here gets a 404 with no body.
     */
    private final Map<String, String> served = new HashMap<>();
    /**
     * Counts requests per path; the server handler fills it in.
     */
    private final Map<String, Integer> requests = new HashMap<>();
    private HttpServer server;
    private String infoUrlDefault;
    private String dataUrlDefault;

    @Before
    public void startDataHost() throws Exception {
        // AsyncTask background work runs at once on the calling thread, so only its results wait
        // on the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        for (String file : new String[]{"v3_data_info.json", "v3_data.json"}) {
            served.put("/" + file, new String(Files.readAllBytes(Paths.get("stubs/server", file)), StandardCharsets.UTF_8));
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            requests.merge(path, 1, Integer::sum);
            byte[] body = served.getOrDefault(path, "").getBytes(StandardCharsets.UTF_8);
            // A length of -1 tells HttpServer there is no body; 0 would mean a chunked reply of
            // unknown length.
            exchange.sendResponseHeaders(served.containsKey(path) ? 200 : 404, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // The previous values are kept so stopDataHost can put them back for later tests.
        infoUrlDefault = System.getProperty("fileJsonDataInfoUrl");
        dataUrlDefault = System.getProperty("fileJsonDataUrl");
        System.setProperty("fileJsonDataInfoUrl", url("/v3_data_info.json"));
        System.setProperty("fileJsonDataUrl", url("/v3_data.json"));
    }

    @After
    public void stopDataHost() {
        server.stop(0);
        System.setProperty("fileJsonDataInfoUrl", infoUrlDefault);
        System.setProperty("fileJsonDataUrl", dataUrlDefault);
    }

    private String url(String argPath) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + argPath;
    }

    private static MainActivity startApp() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Running the main looper delivers the results of the start-up checks before the test
        // looks at the activity.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static int stories(Activity argActivity) {
        return ((ListView) argActivity.findViewById(R.id.list)).getAdapter().getCount();
    }

    private static File localDataFile() {
        return new File(RuntimeEnvironment.getApplication().getCacheDir().toString() + "v3_data.json");
    }

    private static boolean updateDialogShown() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only a dialog that is showing and holds the update button counts, so any other dialog
        // doesn't match.
        return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.dialogButtonUpdate) != null;
    }

    @Test
    public void newerDataAndAppVersionsUpdateTheListAndOfferTheAppUpdate() throws Exception {
        MainActivity activity = startApp();
        // After start the list holds six stories and the saved file is version 4, so the served
        // data replaced the bundled five.
        assertEquals(6, stories(activity));
        DataFileParser saved = new DataFileParser();
        assertTrue(saved.parseFile(localDataFile()));
        assertEquals(4, saved.getDataVersion());
        assertEquals("Whispers Under the Bridge", saved.getData().get(5).mStoryName);
        assertEquals("Story list updated", ShadowToast.getTextOfLatestToast());

        assertTrue(updateDialogShown());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Audio Stories", ((TextView) dialog.findViewById(R.id.txtAppName)).getText().toString());
        dialog.findViewById(R.id.dialogButtonUpdate).performClick();
        assertFalse(dialog.isShowing());
        // The update button starts a chooser; the store link is the intent inside it.
        Intent store = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("market://details?id=pg.app.sundaysuspensestories", store.getDataString());
    }

    @Test
    public void versionsThatAreNotNewerDownloadNothing() {
        served.put("/v3_data_info.json", "{\"version_data\": 3, \"version_app\": 1}");
        MainActivity activity = startApp();
        // With data version 3 and app version 1 served, the info file is read once and the data
        // file never. The list stays at five, with no dialog and no toast.
        assertEquals(Integer.valueOf(1), requests.get("/v3_data_info.json"));
        assertNull(requests.get("/v3_data.json"));
        assertEquals(5, stories(activity));
        assertFalse(updateDialogShown());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void aCorruptSavedDataFileIsRebuiltFromTheAsset() throws Exception {
        // With the server stopped no online update can happen, so only the local file and the
        // asset decide the list.
        server.stop(0);
        // A truncated file that claims version 9 can't be parsed. The asset's version 3 data is
        // shown and saved in its place.
        Files.write(localDataFile().toPath(), "{\"version_data\": 9, \"data\": [".getBytes(StandardCharsets.UTF_8));
        MainActivity activity = startApp();
        assertEquals(5, stories(activity));
        DataFileParser saved = new DataFileParser();
        assertTrue(saved.parseFile(localDataFile()));
        assertEquals(3, saved.getDataVersion());
    }

    @Test
    public void checkAndNotifyAppUpdateOpensTheDialogOnlyForAGreaterVersion() {
        served.put("/v3_data_info.json", "{\"version_data\": 3, \"version_app\": 1}");
        Activity activity = startApp();
        // Only the reply 2 opens the dialog; 1 and a reply that isn't a number open none.
        for (String version : new String[]{"1", "x2", "2"}) {
            served.put("/version.txt", version);
            CommonActionManager.CheckAndNotifyAppUpdate(activity, "Audio Stories", url("/version.txt"), "market://details?id=pg.app.sundaysuspensestories");
            // Each check posts its result to the main looper, which is idled before the dialog is
            // looked at.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(version.equals("2"), updateDialogShown());
        }
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogButtonDismiss).performClick();
        assertFalse(updateDialogShown());
    }

    @Test
    public void updateChecksThatEndAfterTheActivityIsDestroyedShowNoDialog() {
        List<Runnable> background = new ArrayList<>();
        // Background tasks are queued here instead of run, so the test chooses when each one ends.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Runs the first task queued during start-up and delivers its result.
        background.remove(0).run();
        shadowOf(Looper.getMainLooper()).idle();
        served.put("/version.txt", "2");
        CommonActionManager.CheckAndNotifyAppUpdate(controller.get(), "Audio Stories", url("/version.txt"), "market://details?id=pg.app.sundaysuspensestories");
        controller.pause().stop().destroy();
        // The app's own data check and the library's version check both end now
        assertEquals(2, background.size());
        background.forEach(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();
        // The version URL is still fetched once, but its result arrives after destroy and opens no
        // dialog.
        assertEquals(Integer.valueOf(1), requests.get("/version.txt"));
        assertFalse(updateDialogShown());
    }
}
