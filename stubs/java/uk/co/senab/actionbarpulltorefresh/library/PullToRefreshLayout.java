// Stand-in for the ActionBar-PullToRefresh library (not served by any registry): the layout that
// holds the pullable views. The gesture and the indicator are androidx SwipeRefreshLayout's.
package uk.co.senab.actionbarpulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class PullToRefreshLayout extends SwipeRefreshLayout {
    public PullToRefreshLayout(Context context) {
        super(context);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRefreshComplete() {
        setRefreshing(false);
    }
}
