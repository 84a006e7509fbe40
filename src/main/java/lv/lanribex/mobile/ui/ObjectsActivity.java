package lv.lanribex.mobile.ui;

import android.os.Bundle;

import lv.lanribex.mobile.storage.AppSettings;
import lv.lanribex.mobile.ui.core.BaseActivity;
import lv.lanribex.mobile.ui.core.BaseFragment;
import lv.lanribex.mobile.ui.map.MapFragment;

public class ObjectsActivity extends BaseActivity
{
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// turn off location based services
		MapFragment.isLbsRunning = false;

		BaseFragment fragment;

		// Without a session id the object list cannot be requested, so an error screen is shown
		// instead.
		if(AppSettings.getInstance().getSessionId() == null) {
			fragment = new ObjectsActivity$ErrorFragment();
		}
		else
		{
			fragment = new ObjectsActivity$CadasterObjectsListFragment();
		}
        setContentView(fragment);
    	setupActionBar();
	}

}
