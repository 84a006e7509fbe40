/*
 * Shows the files or the bills attached to an OrderInSls and lets the user open, send or share
 * each one. onCreate picks the mode from which extra is present: a files extra selects
 * FilesFragment, otherwise the bills extra is read and BillsFragment is used. The chosen fragment
 * gets the order through setObject before it is added, and each fragment builds its list from that
 * order in onCreateView. Tapping a row maps it to a file under Downloader.STORAGE_PATH. A file
 * already on disk is opened directly, while a missing one is fetched by Downloader from the GIS
 * download URL.
 */
package lv.lanribex.mobile.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;

import lv.lanribex.mobile.R;
import lv.lanribex.mobile.core.App;
import lv.lanribex.mobile.helpers.UrlHelper;
import lv.lanribex.mobile.loaders.Downloader;
import lv.lanribex.mobile.loaders.Downloader.Target;
import lv.lanribex.mobile.models.data.AbstractFileData;
import lv.lanribex.mobile.models.data.BillData;
import lv.lanribex.mobile.models.data.FileData;
import lv.lanribex.mobile.models.data.OrderInSls;
import lv.lanribex.mobile.ui.adapters.BillsAdapter;
import lv.lanribex.mobile.ui.adapters.FilesAdapter;
import lv.lanribex.mobile.ui.core.BaseActivity;
import lv.lanribex.mobile.ui.core.BaseFragment;

public class OrderInSlsFilesActivity extends BaseActivity
{
	/**
	 * Files take precedence: the bills key is consulted only when the files key yields null.
	 */
	public static String EXTRA_FILES_DATA = "files_data";
	public static String EXTRA_BILLS_DATA = "bills_data";
	
	/**
	 * Records which list the screen shows; it is set in onCreate together with the fragment
	 * choice.
	 */
	private ACTIVITY_TYPE mActivityType;

	@Override
	protected void onResume()
	{

		super.onResume();
		// Makes onCreateOptionsMenu run again each time the screen returns to the foreground.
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
		BaseDataFragment mainFragment;
		// Callers must pass one of the two extras, because both fragments read the order without a
		// null check.
		if (object == null) {
			object = getIntent().getParcelableExtra(EXTRA_BILLS_DATA);
			mActivityType = ACTIVITY_TYPE.BILLS;
			title = getString(R.string.order_in_sls_bills_title).toUpperCase();
			mainFragment = new BillsFragment();
		}
		else
		{
			mActivityType = ACTIVITY_TYPE.FILES;
			title = getString(R.string.order_in_sls_files_title).toUpperCase();
			mainFragment = new FilesFragment();
		}
		
		getSupportActionBar().setTitle(title);

		// This must come before the transaction: the fragment keeps the order only in this field
		// and reads it when its view is created.
		mainFragment.setObject(object);

		getSupportFragmentManager().beginTransaction()
			.add(R.id.body, mainFragment)
			.commit();

		// Runs the add immediately instead of later on the main loop, so the fragment is attached
		// by the time onCreate returns.
		getSupportFragmentManager().executePendingTransactions();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.activity_cadaster_objects_with_image, menu);
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean ret = false;
		// The Up (home) button behaves like Back; all other items are left to BaseActivity.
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

	enum ACTIVITY_TYPE
	{
		FILES,
		BILLS
	};

	/**
	 * Holds the order for its subclasses in a plain field, not in fragment arguments, so setObject
	 * must be called on each new instance before its view is built.
	 */
	public abstract static class BaseDataFragment extends BaseFragment {

		protected OrderInSls mObject;

		public void setObject(OrderInSls object) {
			mObject = object;
		}

	}

	public static class BillsFragment extends BaseDataFragment {
		private ProgressDialog progressDialog;

		@Override
		public void onResume() {
			super.onResume();
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.fragment_details, container, false);

			// setup list view
			ListView listView = (ListView) view.findViewById(R.id.listview);
			// Besides the bills, the adapter receives this fragment and the order's identificator.
			final BillsAdapter adapter = new BillsAdapter(getActivity(), this, mObject.getIdentificator());
			for(BillData billData : mObject.getBills()) {
				adapter.add(billData);
			}
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> viewParent, View view, int position, long id) {
					BillData billData = adapter.getItem(position);
					// The local path is built only from the storage directory and the bill's file
					// name, so two bills with the same name map to the same file.
					File file = new File(Downloader.STORAGE_PATH + "/" + billData.getFilename());
					chooseWhatToDo(file, billData);
				}
			});

			return view;
		}

		/**
		 * The dialog has a single open entry, so which is 0 here. Existence is checked at click
		 * time, not when the list was built, so a file downloaded in the meantime opens directly.
		 */
		final void chooseWhatToDo(final File file, final AbstractFileData data) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			final ArrayAdapter<String> arrayAtrapter = new ArrayAdapter<String>(getActivity(), android.R.layout.select_dialog_singlechoice);
			arrayAtrapter.add(getResources().getString(R.string.order_in_sls_openfile_title));
			builder.setAdapter(arrayAtrapter, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					boolean fileExist = file.exists();

					switch(which) {
					case 0:
						if(fileExist) {
							BaseActivity.openFile(getActivity(), file);
						} else {
							new Downloader(getActivity(), data, Downloader.Target.download).execute(UrlHelper.getGisDownloadUrl());
						}
						break;
					}
				}
			});
			builder.show();
		}
	}

	public static class FilesFragment extends BaseDataFragment {

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.fragment_details, container, false);

			// setup list view
			ListView listView = (ListView) view.findViewById(R.id.listview);
			final FilesAdapter adapter = new FilesAdapter(getActivity());
			for(FileData fileData : mObject.getFiles()) {
				adapter.add(fileData);
			}
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> viewParent, View view, int position, long id) {
					FileData fileData = adapter.getItem(position);
					File file = new File(Downloader.STORAGE_PATH + "/" + fileData.getFilename());
					chooseWhatToDo(file, fileData);
				}
			});
			return view;
		}

		/**
		 * Offers three entries in the order open, send, share, and the switch indices must stay in
		 * step with the order of the add calls. Open uses the local copy when it exists. Send
		 * passes only the file id to a dialog. Share always goes through Downloader with the share
		 * target, even when the file is already on disk.
		 */
		final void chooseWhatToDo(final File file, final AbstractFileData data) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			final ArrayAdapter<String> arrayAtrapter = new ArrayAdapter<String>(getActivity(), android.R.layout.select_dialog_singlechoice);
			arrayAtrapter.add(getResources().getString(R.string.order_in_sls_openfile_title));
			arrayAtrapter.add(getResources().getString(R.string.order_in_sls_sendfile_title));
			arrayAtrapter.add(getResources().getString(R.string.order_in_sls_sharefile_title));
			builder.setAdapter(arrayAtrapter, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					boolean fileExist = file.exists();

					switch(which) {
					case 0:
						if(fileExist) {
							BaseActivity.openFile(getActivity(), file);
						} else {
							new Downloader(getActivity(), data, Downloader.Target.download).execute(UrlHelper.getGisDownloadUrl());
						}
						break;
					case 1:
						sendFile(data.getId());
						break;
					default:
						new Downloader(getActivity(), data, Downloader.Target.share).execute(UrlHelper.getGisDownloadUrl());
						break;
					}
				}
			});
			builder.show();
		}

		/**
		 * Shows FilesActivity's send dialog for this file id, registered under the tag "send" in
		 * the activity's fragment manager.
		 */
		final void sendFile(String file_id) {
			if (App.DEBUG) {
			}
			FilesActivity.SendFileDialogFragment fragment = new FilesActivity.SendFileDialogFragment(getActivity(), file_id);
			fragment.show(getActivity().getSupportFragmentManager(),"send");
		}
	}
}
