/*
 * Lists the signed-in user's cadaster objects and opens the detail screen for the one tapped.
 * Without a session id in AppSettings, onCreate shows a static error layout instead. Otherwise the
 * list fragment's loader runs GetObjectsCommand with that session id and the activity's language,
 * and the loaded objects fill an ArrayAdapter.
 */
package lv.lanribex.mobile.ui;

import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.List;

import lv.lanribex.mobile.R;
import lv.lanribex.mobile.api.GetObjectsCommand;
import lv.lanribex.mobile.api.GetObjectsCommand.Params;
import lv.lanribex.mobile.models.data.CadasterObject;
import lv.lanribex.mobile.storage.AppSettings;
import lv.lanribex.mobile.ui.core.ApplicationNavigation;
import lv.lanribex.mobile.ui.core.BaseActivity;
import lv.lanribex.mobile.ui.core.BaseCommandListLoader;
import lv.lanribex.mobile.ui.core.BaseFragment;
import lv.lanribex.mobile.ui.core.BaseListFragment;
import lv.lanribex.mobile.ui.map.MapFragment;

public class ObjectsActivity extends BaseActivity
{
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// turn off location based services
		MapFragment.isLbsRunning = false;

		BaseFragment fragment;

		// The session id is read once here and fixes which fragment the screen holds, so a later
		// sign-in shows the list only after the activity is created again.
		if(AppSettings.getInstance().getSessionId() == null) {
			fragment = new ErrorFragment();
		}
		else
		{
			fragment = new CadasterObjectsListFragment();
		}
        setContentView(fragment);
    	setupActionBar();
	}

	public static class CadasterObjectsListFragment extends
			BaseListFragment<CadasterObject> {

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			// An ArrayAdapter with a plain text row shows each CadasterObject through its
			// toString.
			setAdapter(new ArrayAdapter<CadasterObject>(getActivity(),
					android.R.layout.simple_list_item_1, android.R.id.text1));
		}

		@Override
		public Loader<List<CadasterObject>> onCreateLoader(int arg0, Bundle arg1) {
			GetObjectsCommand.Params params = new GetObjectsCommand.Params(AppSettings.getInstance().getSessionId());
			params.setLanguage(getContainedActivity().getLanguage());
			return new BaseCommandListLoader<CadasterObject>(getActivity(), new GetObjectsCommand(), params)
			{};
		}

		@Override
		public void onListItemClick(ListView listView, View view, int position,
				long id) {
			CadasterObject item = (CadasterObject) listView
					.getItemAtPosition(position);
			// The tapped object is passed straight to the detail screen with both flags left
			// false.
			ApplicationNavigation.openCadasterObjectDetails(getActivity(), item,
					false, false);
		}

		@Override
		public void restarLoader() {
		}
	}

	public static final class ErrorFragment extends BaseFragment {

		@Override
		public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			return inflater.inflate(R.layout.fragment_error, null);
		}
	}
}
