package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stand-in for the support library's DrawerLayout: a FrameLayout whose child with
 * layout_gravity "start" is the drawer, hidden until it is opened.
 */
public class DrawerLayout extends FrameLayout {

    private DrawerListener mListener = null;

    public DrawerLayout(Context argContext, AttributeSet argAttrs) {
        super(argContext, argAttrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        getDrawer().setVisibility(View.GONE);
    }

    private View getDrawer() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (((LayoutParams) child.getLayoutParams()).gravity == android.view.Gravity.START) {
                return child;
            }
        }
        throw new IllegalStateException("No drawer with layout_gravity start");
    }

    public void setDrawerListener(DrawerListener argListener) {
        mListener = argListener;
    }

    /**
     * argGravity is ignored here and in openDrawer and closeDrawer, which always use the one start
     * drawer; the support library's DrawerLayout acts on the drawer at the given gravity.
     */
    public boolean isDrawerOpen(int argGravity) {
        return getDrawer().getVisibility() == View.VISIBLE;
    }

    public void openDrawer(int argGravity) {
        View drawer = getDrawer();
        drawer.setVisibility(View.VISIBLE);
        if (mListener != null) mListener.onDrawerOpened(drawer);
    }

    public void closeDrawer(int argGravity) {
        View drawer = getDrawer();
        drawer.setVisibility(View.GONE);
        if (mListener != null) mListener.onDrawerClosed(drawer);
    }

    public void closeDrawers() {
        closeDrawer(android.view.Gravity.START);
    }

    public interface DrawerListener {
        void onDrawerOpened(View argDrawerView);

        void onDrawerClosed(View argDrawerView);
    }
}
