/*
 * Lists the user's orders. With no session id the activity shows an error layout; otherwise it
 * shows a list fragment whose loader requests orders with the session id. When the launching
 * intent's action is "search", the fragment adds filters taken from that intent's extras. Tapping
 * a row opens that order's details, menu items open the filter or search screens, and an empty
 * result shows an empty-state view.
 */
package lv.lanribex.mobile.ui.orders;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.List;

import lv.lanribex.mobile.R;
import lv.lanribex.mobile.api.GetOrdersListCommand;
import lv.lanribex.mobile.models.data.Order;
import lv.lanribex.mobile.storage.AppSettings;
import lv.lanribex.mobile.ui.adapters.SearchOrdersAdapter;
import lv.lanribex.mobile.ui.core.ApplicationNavigation;
import lv.lanribex.mobile.ui.core.BaseActivity;
import lv.lanribex.mobile.ui.core.BaseCommandListLoader;
import lv.lanribex.mobile.ui.core.BaseFragment;
import lv.lanribex.mobile.ui.core.BaseListFragment;

public class OrdersActivity extends BaseActivity {

    public OrdersActivity() {
		
	}
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Only a null session id shows the error fragment; an empty string still goes to the list.
		setContentView(AppSettings.getInstance().getSessionId() == null ?
				new OrdersActivity.ErrorFragment() : new MyOrdersListFragment());
		setupActionBar();

		getSupportActionBar().setTitle(getResources().getString(R.string.title_act_my_orders));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_my_orders, menu);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_filter:
			ApplicationNavigation.openOrdersFilter(this);
			return true;
		case R.id.search_orders_action:
			ApplicationNavigation.openSearch(this);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}


	public static final class ErrorFragment extends BaseFragment {


		@Override
		public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			// With a null parent, the layout attributes on the inflated root are not applied.
			return inflater.inflate(R.layout.fragment_error_orders, null, false);
		}

		
	}

	public static class MyOrdersListFragment extends BaseListFragment<Order> {

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			// The adapter is set once the activity exists, since it is built with the activity as
			// its context.
			setAdapter(new SearchOrdersAdapter(getActivity()));
		}

		@Override
		public Loader<List<Order>> onCreateLoader(int i, Bundle bundle) {
			GetOrdersListCommand.Params params = new GetOrdersListCommand.Params(AppSettings.getInstance().getSessionId());
			// The language is always sent as "en" here, whatever the app's current language.
			params.setLanguage("en");

            // Filters apply only when the action is exactly "search"; any other action, or none,
            // loads the unfiltered list.
            if(getActivity().getIntent().getAction()!=null)
            {
                if(getActivity().getIntent().getAction().equals("search")){

					Intent intent=getActivity().getIntent();

					// Zero means no order number filter. A present OrderNumber extra must be digits
					// only, or Integer.valueOf throws NumberFormatException.
					int order_number=0;
					if(!TextUtils.isEmpty(intent.getStringExtra("OrderNumber"))){
						order_number=Integer.valueOf(intent.getStringExtra("OrderNumber"));
					}

					String order_date_from=intent.getStringExtra("OrderDateFrom");
					String order_date_to=intent.getStringExtra("OrderDateTo");
					String order_identificator=intent.getStringExtra("OrderIndentificator");
					// A present OrderStatus extra must be an OrdersInSlsFilterActivity.STATUS or
					// the cast throws; its searchValue is what is sent.
					String order_status=intent.hasExtra("OrderStatus") ? ((OrdersInSlsFilterActivity.STATUS)intent.getSerializableExtra("OrderStatus")).searchValue() : null;


					if(order_number!=0)
					{
						params.setSearchOrder(order_number);
					}

					// A missing or empty date or identifier extra skips that filter. The status
					// filter is set whenever the extra exists.
					if(!TextUtils.isEmpty(order_date_from)){
						params.setSearchOutDateFrom(order_date_from);
					}
					if(!TextUtils.isEmpty(order_date_to)){
						params.setSearchOutDateTo(order_date_to);
					}
					if(!TextUtils.isEmpty(order_identificator)){
						params.setSearchServiceObjectIdentificator(order_identificator);
					}
					if(order_status!=null){
						params.setSearchStatus(order_status);
					}
					// Shows the search layout in filtered mode, which requires the fragment's view
					// to exist when the loader is created.
					getView().findViewById(R.id.search_layout).setVisibility(View.VISIBLE);
                }
		}

			BaseCommandListLoader<Order> loader = new BaseCommandListLoader<Order>(getActivity(), new GetOrdersListCommand(), params);
			return loader;
		}

		@Override
		public void onLoadFinished(Loader<List<Order>> listLoader, List<Order> data) {
			super.onLoadFinished(listLoader, data);
			// data must be non-null here; an empty list swaps in the empty-orders view.
			if (data.size() == 0) {
				setEmptyView(LayoutInflater.from(getActivity()).inflate(R.layout.fragment_empty_orders, null));
			}
		}

		@Override
		public void restarLoader() {
			
		}

		@Override
		public void onListItemClick(ListView l, View v, int position, long id) {
			// The row's item comes from the list's adapter and must be an Order for the cast to
			// hold.
			Order order = (Order) l.getItemAtPosition(position);
			ApplicationNavigation.openOrderDetails(getActivity(), order, false);
		}
	}
}
