// Stand-in for the ActionBar-PullToRefresh library (not served by any registry): the listener a
// pull starts, given the pulled view.
package uk.co.senab.actionbarpulltorefresh.library.listeners;

import android.view.View;

public interface OnRefreshListener {
    void onRefreshStarted(View view);
}
