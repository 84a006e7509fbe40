/*
 * Paged list screen driven by one loader. The view callbacks bind the list, empty, spinner and
 * content views. onActivityCreated starts loader 0 and hooks up pull-to-refresh, and
 * onLoadFinished puts each page into the adapter a subclass supplies. mCurrentPage feeds
 * onCreateParams, and mTotalCount from the first page limits paging. Load-more raises the page and
 * restarts the loader, while refresh returns to page 1 and restarts it. Loaders must be
 * BaseCommandListLoader instances, because their totals and error text are read by casting.
 */
package lv.lanribex.mobile.ui.core;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.List;

import lv.lanribex.mobile.R;
import lv.lanribex.mobile.api.core.CommandPagerParams;
import lv.lanribex.mobile.core.App;
import lv.lanribex.mobile.storage.AppSettings;
import lv.lanribex.mobile.ui.search.SearchResultFactory.ErrorDialog;
import lv.lanribex.mobile.widgets.LoadMoreListView;
import lv.lanribex.mobile.widgets.LoadMoreListView.OnLoadMoreListener;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher.OnRefreshListener;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public abstract class BaseListFragment<T> extends BaseFragment implements LoaderManager.LoaderCallbacks<List<T>> {
	public static final int LOADER_INDEX = 0;
	public LoadMoreListView listView;
	private ViewGroup emptyView;
	/**
	 * Null until setAdapter is called; rows delivered while it is null are dropped.
	 */
	protected ArrayAdapter<T> mAdapter;
	protected static int PER_PAGE = 25;
	/**
	 * 1-based page the next load asks for; page 1 replaces the list instead of extending it.
	 */
	protected int mCurrentPage = 1;
	private View loaderView;
	private View contentView;
	/**
	 * Item total the loader reports for the first page, compared against page times page size to
	 * stop paging.
	 */
	int mTotalCount;
	private String mMessage;

	/**
	 * The layout must provide the android list and empty ids plus progressBar1 and contentLayout,
	 * which onViewCreated looks up.
	 */
	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_list_layout,
				null, false);
	}

	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		listView = (LoadMoreListView) view.findViewById(android.R.id.list);
		emptyView = (ViewGroup) view.findViewById(android.R.id.empty);
		loaderView = view.findViewById(R.id.progressBar1);
		contentView = view.findViewById(R.id.contentLayout);
		// Forwards row clicks to onListItemClick, which does nothing here so subclasses can
		// override it.
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(final AdapterView<?> parent,
					final View view, final int position, final long id) {
				BaseListFragment.this.onListItemClick(listView,
						view, position, id);

			}
		});
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		listView.setEmptyView(emptyView);
		setListShown(false);
		// Id 0 matches LOADER_INDEX, which the refresh and load-more paths restart, so all three
		// use one loader.
		getLoaderManager().initLoader(0, getArguments(), this);
		if (getContainedActivity().getRefreshable() != null) {
			setOnRefreshListener(getContainedActivity().getRefreshable());
		}
		mCurrentPage = 1;

	}
	
	@Override
	public BaseActivity getContainedActivity(){
		return (BaseActivity)getActivity();
	}

	public void setEmptyView(final View view) {
		emptyView.removeAllViews();
		emptyView.addView(view);
	}

	public ArrayAdapter<T> getAdapter() {
		return mAdapter;
	}

	public void setAdapter(final ArrayAdapter<T> adapter) {
		mAdapter = adapter;
		listView.setAdapter(mAdapter);

	}

	public void setListShown(final boolean shown) {
		if (shown) {
			loaderView.setVisibility(View.GONE);
			contentView.setVisibility(View.VISIBLE);
		} else {
			loaderView.setVisibility(View.VISIBLE);
			contentView.setVisibility(View.GONE);
		}
	}

	public ListView getListView() {
		return listView;
	}

	public abstract void restarLoader();

	@Override
	public Loader<List<T>> onCreateLoader(final int arg0, final Bundle arg1) {
		return null;
	}

	/**
	 * Builds request parameters from the stored session id, the host's language, the current page
	 * and the page size, so setting mCurrentPage before a restart selects the page fetched.
	 */
	public CommandPagerParams onCreateParams() {
		CommandPagerParams params = new CommandPagerParams(AppSettings
				.getInstance().getSessionId());
		params.setLanguage(getContainedActivity().getLanguage());
		params.setPage(mCurrentPage);
		params.setPerPage(PER_PAGE);

		return params;
	}

	@Override
	public void onLoadFinished(final Loader<List<T>> loader,
			final List<T> list) {

		// Hides the spinner first, even when the page is empty or an error is reported.
		setListShown(true);
		if (mAdapter != null) {
			// Page 1 replaces the contents; later pages append, so page 2 adds its rows after the
			// first 25.
			if (mCurrentPage == 1) {
				mAdapter.clear();
			}

			for (T object : list) {
				mAdapter.add(object);
			}
		}
		if (getContainedActivity().getRefreshable() != null) {
			getContainedActivity().getRefreshable().setRefreshComplete();
		}
		if (listView != null) {
			listView.onLoadMoreComplete();
		}
		
			// Total, message and load-more listener come only from the first page, so later pages
			// cannot change the paging limit.
			if (mCurrentPage == 1) {
				mTotalCount = ((BaseCommandListLoader) loader).getTotalCount();
				mMessage = ((BaseCommandListLoader) loader).getMessage();
				listView.setOnLoadMoreListener(mOnLoadMoreListener);
			}
			
			final String errorMessage = ((BaseCommandListLoader) loader).getErrorMessage();
			// getErrorMessage must return a non-null string, where empty means no error. The
			// dialog is posted through a Handler on the current thread's looper, so it opens on a
			// later message pass rather than inside this callback.
			if (errorMessage.length() > 0){
				new Handler(){
				    @Override
				    public void handleMessage(Message msg) {
				    	if (msg.what == 7003){
				    		ErrorDialog.show(getActivity(), errorMessage, (BaseCommandListLoader) loader);
				    	}
				    }
				}.sendEmptyMessage(7003);
			}

	}

	@Override
	public void onLoaderReset(final Loader<List<T>> arg0) {
		// Drops rows tied to the discarded loader and stops any refresh indicator still running.
		if (mAdapter != null) {
			mAdapter.clear();
		}
		if (getContainedActivity().getRefreshable() != null) {
			getContainedActivity().getRefreshable().setRefreshComplete();
		}
	}

	public void onListItemClick(final ListView l, final View v,
			final int position, final long id) {

	}

	private final OnRefreshListener mOnRefreshListener = new OnRefreshListener() {
		@Override
		public void onRefreshStarted(final View view) {
			// Resets to page 1 before restarting, so onLoadFinished clears the list and rereads
			// the total.
			clearAdapter();
			getLoaderManager().restartLoader(LOADER_INDEX, getArguments(),
					BaseListFragment.this);
		}
	};

	public void clearAdapter() {
		if (mAdapter != null) {
			mAdapter.clear();
		}
		mCurrentPage = 1;
		setListShown(false);
	}

	private final OnLoadMoreListener mOnLoadMoreListener = new OnLoadMoreListener() {
		@Override
		public void onLoadMore() {
			if (App.DEBUG)
				new StringBuilder("count: ").append(mTotalCount);
			// With 60 items and 25 per page: 25 < 60 loads page 2, 50 < 60 loads page 3, and 75 is
			// not below 60, so the footer is just completed.
			if (getTotalCount() < mTotalCount) {
				mCurrentPage++;
				getLoaderManager().restartLoader(LOADER_INDEX, getArguments(),
						BaseListFragment.this);
			} else {
				listView.onLoadMoreComplete();
			}
		}
	};

	/**
	 * Most items the loaded pages can hold, not the server total in mTotalCount.
	 */
	public int getTotalCount() {
		return mCurrentPage * PER_PAGE;
	}
	
	public void setOnRefreshListener(PullToRefreshAttacher attacher){
		// Does nothing before onViewCreated has bound the list view.
		if (getListView() != null){
		attacher.addRefreshableView(getListView(),
				null, mOnRefreshListener, true);
		}
	}

	

}
