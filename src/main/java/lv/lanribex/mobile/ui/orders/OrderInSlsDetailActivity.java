/*
 * Shows the details of one order, fetched by its id. The activity chooses PUBLIC or PRIVATE mode
 * from whether a session id is stored, builds a fragment with that mode and the id from its
 * intent, and installs it. onNewIntent repeats the same steps for a new intent. The fragment opens
 * a progress dialog, then starts loader 0 with the session id, order id and language. On
 * completion it fills title/value rows from the first returned item, shows the files,
 * related-service and invoice buttons only when the item has that data, and shows an info text
 * only when the rows overflow their scroll view.
 */
package lv.lanribex.mobile.ui.orders;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import lv.lanribex.mobile.R;
import lv.lanribex.mobile.api.GetOrderInSlsCommand;
import lv.lanribex.mobile.api.GetOrderInSlsCommand.Params;
import lv.lanribex.mobile.models.OrdersInSlsResponse;
import lv.lanribex.mobile.models.data.OrderInSls;
import lv.lanribex.mobile.storage.AppSettings;
import lv.lanribex.mobile.ui.HistoryDetailsActivity;
import lv.lanribex.mobile.ui.OrderInSlsFilesActivity;
import lv.lanribex.mobile.ui.core.BaseActivity;
import lv.lanribex.mobile.ui.core.BaseCommandLoader;
import lv.lanribex.mobile.ui.core.BaseFragment;
import lv.lanribex.mobile.ui.search.SearchResultFactory;
import lv.lanribex.mobile.widgets.GothamButton;

public class OrderInSlsDetailActivity extends BaseActivity {

	/**
	 * Intent extra key; its string value becomes the fragment's order id in both onCreate and
	 * onNewIntent.
	 */
	public static final String EXTRA_ORDER_ID = "order_id";

	public static final String EXTRA_ORDER = "order";

	public OrderInSlsDetailActivity() {
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// TextUtils.isEmpty is true for null as well as "", so a missing or empty session id
		// selects PUBLIC and any other value selects PRIVATE.
		Mode mode = TextUtils.isEmpty(AppSettings.getInstance().getSessionId()) ? Mode.PUBLIC : Mode.PRIVATE;
		OrderInSlsDetailFragment fragment = new OrderInSlsDetailFragment();
		fragment.setMode(mode);
		fragment.setOrderId(getIntent().getStringExtra(EXTRA_ORDER_ID));

		setContentView(fragment);

		setupActionBar();
		getLanguage();
		String title = getString(R.string.title_act_order_sls_details);
		getSupportActionBar().setTitle(title);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent makes getIntent below return the new order id instead of the
		// one that first started the activity.
		setIntent(intent);

		Mode mode = TextUtils.isEmpty(AppSettings.getInstance().getSessionId()) ? Mode.PUBLIC : Mode.PRIVATE;
		// This builds a fresh fragment exactly as onCreate does, reading the id from the new intent.
		OrderInSlsDetailFragment fragment = new OrderInSlsDetailFragment();
		fragment.setMode(mode);
		fragment.setOrderId(getIntent().getStringExtra(EXTRA_ORDER_ID));

		setContentView(fragment);

		setupActionBar();
		getLanguage();
		String title = getString(R.string.title_act_order_sls_details);
		getSupportActionBar().setTitle(title);
	}

	enum Mode {
		PUBLIC,
		PRIVATE
	}

	public static class OrderInSlsDetailFragment extends BaseFragment implements LoaderCallbacks<OrdersInSlsResponse> {

		/**
		 * Stays PUBLIC until setMode is called, which the activity does before installing the
		 * fragment.
		 */
		private Mode mMode = Mode.PUBLIC;

		private String mOrderId;

		private OrderInSls mOrder;

		private TextView mOrderNumberView;

		private LinearLayout mExpandList;

		private OrdersInSlsResponse mResponse;

		private ProgressDialog progressDialog;

		private GothamButton mFilesButton;
		private GothamButton mRelatedServiceButton;
		private GothamButton mInvoicesButton;

		ScrollView mInfoExpandView;
		TextView mInfoText;

		/**
		 * Set on the first delivered result; onResume reads it to decide whether to drop loader 0.
		 */
		private boolean mInfoLoaded = false;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			return inflater.inflate(R.layout.fragment_order_details, container, false);
		}

		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);

			mOrderNumberView = (TextView) view.findViewById(R.id.order_number_view);
			mExpandList = (LinearLayout) view.findViewById(R.id.expand_list);
			mFilesButton = (GothamButton) view.findViewById(R.id.files_button);
			mRelatedServiceButton = (GothamButton) view.findViewById(R.id.related_service_button);
			mInvoicesButton = (GothamButton) view.findViewById(R.id.invoices_button);

			// The cast needs expand_list to sit directly inside a ScrollView in the layout, or it
			// throws ClassCastException.
			mInfoExpandView = (ScrollView) mExpandList.getParent();
			mInfoText = (TextView) view.findViewById(R.id.info_text);
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);

			// The dialog is indeterminate and is dismissed in onLoadFinished; loader id 0 is the
			// same id that onResume destroys.
			progressDialog = ProgressDialog.show(getActivity(), "Lanribex.lv",getString(R.string.app_loading), true);
			getLoaderManager().initLoader(0, getArguments(), this);
		}

		public void setMode(Mode mode) {
			mMode = mode;
		}

		public void setOrder(OrderInSls order) {
			mOrder = order;
		}

		public void setOrderId(String id) {
			mOrderId = id;
		}

		private void showProgress(boolean show) {
		}

		@Override
		public Loader<OrdersInSlsResponse> onCreateLoader(int id, Bundle args) {
			// String.valueOf turns a null order id into the text "null", so a missing extra still
			// produces a request.
			Params params = new Params(AppSettings.getInstance().getSessionId(), String.valueOf(mOrderId));
			params.setLanguage(getContainedActivity().getLanguage());
			return new BaseCommandLoader<>(getActivity(), new GetOrderInSlsCommand(), params);
		}

		@Override
		public void onLoadFinished(Loader<OrdersInSlsResponse> loader, OrdersInSlsResponse result) {
			if (progressDialog != null)
				progressDialog.dismiss();

			// The cast holds because onCreateLoader returns a BaseCommandLoader, and the error
			// message is read from it further down.
			final BaseCommandLoader<OrdersInSlsResponse> finalLoader = (BaseCommandLoader<OrdersInSlsResponse>) loader;
			mInfoLoaded = true;
			mResponse = result;

			// Only the first item is shown. On failure or an empty or null list, no rows are added
			// and the three buttons keep their layout visibility.
			if (mResponse.isSuccess() && mResponse.getItems() != null && mResponse.getItems().size() > 0) {
				final OrderInSls order = mResponse.getItems().get(0);

				mOrderNumberView.setText(getString(R.string.detail_sls_order_number, order.getOrderNumber()));

				// Nothing clears mExpandList first, so each successful delivery appends another
				// seven rows in this order.
				addView(R.string.detail_sls_order_identifier, order.getIdentificator());
				addView(R.string.detail_sls_order_date, order.getOrderOutDate());
				addView(R.string.detail_sls_integrating_system, order.getServiceName());
				addView(R.string.detail_sls_object_identifier, order.getServiceObjectIdentificator());
				addView(R.string.detail_sls_planned_date, order.getPlannedDate());
				addView(R.string.detail_sls_order_status, order.getStatus());
				addView(R.string.detail_sls_last_status, order.getLastChangeDate());

				// The button appears only for a non-null, non-empty file list; the whole order is
				// passed to the files screen.
				if (order.getFiles() != null && order.getFiles().size() > 0) {
					mFilesButton.setVisibility(View.VISIBLE);
					mFilesButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(getActivity(), OrderInSlsFilesActivity.class);
							intent.putExtra(OrderInSlsFilesActivity.EXTRA_FILES_DATA, order);
							startActivity(intent);
						}
					});
				} else {
					mFilesButton.setVisibility(View.GONE);
				}

				// A non-null history id is enough to show the button; it is forwarded under the
				// "history_id" key.
				if (order.getHistoryId() != null) {
					mRelatedServiceButton.setVisibility(View.VISIBLE);
					mRelatedServiceButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(getActivity(), HistoryDetailsActivity.class);
							intent.putExtra("history_id", order.getHistoryId());
							startActivity(intent);
						}
					});
				} else {
					mRelatedServiceButton.setVisibility(View.GONE);
				}

				// Invoices open the same screen as files, told apart only by the extra key that
				// carries the order.
				if (order.getBills() != null && order.getBills().size() > 0) {
					mInvoicesButton.setVisibility(View.VISIBLE);
					mInvoicesButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(getActivity(), OrderInSlsFilesActivity.class);
							intent.putExtra(OrderInSlsFilesActivity.EXTRA_BILLS_DATA, order);
							startActivity(intent);
						}
					});
				} else {
					mInvoicesButton.setVisibility(View.GONE);
				}

				// The overflow check needs real heights, which exist only after layout, so this
				// waits for the next layout pass.
				mInfoExpandView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// The listener removes itself on its first call so the check runs once.
						// Below Jelly Bean only the older method name exists.
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
							mInfoExpandView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						} else {
							mInfoExpandView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
						}

						// The info text is visible only when the rows are taller than the scroll
						// view.
						if (willMyListScroll(mInfoExpandView)) {
							mInfoText.setVisibility(View.VISIBLE);
						} else {
							mInfoText.setVisibility(View.GONE);
						}
					}
				});
			}

			showProgress(false);

			// A non-empty message shows the error dialog; this check also runs after a successful
			// result.
			final String error = finalLoader.getErrorMessage();
			if (error.length() > 0) {
				// Sending a message defers the dialog to a later pass of the main thread's looper
				// rather than opening it inside the loader callback. The handler acts only on the
				// same what value it sends.
				new Handler() {
					@Override
					public void handleMessage(Message msg) {
						switch (msg.what) {
							case 7004:
								SearchResultFactory.ErrorDialog.show(getActivity(), error, finalLoader);
								break;
						}
					}
				}.sendEmptyMessage(7004);
			}
		}

		@Override
		public void onLoaderReset(Loader<OrdersInSlsResponse> loader) {}

		/**
		 * Inflates one row, styles it and appends it to mExpandList; the asset typeface is loaded
		 * again on every call.
		 */
		private void addView(int titleRes, String text) {
			View view = View.inflate(getActivity(), R.layout.element_detail_order_info, null);

			TextView titleView = (TextView) view.findViewById(R.id.detail_title);
			// setPadding takes raw pixels, so the spacing varies with screen density, while
			// setTextSize(18) is in sp.
			titleView.setPadding(16, 8, 16, 4);
			titleView.setTextColor(Color.parseColor("#58585B"));
			titleView.setTextSize(18);
			titleView.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/Gotham-Medium.otf"));
			TextView textView = (TextView) view.findViewById(R.id.detail_text);
			textView.setTextColor(Color.parseColor("#58585B"));
			textView.setPadding(16, 4, 16, 8);

			titleView.setText(getString(titleRes));

			// Null or empty text is shown as "-" so every row keeps a visible value.
			if (text != null && text.length() > 0) {
				textView.setText(text);
			} else {
				textView.setText("-");
			}
			mExpandList.addView(view);
		}

		// True when the scroll view's content is taller than the view itself
		final boolean willMyListScroll(ScrollView v) {
			// A null view or one with no child counts as not scrolling.
			if (v == null || v.getChildCount() <= 0) {
				return false;
			}

			View firstChild = v.getChildAt(0);
			int viewHeight = firstChild.getHeight();
			int measuredHeight = v.getHeight();
			int topPadding = v.getPaddingTop();
			int bottomPadding = v.getPaddingBottom();

			// Example: scroll view height 800, child 900, padding 10 + 10 gives 800 < 920, which
			// is true; with a child of 700, 800 < 720 is false.
			return measuredHeight < (viewHeight + topPadding + bottomPadding);
		}

		@Override
		public void onResume() {
			super.onResume();
			// Once a result has arrived, returning to this screen destroys loader 0. A later
			// initLoader then builds a new loader through onCreateLoader instead of reusing the
			// old result.
			if (mInfoLoaded)
				getLoaderManager().destroyLoader(0);
		}
	}
}
