// Stand-in for the ActionBar-PullToRefresh library (not served by any registry): the set-up chain
// the screens call. A pull on a pullable child, when it is scrolled to its top, starts the listener
// with that child.
package uk.co.senab.actionbarpulltorefresh.library;

import android.app.Activity;
import android.view.View;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class ActionBarPullToRefresh {
    private int[] pullableIds = new int[0];
    private OnRefreshListener listener;

    public static ActionBarPullToRefresh from(Activity activity) {
        return new ActionBarPullToRefresh();
    }

    public ActionBarPullToRefresh theseChildrenArePullable(int... ids) {
        pullableIds = ids;
        return this;
    }

    public ActionBarPullToRefresh listener(OnRefreshListener listener) {
        this.listener = listener;
        return this;
    }

    public void setup(final PullToRefreshLayout layout) {
        final View pullable = pullableIds.length > 0 ? layout.findViewById(pullableIds[0]) : null;
        if (pullable != null) {
            layout.setOnChildScrollUpCallback((parent, child) -> pullable.canScrollVertically(-1));
        }
        layout.setOnRefreshListener(() -> {
            if (listener != null) {
                listener.onRefreshStarted(pullable != null ? pullable : layout);
            }
        });
    }
}
