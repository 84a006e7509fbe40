package uk.co.senab.actionbarpulltorefresh.library;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in of the pull-to-refresh library (ActionBar-PullToRefresh's PullToRefreshAttacher): a
 * downward drag that starts while a registered view is scrolled to its top starts the view's
 * listener; setRefreshComplete ends the refresh.
 */
public class PullToRefreshAttacher {
    private boolean mRefreshing;

    public static PullToRefreshAttacher get(Activity activity) {
        return new PullToRefreshAttacher();
    }

    /**
     * delegate stands for the library's ViewDelegate; only null (the default) is used.
     */
    public void addRefreshableView(final View view, Object delegate, final OnRefreshListener listener, boolean setTouchListener) {
        if (!setTouchListener) {
            return;
        }
        view.setOnTouchListener(new View.OnTouchListener() {
            private float mStartY = -1;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mStartY = v.canScrollVertically(-1) ? -1 : event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (mStartY >= 0 && !mRefreshing && event.getY() - mStartY > v.getHeight() / 4) {
                            mStartY = -1;
                            mRefreshing = true;
                            listener.onRefreshStarted(view);
                        }
                        break;
                    default:
                        mStartY = -1;
                }
                return false;
            }
        });
    }

    /**
     * Only clears the flag that stops a second refresh from starting. Unlike the library, whose
     * refresh header over the action bar is hidden by this call, this stub shows no header, so
     * there is nothing to hide.
     */
    public void setRefreshComplete() {
        mRefreshing = false;
    }

    /**
     * Stand-in of the pull-to-refresh library: PullToRefreshAttacher.OnRefreshListener.
     */
    public interface OnRefreshListener {
        void onRefreshStarted(View view);
    }
}
