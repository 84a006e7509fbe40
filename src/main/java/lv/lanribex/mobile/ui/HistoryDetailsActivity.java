/*
 * Shows the details of one history record. The activity passes the id from its intent to a
 * fragment, which loads the record through a command loader and fills a list of label and value
 * rows. Loading starts in onActivityCreated behind a progress dialog. onLoadFinished dismisses the
 * dialog and renders the first returned item. It shows the files and related-services buttons only
 * when the item has data for them, and it delays a scroll-hint check until after layout. A
 * non-empty loader error is sent to a Handler, which opens an error dialog on a later pass of the
 * message queue.
 */
package lv.lanribex.mobile.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import lv.lanribex.mobile.R;
import lv.lanribex.mobile.api.GetHistoryCommand;
import lv.lanribex.mobile.api.GetHistoryCommand.Params;
import lv.lanribex.mobile.models.HistoryResponse;
import lv.lanribex.mobile.models.data.OrderData;
import lv.lanribex.mobile.storage.AppSettings;
import lv.lanribex.mobile.ui.core.BaseActivity;
import lv.lanribex.mobile.ui.core.BaseCommandLoader;
import lv.lanribex.mobile.ui.core.BaseFragment;
import lv.lanribex.mobile.ui.search.SearchResultFactory.ErrorDialog;
import lv.lanribex.mobile.widgets.GothamButton;

public class HistoryDetailsActivity extends BaseActivity {

	public static String EXTRA_ORDER_DATA = "history_object";

	/**
	 * Intent key for the string handed to the fragment as the history id to load.
	 */
	public static final String EXTRA_HISTORY_ID = "history_id";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		HistoryObjectDetailFragment fragment = new HistoryObjectDetailFragment();
		// The id must be set before the loader is created, because onCreateLoader reads
		// mHistoryId. A missing extra leaves it null.
		fragment.setHistoryId(getIntent().getStringExtra(EXTRA_HISTORY_ID));
		setContentView(fragment);
		
		setupActionBar();

		getLanguage();
		// The title comes from a string resource and is upper-cased using the default locale.
		String title = getString(R.string.history_details_activity_title).toUpperCase();
		
		getSupportActionBar().setTitle(title);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The action-bar home button acts like the Back key. Other items go to the base class.
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Loads one history record by id and renders it. setHistoryId must be called before
	 * onActivityCreated starts loader 0.
	 */
	public static class HistoryObjectDetailFragment extends BaseFragment
		implements LoaderManager.LoaderCallbacks<HistoryResponse>
	{

		/**
		 * Appends one label/value row to mExpandList. The label comes from string resource labelId. The font
		 * is loaded from assets on every call.
		 */
		private void addView(int labelId, String value)
		{
			View view = View.inflate(getActivity(), 2130903075, null);
			TextView textview = (TextView)view.findViewById(2131558438);
			textview.setPadding(16, 8, 16, 4);
			textview.setTextColor(Color.parseColor("#58585B"));
			textview.setTextSize(18F);
			Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Gotham-Medium.otf");
			textview.setTypeface(typeface);
			TextView valueView = (TextView)view.findViewById(2131558480);
			valueView.setTextColor(Color.parseColor("#58585B"));
			valueView.setPadding(16, 4, 16, 8);
			textview.setText(getString(labelId));
			// A null or empty value shows a dash, so every label still gets a visible value row.
			if (value != null && value.length() > 0)
			{
				valueView.setText(value);
			} else
			{
				valueView.setText("-");
			}
			// Rows are only appended, never cleared, so a second delivery to onLoadFinished adds a
			// second set of rows.
			mExpandList.addView(view);
		}

		public void onActivityCreated(Bundle bundle)
		{
			super.onActivityCreated(bundle);
			// The dialog is indeterminate and stays up until onLoadFinished dismisses it through
			// this field.
			progressDialog = ProgressDialog.show(getActivity(), "Lanribex.lv", getString(2131099807), true);
			// Loader id 0 is the one onResume later destroys. onCreateLoader builds its params
			// from fields, not from the bundle passed here.
			getLoaderManager().initLoader(0, getArguments(), this);
		}

		public Loader<HistoryResponse> onCreateLoader(int i, Bundle bundle)
		{
			// The request combines the session id from AppSettings, the hosting activity's
			// language and the fragment's history id.
			GetHistoryCommand.Params params = new GetHistoryCommand.Params(AppSettings.getInstance().getSessionId());
			params.setLanguage(getContainedActivity().getLanguage());
			params.setId(mHistoryId);
			return new BaseCommandLoader<HistoryResponse>(getActivity(), new GetHistoryCommand(), params);
		}

		public View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle)
		{
			return layoutinflater.inflate(2130903087, viewgroup, false);
		}

		public void onLoadFinished(Loader<HistoryResponse> loader, HistoryResponse historyresponse)
		{
			BaseCommandLoader basecommandloader;
			if (progressDialog != null)
			{
				progressDialog.dismiss();
			}
			basecommandloader = (BaseCommandLoader)loader;
			// mInfoLoaded is set for any delivered result, even a failed one, so onResume then
			// destroys the loader.
			mInfoLoaded = true;
			mResponse = historyresponse;
			// Only the first item is rendered. A failed or empty response leaves the order number
			// and the row list as they were.
			if (mResponse.isSuccess() && mResponse.getItems() != null && mResponse.getItems().size() > 0)
			{
				OrderData data = (OrderData)mResponse.getItems().get(0);
				mOrderNumberView.setText(getString(2131099785, data.getId()));
				addView(2131099780, data.getClientIdentificator());
				addView(2131099795, data.getUserName());
				addView(2131099781, data.getDate2());
				addView(2131099792, data.getServiceName());
				addView(2131099789, data.getServiceObject());
				addView(2131099794, data.getServiceStatus());
				addView(2131099779, data.getChaneDate());
				// The files button needs a non-empty file list, but the related-services button
				// only needs a non-null order number, so an empty string still shows it.
				if (data.getFiles() != null && data.getFiles().size() > 0)
				{
					filesButton.setVisibility(View.VISIBLE);
					filesButton.setOnClickListener(new FilesClickListener(this, data));
				} else
				{
					filesButton.setVisibility(View.GONE);
				}
				if (data.getPaisOrderNumber() != null)
				{
					relatedServicesButton.setVisibility(View.VISIBLE);
					relatedServicesButton.setOnClickListener(new RelatedServicesClickListener(this, data));
				} else
				{
					relatedServicesButton.setVisibility(View.GONE);
				}
				// View heights are only known after layout, so the scroll check waits for the next
				// global layout pass.
				mInfoExpandView.getViewTreeObserver().addOnGlobalLayoutListener(new ScrollHintLayoutListener(this));
			}
			String errorMessage = basecommandloader.getErrorMessage();
			// An empty error message means no error. The message is checked even after a
			// successful render.
			if (errorMessage.length() > 0)
			{
				(new ErrorDialogHandler(this, errorMessage, basecommandloader)).sendEmptyMessage(7002);
			}
		}

		public void onLoaderReset(Loader<HistoryResponse> loader)
		{
		}

		public void onResume()
		{
			super.onResume();
			// Loader 0 is destroyed only after a result has arrived. Before that, resuming leaves
			// the pending load running.
			if (mInfoLoaded)
			{
				getLoaderManager().destroyLoader(0);
			}
		}

		public void onViewCreated(View view, Bundle bundle)
		{
			super.onViewCreated(view, bundle);
			mOrderNumberView = (TextView)view.findViewById(2131558452);
			mExpandList = (LinearLayout)view.findViewById(2131558434);
			filesButton = (GothamButton)view.findViewById(2131558567);
			relatedServicesButton = (GothamButton)view.findViewById(2131558566);
			// The scroll view is taken as the direct parent of the rows container, so the layout
			// must keep that nesting.
			mInfoExpandView = (ScrollView)mExpandList.getParent();
			mInfoText = (TextView)view.findViewById(2131558543);
		}

		public void setHistoryId(String historyId)
		{
			mHistoryId = historyId;
		}

		/**
		 * Scrolling is needed when the scroll view is shorter than its first child plus vertical
		 * padding. Example: a 600 px view with 20 px top and bottom padding scrolls once the child
		 * is taller than 560 px. A null or childless view returns false.
		 */
		final boolean willMyListScroll(ScrollView scrollview)
		{
			boolean willScroll = false;
			if (scrollview != null && scrollview.getChildCount() > 0)
			{
				int childHeight = scrollview.getChildAt(0).getHeight();
				if (scrollview.getHeight() < childHeight + scrollview.getPaddingTop() + scrollview.getPaddingBottom())
				{
					willScroll = true;
				}
			}
			return willScroll;
		}

		GothamButton filesButton;
		private LinearLayout mExpandList;
		private String mHistoryId;
		private boolean mInfoLoaded;
		ScrollView mInfoExpandView;
		TextView mInfoText;
		private OrderData mObject;
		private TextView mOrderNumberView;
		private HistoryResponse mResponse;
		private ProgressDialog progressDialog;
		GothamButton relatedServicesButton;

		public HistoryObjectDetailFragment()
		{
			mInfoLoaded = false;
		}

		/**
		 * Opens FilesActivity with the whole OrderData as an extra.
		 */
		static class FilesClickListener
			implements View.OnClickListener
		{

			final HistoryObjectDetailFragment fragment;
			final OrderData object;

			public void onClick(View view)
			{
				Intent intent = new Intent(fragment.getActivity(), FilesActivity.class);
				intent.putExtra(FilesActivity.EXTRA_FILES_DATA, object);
				fragment.startActivity(intent);
			}

			FilesClickListener(HistoryObjectDetailFragment fragment, OrderData orderdata)
			{
				this.fragment = fragment;
				object = orderdata;
			}
		}

		/**
		 * Opens MyOrdersInSLSActivity with the order number under the key order_id.
		 */
		static class RelatedServicesClickListener
			implements View.OnClickListener
		{

			final HistoryObjectDetailFragment fragment;
			final OrderData object;

			public void onClick(View view)
			{
				Intent intent = new Intent(fragment.getActivity(), MyOrdersInSLSActivity.class);
				intent.putExtra("order_id", object.getPaisOrderNumber());
				fragment.startActivity(intent);
			}

			RelatedServicesClickListener(HistoryObjectDetailFragment fragment, OrderData orderdata)
			{
				this.fragment = fragment;
				object = orderdata;
			}
		}

		static class ScrollHintLayoutListener
			implements ViewTreeObserver.OnGlobalLayoutListener
		{

			final HistoryObjectDetailFragment fragment;

			public void onGlobalLayout()
			{
				// The listener removes itself on its first call, so the check runs once per
				// registration. Versions below JELLY_BEAN only have the older removal method.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
				{
					fragment.mInfoExpandView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				} else
				{
					fragment.mInfoExpandView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				}
				// Show the hint text only when the details list does not fit on screen
				if (fragment.willMyListScroll(fragment.mInfoExpandView))
				{
					fragment.mInfoText.setVisibility(View.VISIBLE);
					return;
				} else
				{
					fragment.mInfoText.setVisibility(View.GONE);
					return;
				}
			}

			ScrollHintLayoutListener(HistoryObjectDetailFragment fragment)
			{
				this.fragment = fragment;
			}
		}

		/**
		 * Reacts only to message 7002, the code onLoadFinished sends, and ignores all other
		 * messages.
		 */
		static class ErrorDialogHandler extends Handler
		{

			final HistoryObjectDetailFragment fragment;
			final String errorMessage;
			final BaseCommandLoader loader;

			public void handleMessage(Message message)
			{
				if (message.what == 7002)
				{
					ErrorDialog.show(fragment.getActivity(), errorMessage, loader);
				}
			}

			ErrorDialogHandler(HistoryObjectDetailFragment fragment, String message, BaseCommandLoader basecommandloader)
			{
				this.fragment = fragment;
				errorMessage = message;
				loader = basecommandloader;
			}
		}
	}
}
