/*
 * Hosts MyOrdersFragment, passing it the launching intent's extras as arguments, under a localized
 * action-bar title.
 */
package lv.lanribex.mobile.ui;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import lv.lanribex.mobile.R;
import lv.lanribex.mobile.ui.core.BaseActivity;
import lv.lanribex.mobile.ui.orders.MyOrdersFragment;

public class MyOrdersInSLSActivity  extends BaseActivity {

	/**
	 * The menu is rebuilt each time the activity returns to the front.
	 */
	protected void onResume() {
		super.onResume();
		supportInvalidateOptionsMenu();
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_orders_sls);
		
		MyOrdersFragment fragment =  new MyOrdersFragment();
		fragment.setArguments(getIntent().getExtras());
		
		// Only a fresh start adds the fragment; after recreation the fragment manager restores the
		// one already added, and adding again would stack a second copy.
		// executePendingTransactions attaches it before onCreate continues.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.content_container, fragment)
					.commit();
			getSupportFragmentManager().executePendingTransactions();
		}
		setupActionBar();
		getLanguage();
		String title = getString(R.string.sls_activity_title);
		getSupportActionBar().setTitle(title);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.order_my_empty, menu);
		// Returning true makes the inflated menu show; the home item goes back through
		// onOptionsItemSelected.
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}
	
}
