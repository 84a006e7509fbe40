package unnamed;

import android.view.View;

/**
 * Stand-in of the pull-to-refresh library: PullToRefreshAttacher.OnRefreshListener.
 */
public interface M {
    void onRefreshStarted(View view);
}
