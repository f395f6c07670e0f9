// Small stand-in for the ActionBar-PullToRefresh library, with only the members its callers use.
package uk.co.senab.actionbarpulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 * A downward pull past scrollDistance of the layout's height, while its child is scrolled to the
 * top and the layout is enabled, starts a refresh; setRefreshComplete ends it.
 */
public class PullToRefreshLayout extends FrameLayout {
    OnRefreshListener listener;
    Options options = new Options();
    private float pullStartY;
    private boolean refreshing;

    public PullToRefreshLayout(Context context) {
        super(context);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        View child = getChildAt(0);
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            pullStartY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && isEnabled() && !refreshing && listener != null
                && child != null && !child.canScrollVertically(-1)
                && event.getY() - pullStartY > options.scrollDistance * getHeight()) {
            // No header or progress bar is shown here, unlike the library, which shows one over
            // the action bar while refreshing.
            refreshing = true;
            listener.onRefreshStarted(child);
        }
        return super.dispatchTouchEvent(event);
    }

    public void setRefreshComplete() {
        refreshing = false;
    }
}
