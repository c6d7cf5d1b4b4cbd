package android.support.design.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the design library's CoordinatorLayout: a FrameLayout.
 */
public class CoordinatorLayout extends FrameLayout {

    public CoordinatorLayout(Context argContext, AttributeSet argAttrs) {
        super(argContext, argAttrs);
    }
}
