package android.support.v7.app;

import android.app.Activity;
import android.support.v7.widget.Toolbar;

/**
 * Stand-in for the support library's AppCompatActivity: a platform Activity whose support action
 * bar is the platform action bar.
 */
public class AppCompatActivity extends Activity {

    /**
     * Needs API 21 here, unlike the support library.
     */
    public void setSupportActionBar(Toolbar argToolbar) {
        setActionBar(argToolbar);
    }
}
