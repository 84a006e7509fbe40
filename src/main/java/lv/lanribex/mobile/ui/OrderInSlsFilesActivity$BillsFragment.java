package lv.lanribex.mobile.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.content.DialogInterface;

import java.io.File;

import lv.lanribex.mobile.R;
import lv.lanribex.mobile.helpers.UrlHelper;
import lv.lanribex.mobile.loaders.Downloader;
import lv.lanribex.mobile.loaders.Downloader.Target;
import lv.lanribex.mobile.models.data.AbstractFileData;
import lv.lanribex.mobile.models.data.BillData;
import lv.lanribex.mobile.ui.adapters.BillsAdapter;
import lv.lanribex.mobile.ui.core.BaseActivity;

/**
 * Lists an order's bills. Tapping a bill offers to open it, and downloads it first when no local
 * copy exists.
 */
public class OrderInSlsFilesActivity$BillsFragment extends OrderInSlsFilesActivity$BaseDataFragment {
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
		// mObject must already be set and non-null here. Its identificator is handed to the
		// adapter.
		final BillsAdapter adapter = new BillsAdapter(getActivity(), this, mObject.getIdentificator());
		for(BillData billData : mObject.getBills()) {
			adapter.add(billData);
		}
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> viewParent, View view, int position, long id) {
				BillData billData = adapter.getItem(position);
				// The local copy is expected at STORAGE_PATH plus the bill's filename. This path
				// decides between opening and downloading.
				File file = new File(Downloader.STORAGE_PATH + "/" + billData.getFilename());
				chooseWhatToDo(file, billData);
			}
		});
		
		return view;
	}

	final void chooseWhatToDo(final File file, final AbstractFileData data) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		final ArrayAdapter<String> arrayAtrapter = new ArrayAdapter<String>(getActivity(), android.R.layout.select_dialog_singlechoice);
		arrayAtrapter.add(getResources().getString(R.string.order_in_sls_openfile_title));
		builder.setAdapter(arrayAtrapter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Existence is checked when the option is tapped, not when the list was built. A
				// file stored since then opens directly.
				boolean fileExist = file.exists();

				// The dialog holds a single entry, so which is always 0.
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
