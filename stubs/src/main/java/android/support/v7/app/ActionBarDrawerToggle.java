package android.support.v7.app;

import android.app.Activity;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;

/**
 * Stand-in for the support library's ActionBarDrawerToggle: syncState gives the toolbar a
 * navigation button that opens and closes the drawer.
 */
public class ActionBarDrawerToggle implements DrawerLayout.DrawerListener {

    private final DrawerLayout mDrawerLayout;
    private final Toolbar mToolbar;
    private final int mOpenDescriptionResId;
    private final int mCloseDescriptionResId;

    public ActionBarDrawerToggle(Activity argActivity, DrawerLayout argDrawerLayout, Toolbar argToolbar,
                                 int argOpenDescriptionResId, int argCloseDescriptionResId) {
        mDrawerLayout = argDrawerLayout;
        mToolbar = argToolbar;
        mOpenDescriptionResId = argOpenDescriptionResId;
        mCloseDescriptionResId = argCloseDescriptionResId;
    }

    /**
     * The navigation click listener is set only here, while the support library's toggle sets it
     * in its constructor when given a Toolbar.
     */
    public void syncState() {
        mToolbar.setNavigationIcon(android.R.drawable.ic_menu_sort_by_size);
        mToolbar.setNavigationContentDescription(mDrawerLayout.isDrawerOpen(GravityCompat.START) ? mCloseDescriptionResId : mOpenDescriptionResId);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
                    mDrawerLayout.closeDrawer(GravityCompat.START);
                } else {
                    mDrawerLayout.openDrawer(GravityCompat.START);
                }
            }
        });
    }

    @Override
    public void onDrawerOpened(View argDrawerView) {
        mToolbar.setNavigationContentDescription(mCloseDescriptionResId);
    }

    @Override
    public void onDrawerClosed(View argDrawerView) {
        mToolbar.setNavigationContentDescription(mOpenDescriptionResId);
    }
}
