/*
 * Adds paging to a ListView: scrolling to the end calls OnLoadMoreListener once, and the list
 * shows a spinner in a footer until the owner calls onLoadMoreComplete. mIsLoadingMore blocks
 * repeat calls from later scroll events while a load is running.
 */
package lv.lanribex.mobile.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

/**
 * ListView that asks its listener for the next page when the last row scrolls into view. A small
 * progress footer shows until onLoadMoreComplete.
 */
public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private OnLoadMoreListener mOnLoadMoreListener;
    private final ProgressBar mProgressBar;
    private boolean mIsLoadingMore = false;

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        FrameLayout footer = new FrameLayout(context);
        mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        mProgressBar.setVisibility(GONE);
        footer.addView(mProgressBar, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // The footer is not selectable and counts as a row in totalItemCount and getCount.
        addFooterView(footer, null, false);
        setOnScrollListener(this);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mOnLoadMoreListener = listener;
    }

    /**
     * True while the rows do not all fit on screen.
     */
    public boolean canViewScroll() {
        // getChildCount counts only the rows that are laid out on screen.
        return getChildCount() < getCount();
    }

    /**
     * Shows the footer and calls the listener, unless a load is already running.
     */
    public void onLoadMore() {
        // Without onLoadMoreComplete the flag stays set, and no further page is ever requested.
        if (mOnLoadMoreListener != null && !mIsLoadingMore) {
            mIsLoadingMore = true;
            mProgressBar.setVisibility(VISIBLE);
            mOnLoadMoreListener.onLoadMore();
        }
    }

    public void onLoadMoreComplete() {
        mIsLoadingMore = false;
        mProgressBar.setVisibility(GONE);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The list must overflow the screen and the last row must be visible. For example, with 10
        // rows visible of 25, a first visible row of 15 gives 25 >= 25, and a load starts.
        if (visibleItemCount < totalItemCount && firstVisibleItem + visibleItemCount >= totalItemCount) {
            onLoadMore();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}
