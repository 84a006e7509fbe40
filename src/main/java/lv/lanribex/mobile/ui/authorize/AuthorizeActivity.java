/*
 * Lets the user sign in through one of two tabs, each swapping a new auth fragment into
 * R.id.fragment, and afterwards routes to the next screen. onCreate picks the visible tabs from
 * AppSettings. Public users see both tabs, with the first selected. Latvija.lv users, and
 * single-payment users with an empty type, see only the first tab; everyone else sees only the
 * second. startNeededActivity opens MarketActivity for INTENT_TO_BUY, carrying its extras, and
 * MapActivity otherwise.
 */
package lv.lanribex.mobile.ui.authorize;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import lv.lanribex.mobile.R;
import lv.lanribex.mobile.storage.AppSettings;
import lv.lanribex.mobile.ui.core.BaseActivity;
import lv.lanribex.mobile.ui.map.MapActivity;
import lv.lanribex.mobile.ui.market.MarketActivity;

public class AuthorizeActivity extends BaseActivity {

	FragmentManager fragmentManager;

	/**
	 * Position matters: selectTab shows AuthByLatvijaFragment for index 0 and
	 * AuthByLanribexFragment for index 1.
	 */
	private final int[] tabs = {R.id.tab_latvija, R.id.tab_lanribex};

	private final View.OnClickListener mOnTabSelectListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			selectTab(v.getId());
		}
	};

	/**
	 * INTENT ACTIONS
	 **/
	public static String INTENT_TO_BUY = "intent_to_buy";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_authorize);

		for (int id : tabs) {
			findViewById(id).setOnClickListener(mOnTabSelectListener);
		}

		// Must be set before any selectTab call, which uses it to build transactions.
		fragmentManager = getSupportFragmentManager();

		setupActionBar();

		String title;
		if (AppSettings.isPublicUser()) {
			title = getString(R.string.search_public).toUpperCase();
			selectTab(tabs[0]);
		} else {
			title = getString(R.string.authorize).toUpperCase();
			if ((AppSettings.getInstance().getUserType() != null && AppSettings.getInstance().getUserType().equals("Latvija.lv"))
					|| (AppSettings.getInstance().getUserType().isEmpty() && AppSettings.getInstance().isSinglePayment())) {

				selectTab(tabs[0]);
				findViewById(tabs[1]).setVisibility(View.GONE);
				// The remaining tab gets width 0 and weight 2, so the weight alone sizes it in the
				// row.
				findViewById(tabs[0]).setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 2));
			} else {
				findViewById(tabs[0]).setVisibility(View.GONE);
				findViewById(tabs[1]).setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 2));
				selectTab(tabs[1]);
			}
		}

		getSupportActionBar().setTitle(title);
	}

	/**
	 * A new fragment is created on every call, even when the tab is already selected, so
	 * reselecting replaces it with a fresh one.
	 */
	final void selectTab(int id) {
		for (int i = 0; i < tabs.length; i++) {
			int tabId = tabs[i];
			View tabView = findViewById(tabId);
			if (tabId == id) {
				tabView.setBackgroundColor(getResources().getColor(R.color.lighter_purple));
				Fragment fragment;
				FragmentTransaction transaction = fragmentManager.beginTransaction();
				if (i == 0) {
					fragment = new AuthByLatvijaFragment();
					transaction.replace(R.id.fragment, fragment);
				} else {
					fragment = new AuthByLanribexFragment();
					transaction.replace(R.id.fragment, fragment);
				}
				transaction.commit();
				// Runs the commit at once, so the new fragment is attached by the time selectTab
				// returns.
				getSupportFragmentManager().executePendingTransactions();
			} else {
				tabView.setBackgroundColor(getResources().getColor(R.color.darker_purple));
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				this.onBackPressed();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public void startNeededActivity() {
		Intent intent = null;

		// Any action other than INTENT_TO_BUY leaves intent null, and the check below falls back
		// to the map, the same as having no action.
		if (getIntent() != null && getIntent().getAction() != null) {
			if (getIntent().getAction().equals(AuthorizeActivity.INTENT_TO_BUY)) {
				intent = new Intent(this, MarketActivity.class);
				intent.putExtras(getIntent().getExtras());
			}
		} else {
			intent = new Intent(this, MapActivity.class);
		}

		if (intent == null) {
			intent = new Intent(this, MapActivity.class);
		}

		// Clearing the task means Back does not return to the sign-in screen.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
}
