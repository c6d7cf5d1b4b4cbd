package android.support.design.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

/**
 * Stand-in for the design library's NavigationView: shows the items of the menu named by its
 * layout attribute "menu", one tappable row each; a tap hands that item to the listener.
 */
public class NavigationView extends LinearLayout {

    private OnNavigationItemSelectedListener mListener = null;

    public NavigationView(Context argContext, AttributeSet argAttrs) {
        super(argContext, argAttrs);
        setOrientation(VERTICAL);

        Menu menu = new PopupMenu(argContext, this).getMenu();
        new MenuInflater(argContext).inflate(argAttrs.getAttributeResourceValue(null, "menu", 0), menu);
        for (int i = 0; i < menu.size(); i++) {
            final MenuItem item = menu.getItem(i);
            TextView row = new TextView(argContext);
            row.setText(item.getTitle());
            row.setPadding(32, 32, 32, 32);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener's boolean result is ignored here; the design library's
                    // NavigationView uses it to decide whether to show the item as selected.
                    if (mListener != null) mListener.onNavigationItemSelected(item);
                }
            });
            addView(row);
        }
    }

    public void setNavigationItemSelectedListener(OnNavigationItemSelectedListener argListener) {
        mListener = argListener;
    }

    public interface OnNavigationItemSelectedListener {
        boolean onNavigationItemSelected(MenuItem argMenuItem);
    }
}
