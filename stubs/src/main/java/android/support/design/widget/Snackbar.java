package android.support.design.widget;

import android.view.View;
import android.widget.Toast;

/**
 * Stand-in for the design library's Snackbar: shows its text as a Toast.
 */
public class Snackbar {

    public static final int LENGTH_SHORT = -1;
    public static final int LENGTH_LONG = 0;

    private final View mView;
    private final CharSequence mText;
    private final int mDuration;

    private Snackbar(View argView, CharSequence argText, int argDuration) {
        mView = argView;
        mText = argText;
        mDuration = argDuration;
    }

    public static Snackbar make(View argView, CharSequence argText, int argDuration) {
        return new Snackbar(argView, argText, argDuration);
    }

    public void show() {
        // Shown as a Toast here; the design library's Snackbar draws a bar in the view.
        Toast.makeText(mView.getContext(), mText, (mDuration == LENGTH_LONG) ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }
}
