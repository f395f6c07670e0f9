// Small stand-in for the ActionBar-PullToRefresh library, with only the members its callers use.
package uk.co.senab.actionbarpulltorefresh.library.listeners;

import android.view.View;

public interface OnRefreshListener {
    void onRefreshStarted(View view);
}
