package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for the support library's Toolbar: the platform Toolbar.
 */
public class Toolbar extends android.widget.Toolbar {

    public Toolbar(Context argContext) {
        super(argContext);
    }

    public Toolbar(Context argContext, AttributeSet argAttrs) {
        super(argContext, argAttrs);
    }
}
