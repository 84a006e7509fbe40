package lv.lanribex.mobile.ui;

import android.app.AlertDialog;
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
import lv.lanribex.mobile.core.App;
import lv.lanribex.mobile.helpers.UrlHelper;
import lv.lanribex.mobile.loaders.Downloader;
import lv.lanribex.mobile.loaders.Downloader.Target;
import lv.lanribex.mobile.models.data.AbstractFileData;
import lv.lanribex.mobile.models.data.FileData;
import lv.lanribex.mobile.ui.adapters.FilesAdapter;
import lv.lanribex.mobile.ui.core.BaseActivity;

/**
 * Lists an order's files. Each file can be opened, sent by its id, or shared.
 */
public class OrderInSlsFilesActivity$FilesFragment extends OrderInSlsFilesActivity$BaseDataFragment {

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
				// The local copy is expected at STORAGE_PATH plus the file's filename. Only the
				// open option consults it.
				File file = new File(Downloader.STORAGE_PATH + "/" + fileData.getFilename());
				chooseWhatToDo(file, fileData);
			}
		});
		return view;
	}

	final void chooseWhatToDo(final File file, final AbstractFileData data) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		final ArrayAdapter<String> arrayAtrapter = new ArrayAdapter<String>(getActivity(), android.R.layout.select_dialog_singlechoice);
		// The order of these entries fixes the which values handled below: 0 open, 1 send, 2
		// share. Reordering or inserting entries requires matching changes to the switch.
		arrayAtrapter.add(getResources().getString(R.string.order_in_sls_openfile_title));
		arrayAtrapter.add(getResources().getString(R.string.order_in_sls_sendfile_title));
		arrayAtrapter.add(getResources().getString(R.string.order_in_sls_sharefile_title));
		builder.setAdapter(arrayAtrapter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Checked when the option is tapped, so a file downloaded after the list was shown
				// is opened directly.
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
					// Sending needs only the file id, not a local copy.
					sendFile(data.getId());
					break;
				// Covers index 2 (share). Share always starts a download, even when the file is
				// already stored locally.
				default:
					new Downloader(getActivity(), data, Downloader.Target.share).execute(UrlHelper.getGisDownloadUrl());
					break;
				}
			}
		});
		builder.show();
	}

	/**
	 * Opens the send dialog for the given id under the fragment tag "send".
	 */
	final void sendFile(String file_id) {
		if (App.DEBUG) {
		}
		FilesActivity.SendFileDialogFragment fragment = new FilesActivity.SendFileDialogFragment(getActivity(), file_id);
		fragment.show(getActivity().getSupportFragmentManager(),"send");
	}
}
