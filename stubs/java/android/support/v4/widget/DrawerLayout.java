/* Stand-in for the Android Support Library's DrawerLayout: its last child is the drawer, shown over the content
   while open and hidden while closed. */
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class DrawerLayout extends FrameLayout {
    public interface DrawerListener {
        void onDrawerOpened(View drawerView);

        void onDrawerClosed(View drawerView);
    }

    private DrawerListener listener;

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        drawer().setVisibility(GONE);
    }

    private View drawer() {
        return getChildAt(getChildCount() - 1);
    }

    public void setDrawerListener(DrawerListener listener) {
        this.listener = listener;
    }

    public boolean isDrawerOpen(View drawer) {
        return drawer.getVisibility() == VISIBLE;
    }

    public boolean isDrawerOpen(int gravity) {
        return isDrawerOpen(drawer());
    }

    /**
     * The gravity is ignored and the last child is taken as the drawer, whereas the library finds
     * the drawer by its layout gravity; with no listener set, this throws.
     */
    public void openDrawer(int gravity) {
        drawer().setVisibility(VISIBLE);
        listener.onDrawerOpened(drawer());
    }

    public void closeDrawers() {
        if (isDrawerOpen(drawer())) {
            drawer().setVisibility(GONE);
            listener.onDrawerClosed(drawer());
        }
    }
}
