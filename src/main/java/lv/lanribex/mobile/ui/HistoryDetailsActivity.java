package lv.lanribex.mobile.ui;

import android.os.Bundle;
import android.view.MenuItem;

import lv.lanribex.mobile.R;
import lv.lanribex.mobile.ui.core.BaseActivity;

/**
 * Shows one history entry. The fragment gets the id from EXTRA_HISTORY_ID, which is null if the
 * launching intent lacks that extra.
 */
public class HistoryDetailsActivity extends BaseActivity {

	public static String EXTRA_ORDER_DATA = "history_object";

	public static final String EXTRA_HISTORY_ID = "history_id";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		HistoryDetailsActivity$HistoryObjectDetailFragment fragment = new HistoryDetailsActivity$HistoryObjectDetailFragment();
		fragment.setHistoryId(getIntent().getStringExtra(EXTRA_HISTORY_ID));
		setContentView(fragment);
		
		setupActionBar();

		getLanguage();
		// The title is always shown upper-cased, whatever casing the string resource has.
		String title = getString(R.string.history_details_activity_title).toUpperCase();
		
		getSupportActionBar().setTitle(title);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// The action bar home button acts the same as the Back key.
			case android.R.id.home:
				onBackPressed();
				return true;
		}

		return super.onOptionsItemSelected(item);
	}
	

}
