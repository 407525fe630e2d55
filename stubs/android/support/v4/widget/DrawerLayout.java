// Stand-in for the support library's DrawerLayout, which the served support-v4 r7 lacks. The first
// child is the content; the child with layout_gravity left is the drawer, shown over the content
// while open. Opening and closing show or hide it at once; like the real drawer, whose slide runs
// only while the window is drawn, the DrawerListener hears of it at the drawer's next draw.
package android.support.v4.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

public class DrawerLayout extends FrameLayout {
    public static final int LOCK_MODE_UNLOCKED = 0;
    public static final int LOCK_MODE_LOCKED_CLOSED = 1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_DRAGGING = 1;

    public interface DrawerListener {
        void onDrawerSlide(View drawerView, float slideOffset);

        void onDrawerOpened(View drawerView);

        void onDrawerClosed(View drawerView);

        void onDrawerStateChanged(int newState);
    }

    private DrawerListener listener;
    private int lockMode = LOCK_MODE_UNLOCKED;
    private View unreported;

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        View drawer = findDrawer(Gravity.LEFT);
        if (drawer != null) {
            drawer.setVisibility(View.GONE);
        }
    }

    private View findDrawer(int gravity) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int childGravity = ((LayoutParams) child.getLayoutParams()).gravity;
            if (childGravity != -1 && (childGravity & Gravity.HORIZONTAL_GRAVITY_MASK) == gravity) {
                return child;
            }
        }
        return null;
    }

    public void setDrawerListener(DrawerListener drawerListener) {
        listener = drawerListener;
    }

    public void setDrawerLockMode(int mode) {
        lockMode = mode;
    }

    public int getDrawerLockMode() {
        return lockMode;
    }

    public boolean isDrawerOpen(int gravity) {
        View drawer = findDrawer(gravity);
        return drawer != null && drawer.getVisibility() == View.VISIBLE;
    }

    public void openDrawer(int gravity) {
        View drawer = findDrawer(gravity);
        if (drawer != null && drawer.getVisibility() != View.VISIBLE) {
            drawer.setVisibility(View.VISIBLE);
            reportAtNextDraw(drawer);
        }
    }

    public void closeDrawers() {
        View drawer = findDrawer(Gravity.LEFT);
        if (drawer != null && drawer.getVisibility() == View.VISIBLE) {
            drawer.setVisibility(View.GONE);
            reportAtNextDraw(drawer);
        }
    }

    private void reportAtNextDraw(View drawer) {
        unreported = drawer;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        View drawer = unreported;
        unreported = null;
        // Only onDrawerOpened or onDrawerClosed is ever called here; the real DrawerLayout also
        // calls onDrawerSlide and onDrawerStateChanged as the drawer moves.
        if (drawer != null && listener != null) {
            if (drawer.getVisibility() == View.VISIBLE) {
                listener.onDrawerOpened(drawer);
            } else {
                listener.onDrawerClosed(drawer);
            }
        }
    }
}
