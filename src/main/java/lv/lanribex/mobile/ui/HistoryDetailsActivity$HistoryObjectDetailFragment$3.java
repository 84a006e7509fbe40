package lv.lanribex.mobile.ui;

import android.os.Build;
import android.view.ViewTreeObserver;

/**
 * Runs after layout, once view heights are known, to decide whether the scroll hint should be
 * shown.
 */
class HistoryDetailsActivity$HistoryObjectDetailFragment$3
    implements ViewTreeObserver.OnGlobalLayoutListener
{

    final HistoryDetailsActivity$HistoryObjectDetailFragment fragment;

    public void onGlobalLayout()
    {
        // Below API 16 the method has the older name. Removing the listener first makes this run
        // once, not after every layout.
        if (Build.VERSION.SDK_INT < 16)
        {
            fragment.mInfoExpandView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        } else
        {
            fragment.mInfoExpandView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
        // Show the hint text only when the details list does not fit on screen
        if (fragment.willMyListScroll(fragment.mInfoExpandView))
        {
            // 0 is View.VISIBLE and 8 is View.GONE.
            fragment.mInfoText.setVisibility(0);
            return;
        } else
        {
            fragment.mInfoText.setVisibility(8);
            return;
        }
    }

    HistoryDetailsActivity$HistoryObjectDetailFragment$3(HistoryDetailsActivity$HistoryObjectDetailFragment fragment)
    {
        this.fragment = fragment;
    }
}
