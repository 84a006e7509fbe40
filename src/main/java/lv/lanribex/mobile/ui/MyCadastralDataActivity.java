/*
 * Shows the signed-in user's cadastral objects and lets the user fetch their coordinates. Without
 * a session id the screen shows an error layout instead of the list. The list fragment loads its
 * rows through a loader that runs GetMyCadastralDataCommand. When loading ends it asks the
 * activity to rebuild the menu, which enables the coordinates item only while the list has
 * entries. Choosing that item runs the coordinates command on a worker thread behind a progress
 * dialog. The result then either opens another screen or shows the server's message or an
 * empty-result message in a dialog.
 */
package lv.lanribex.mobile.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;

import java.util.List;

import lv.lanribex.mobile.R;
import lv.lanribex.mobile.api.APIException;
import lv.lanribex.mobile.api.GetMyCadastralDataCommand;
import lv.lanribex.mobile.api.GetMyCadastralDataCoordsCommand;
import lv.lanribex.mobile.api.GetObjectsCommand.Params;
import lv.lanribex.mobile.api.core.APICommand;
import lv.lanribex.mobile.core.App;
import lv.lanribex.mobile.models.MyCadastralDataCoordsResponse;
import lv.lanribex.mobile.models.data.CadasterObject;
import lv.lanribex.mobile.storage.AppSettings;
import lv.lanribex.mobile.ui.adapters.MyCadastralDataAdapter;
import lv.lanribex.mobile.ui.core.ApplicationNavigation;
import lv.lanribex.mobile.ui.core.BaseActivity;
import lv.lanribex.mobile.ui.core.BaseCommandListLoader;
import lv.lanribex.mobile.ui.core.BaseFragment;
import lv.lanribex.mobile.ui.core.BaseListFragment;
import lv.lanribex.mobile.ui.map.MapFragment;

public class MyCadastralDataActivity extends BaseActivity {

	/**
	 * Holds either the list or the error fragment, chosen once in onCreate; onCreateOptionsMenu
	 * reads it to decide whether coordinates can be requested.
	 */
	private Fragment fragment;
	ProgressDialog mProgressDialog;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Window window = getWindow(); 
		// Must run before setContentView, since window features cannot be requested once content
		// is set; it enables the title-bar spinner that setProgressBarIndeterminateVisibility
		// toggles.
		window.requestFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		
		MapFragment.isLbsRunning = false;

		// The session id decides the screen: without one the error layout is shown, and the
		// coordinates item stays disabled because the fragment is not the list fragment.
		if(AppSettings.getInstance().getSessionId()==null){
			fragment = new ErrorFragment();
		}else{
			fragment = new CadasterObjectsListFragment();
		}
		
		setContentView(fragment);
		
		setupActionBar();
		
		getLanguage();
		String title = getString(R.string.app_title_my_cadastral_data);
		getSupportActionBar().setTitle(title);
		setProgressBarIndeterminateVisibility(false);
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.cadaster_my_data, menu);
		MenuItem getCoordItem=(MenuItem) menu.findItem(R.id.mn_my_cadaster_coord);
		// Enabled only when the list fragment exists and its adapter holds at least one row;
		// before loading ends the adapter is null or empty, so the item starts disabled until
		// onLoadFinished rebuilds the menu.
		if(fragment !=null && fragment.getClass().equals(CadasterObjectsListFragment.class) && ((CadasterObjectsListFragment)fragment).getAdapter()!=null &&
				!((CadasterObjectsListFragment)fragment).getAdapter().isEmpty()){
			getCoordItem.setEnabled(true);
		}else{
			getCoordItem.setEnabled(false);
		}
		
		return super.onCreateOptionsMenu(menu);
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		
		case R.id.mn_my_cadaster_coord:
			getCoords();
			break;
		
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A coordinates request still running must not leave its progress window behind.
		if (mProgressDialog != null)
			mProgressDialog.dismiss();
	}

	/**
	 * Get coords command
	 */
	private void getCoords() {
		// The title spinner and the modal dialog both stay up until one of the UI-thread callbacks
		// below hides them.
		setProgressBarIndeterminateVisibility(true);
		mProgressDialog = ProgressDialog.show(MyCadastralDataActivity.this, "Lanribex.lv", getString(R.string.cadaster_my_cadastral_data_coord_loading),
				true);
		// The command blocks on the network, so it runs off the main thread, and every view change
		// is posted back with runOnUiThread.
		new Thread(new Runnable() {

			@Override
			public void run() {
				APICommand command = new GetMyCadastralDataCoordsCommand();
				Bundle parameters = new Bundle();
				parameters.putString("session_id", AppSettings.getInstance().getSessionId());
				parameters.putString("language", AppSettings.getInstance().getLanguage());
				try {

					@SuppressWarnings("unchecked")
					final
					MyCadastralDataCoordsResponse response = (MyCadastralDataCoordsResponse) command.execute(parameters);

					// A null response skips to the cleanup post below, so the progress disappears
					// without any message.
					if (response != null) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								if (mProgressDialog != null){
									mProgressDialog.dismiss();
								}
								// There are three outcomes: success with items opens the objects
								// screen, success with no items shows the empty-result text, and
								// failure shows the server's message.
								if(response.isSuccess()){
									if(response.getItems().size()>0){
										ApplicationNavigation.showMyCadastralObjects(MyCadastralDataActivity.this, response);
									}else{
										new ResponseDialogFragment(getString(R.string.cadaster_my_cadastral_data_coord_error_empty)).show(getSupportFragmentManager(), "response");
									}
								}else{
									new ResponseDialogFragment(response.getMessage()).show(getSupportFragmentManager(), "response");
								}
							}
						});
					}

					// Posted after any result handling, so the dialog and spinner are cleared on
					// every path that ends without an exception.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if (mProgressDialog != null){
								mProgressDialog.dismiss();
							}
							setProgressBarIndeterminateVisibility(false);
						}
					});

				} catch (APIException e) {
					// An APIException only clears the progress and shows the user no message; the
					// stack trace prints only in debug builds.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if (mProgressDialog != null){
								mProgressDialog.dismiss();
							}
							setProgressBarIndeterminateVisibility(false);
						}
					});
					if (App.DEBUG)
						e.printStackTrace();
				}
			}
		}).start();
	}
	
	
	

	/**
	 * Loads the session's cadastral objects through a loader and opens an object's details when
	 * its row is tapped.
	 */
	public static class CadasterObjectsListFragment extends BaseListFragment<CadasterObject> {

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			setAdapter(new MyCadastralDataAdapter(getActivity()));
		}

		@Override
		public Loader<List<CadasterObject>> onCreateLoader(int id, Bundle args) {
			// Wraps the base parameters from onCreateParams and adds the activity's current
			// language to the request.
			Params params = new Params(onCreateParams());
			params.setLanguage(getContainedActivity().getLanguage());
			return new BaseCommandListLoader<CadasterObject>(getActivity(), new GetMyCadastralDataCommand(), params);
		}

		@Override
		public void onLoadFinished(Loader<List<CadasterObject>> loader, List<CadasterObject> data) {
			// An empty result puts the detailed empty layout in place before the base class
			// handles the data.
			if (data.size() == 0) {
				View view = LayoutInflater.from(getActivity()).inflate(R.layout.view_empty_detailed, null);
				setEmptyView(view);
			}
			super.onLoadFinished(loader, data);
			// Rebuilding the menu makes onCreateOptionsMenu check the adapter again, so the
			// coordinates item becomes enabled once rows exist.
			getActivity().supportInvalidateOptionsMenu();
		}

		@Override
		public void onListItemClick(ListView l, View v, int position, long id) {
			CadasterObject item = (CadasterObject) l.getItemAtPosition(position);
			ApplicationNavigation.openCadasterObjectDetails(getActivity(), item,false,true);
		}

		@Override
		public void restarLoader() {
			// Clears the old rows and hides the list first, then restarts loader 0, so
			// onCreateLoader builds a fresh request with the current language.
			clearAdapter();
			super.setListShown(false);
			getLoaderManager().restartLoader(0, null, this);
		}
	}

	public static final class ErrorFragment extends BaseFragment {
		@Override
		public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.fragment_cadaster_my_data_error, null, false);
			return view;
		}
	}
	
	/**
	 * An alert with a single OK button that shows the message given to the constructor; the
	 * framework needs the no-argument constructor to recreate the fragment.
	 */
	public static class ResponseDialogFragment extends DialogFragment{
		
		String mMessage;
		
		public ResponseDialogFragment() {
		}
		
		@SuppressLint("ValidFragment")
		public ResponseDialogFragment(String message){
			mMessage = message;
		}
		
		/**
		 * The reply can come after the activity stopped or was destroyed (rotated, closed): it is
		 * shown when the activity returns, and dropped once the activity is gone.
		 */
		@Override
		public void show(FragmentManager manager, String tag) {
			// commitAllowingStateLoss lets the add go through after onSaveInstanceState, where a
			// plain commit would throw; a destroyed manager cannot take a transaction at all.
			if (!manager.isDestroyed())
				manager.beginTransaction().add(this, tag).commitAllowingStateLoss();
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	        builder.setMessage(mMessage)
	        	.setTitle(R.string.app_info)
	               .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
	                   public void onClick(DialogInterface dialog, int id) {
	                       // User clicked OK button
	                       ResponseDialogFragment.this.getDialog().cancel();
	                   }
	               });
	        return builder.create();
		}
		
	}
}
