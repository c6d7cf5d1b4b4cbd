package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for the support library's SearchView: the platform SearchView, listener included.
 */
public class SearchView extends android.widget.SearchView {

    public SearchView(Context argContext) {
        super(argContext);
    }

    public SearchView(Context argContext, AttributeSet argAttrs) {
        super(argContext, argAttrs);
    }
}
