/*
 * Calls the shared helper library's static methods from a bare Robolectric activity: the web view
 * dialog, the splash screen, view intents for browsing, downloading and audio, zip extraction, and
 * reading text from assets and URLs. Each test calls one or more helpers directly and checks the
 * outcome through Robolectric shadows. Inputs come from a temp folder, the emulated public
 * Downloads folder or a loopback HttpServer.
 */
package pg.app.commonlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The helper library's calls as another app makes them, from a plain activity.
 */
@RunWith(RobolectricTestRunner.class)
public class CommonLibTest {

    private Activity activity;

    @Before
    public void start() {
        // Built and set up fresh for each test, so nothing a previous test's helper put on screen
        // remains.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Reads a TextView from the activity's own layout; the splash helper is expected to have set
     * that content view.
     */
    private static String text(Activity argActivity, int argViewId) {
        return ((TextView) argActivity.findViewById(argViewId)).getText().toString();
    }

    @Test
    public void webViewDialogLoadsThePageAndHidesProgressWhenFinished() {
        CommonActionManager.ShowWebViewDialog(activity, "Help", "https://example.com/help");
        // The helper is expected to show its dialog at once, so the latest dialog is the one it
        // just built.
        Dialog dialog = ShadowDialog.getLatestDialog();
        WebView webView = dialog.findViewById(R.id.viewWebPage);
        assertEquals("Help", ((TextView) dialog.findViewById(R.id.txtDialogTitle)).getText().toString());
        assertEquals("https://example.com/help", shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        // The progress bar stays visible until the page-finished callback fires, which the test
        // invokes by hand through the shadow's web view client.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.progressBar).getVisibility());
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "https://example.com/help");
        assertEquals(View.GONE, dialog.findViewById(R.id.progressBar).getVisibility());
        dialog.findViewById(R.id.btnDismissDialog).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void splashScreenShowsNameLogoVersionAndDeveloper() {
        CommonActionManager.ShowActivitySplashScreen(activity, "My App", R.drawable.background, "Version 2", "Me");
        assertEquals("My App", text(activity, R.id.txtAppName));
        assertEquals("Version 2", text(activity, R.id.txtAppVersion));
        assertEquals("Me", text(activity, R.id.txtDeveloperName));
        // The shadow drawable records the resource id it was created from, which is how the logo
        // is matched.
        assertEquals(R.drawable.background, shadowOf(((android.widget.ImageView) activity.findViewById(R.id.imgAppLogo)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void launchCallsStartTheMatchingViewIntents() throws Exception {
        assertTrue(CommonActionManager.LaunchWebBrowserApp(activity, "Open with", "https://example.com/"));
        // The browser call goes through a chooser, so the target URL sits in the intent under the
        // chooser's EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://example.com/", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());

        assertTrue(CommonActionManager.LaunchDownloadFileApp(activity, "https://example.com/a.zip"));
        assertEquals("https://example.com/a.zip", shadowOf(activity).getNextStartedActivity().getDataString());

        assertTrue(CommonActionManager.LaunchOnlineAudioFilePlayApp(activity, "https://example.com/a story.mp3"));
        Intent online = shadowOf(activity).getNextStartedActivity();
        // The space in the file name is percent-encoded before the URL becomes the intent's data.
        assertEquals("https://example.com/a%20story.mp3", online.getDataString());
        assertEquals("audio/*", online.getType());

        // A name with no matching file under Downloads returns false and starts nothing, so the
        // next started activity is null.
        assertFalse(CommonActionManager.LaunchLocalAudioFilePlayApp(activity, "missing.mp3"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The local player looks the name up in the public Downloads folder, so the file is
        // created there first.
        File local = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "here.mp3");
        local.getParentFile().mkdirs();
        assertTrue(local.createNewFile());
        assertTrue(CommonActionManager.LaunchLocalAudioFilePlayApp(activity, "here.mp3"));
        Intent offline = shadowOf(activity).getNextStartedActivity();
        assertEquals(local.getPath(), offline.getData().getPath());
        assertEquals("audio/*", offline.getType());
    }

    /**
     * Writes one entry per name and uses the name's UTF-8 bytes as its content, so a test can
     * check both the path and the body of each extracted file.
     */
    private static File zip(File argZip, String... argEntries) throws Exception {
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(argZip))) {
            for (String entry : argEntries) {
                out.putNextEntry(new ZipEntry(entry));
                out.write(entry.getBytes(StandardCharsets.UTF_8));
            }
        }
        return argZip;
    }

    @Test
    public void extractZipFileWritesNestedEntriesAndRefusesOnesOutsideTheTarget() throws Exception {
        File dir = Files.createTempDirectory("zip").toFile();
        File target = new File(dir, "out");
        assertTrue(FileManager.ExtractZipFile(zip(new File(dir, "ok.zip"), "top.txt", "a/b/deep.txt"), target));
        // Nested entries get their parent folders created under the target.
        assertEquals("a/b/deep.txt", new String(Files.readAllBytes(new File(target, "a/b/deep.txt").toPath()), StandardCharsets.UTF_8));
        assertTrue(new File(target, "top.txt").exists());

        // An entry whose ../ path leaves the target makes the call return false, and the escaped
        // file is not written.
        assertFalse(FileManager.ExtractZipFile(zip(new File(dir, "bad.zip"), "../out2/escaped.txt"), target));
        assertFalse(new File(dir, "out2/escaped.txt").exists());
    }

    @Test
    public void assetAndUrlTextIsReadOrNull() throws Exception {
        assertTrue(FileManager.GetStringFromAssetsFile(activity, "v3_data.json").contains("\"version_data\": 3"));
        assertNull(FileManager.GetStringFromAssetsFile(activity, "missing.json"));

        // Port 0 lets the system pick a free port, which is read back below to build the URLs.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            boolean found = exchange.getRequestURI().getPath().equals("/version.txt");
            byte[] body = (found ? "7\n8" : "gone").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(found ? 200 : 404, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            // A body of 7, a newline and 8 comes back as 78, so lines are joined without their
            // line breaks.
            assertEquals("78", FileManager.GetStringFromUrl(base + "/version.txt"));
            // A 404 reply yields null rather than the error body.
            assertNull(FileManager.GetStringFromUrl(base + "/other.txt"));
        } finally {
            // Stopped in finally so a failed assertion doesn't leave the port bound.
            server.stop(0);
        }
    }
}
