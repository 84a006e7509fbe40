package lv.lanribex.mobile.ui;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import lv.lanribex.mobile.R;
import lv.lanribex.mobile.models.data.OrderInSls;
import lv.lanribex.mobile.ui.core.BaseActivity;

/**
 * Shows either the files or the bills of an OrderInSls. The files extra is checked first and takes
 * priority.
 */
public class OrderInSlsFilesActivity extends BaseActivity
{
	public static String EXTRA_FILES_DATA = "files_data";
	public static String EXTRA_BILLS_DATA = "bills_data";
	
	private OrderInSlsFilesActivity$ACTIVITY_TYPE mActivityType;

	@Override
	protected void onResume()
	{

		super.onResume();
		// Rebuilds the options menu on every resume.
		supportInvalidateOptionsMenu();
	}

	@Override
	protected void onCreate(Bundle savedInstanceStates)
	{
		super.onCreate(savedInstanceStates);
		setContentView(R.layout.activity_base_container);

		OrderInSls object = getIntent().getParcelableExtra(EXTRA_FILES_DATA);
		
		setupActionBar();
		getLanguage();
		String title;
		OrderInSlsFilesActivity$BaseDataFragment mainFragment;
		// A missing files extra always means bills mode, even if the bills extra is missing too.
		// Both fragments dereference the object when building their view, so one of the two extras
		// must be present.
		if (object == null) {
			object = getIntent().getParcelableExtra(EXTRA_BILLS_DATA);
			mActivityType = OrderInSlsFilesActivity$ACTIVITY_TYPE.BILLS;
			title = getString(R.string.order_in_sls_bills_title).toUpperCase();
			mainFragment = new OrderInSlsFilesActivity$BillsFragment();
		}
		else
		{
			mActivityType = OrderInSlsFilesActivity$ACTIVITY_TYPE.FILES;
			title = getString(R.string.order_in_sls_files_title).toUpperCase();
			mainFragment = new OrderInSlsFilesActivity$FilesFragment();
		}
		
		getSupportActionBar().setTitle(title);

		// Must be called before the fragment is attached, because its onCreateView reads the
		// object.
		mainFragment.setObject(object);

		getSupportFragmentManager().beginTransaction()
			.add(R.id.body, mainFragment)
			.commit();

		getSupportFragmentManager().executePendingTransactions();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Always inflates the same menu in both modes.
		getMenuInflater().inflate(R.menu.activity_cadaster_objects_with_image, menu);
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean ret = false;
		switch(item.getItemId())
		{
			case android.R.id.home:
				onBackPressed();
				ret = true;
				break;
			default:
				ret = super.onOptionsItemSelected(item);
				break;
		}
		return ret;
	}
}
