/*
 * Not an assertion test: starts MainActivity through setup, gives background work about five
 * seconds, then prints what the screen shows: title, list rows, player status, any open dialog and
 * the latest toast. texts() flattens a view tree into its visible texts, with [icon] for image
 * views.
 */
package pg.app.sundaysuspensestories;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app as the host does (CustomApplication, then MainActivity), lets the loading tasks
 * finish and prints what the screen shows. Run: see README.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The start loads the list, then checks the data host in the background
        for (int i = 0; i < 50; i++) {
            // The sleep lets background threads run in real time, and idleFor advances the paused
            // main looper's clock by 100 ms and runs what they posted; 50 rounds make about five
            // seconds.
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }

        System.out.println("Title: " + activity.getActionBar().getTitle());
        ListView list = activity.findViewById(R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            System.out.println("Row: " + texts(list.getAdapter().getView(i, null, list)));
        }
        System.out.println("Player: " + texts(activity.findViewById(R.id.txtPlayerStatus)));
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog: " + texts(dialog.getWindow().getDecorView()));
        }
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("Snackbar: " + ShadowToast.getTextOfLatestToast());
        }
    }

    private static List<String> texts(View argView) {
        List<String> texts = new ArrayList<>();
        // A hidden view and its whole subtree print nothing.
        if (argView.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (argView instanceof TextView) {
            texts.add(((TextView) argView).getText().toString());
        } else if (argView.getClass().getSimpleName().equals("ImageView")) {
            texts.add("[icon]");
        }
        if (argView instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) argView).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) argView).getChildAt(i)));
            }
        }
        return texts;
    }
}
