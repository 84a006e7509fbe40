/*
 * Shows the files attached to one order and lets the user open, email or share each of them. The
 * activity reads the OrderData parcelable stored under EXTRA_FILES_DATA, hands it to a
 * FilesFragment, and adds that fragment to the root view. The fragment fills a FilesAdapter from
 * the order's files and turns each tap into a three-choice dialog. Open and share use a local copy
 * under Downloader.STORAGE_PATH when one exists and otherwise start a Downloader. Email shows
 * SendFileDialogFragment, which runs GetFileCommand on a worker thread and reports the outcome
 * through ResponseDialogFragment.
 */
package lv.lanribex.mobile.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;

import lv.lanribex.mobile.R;
import lv.lanribex.mobile.api.APIException;
import lv.lanribex.mobile.api.GetFileCommand;
import lv.lanribex.mobile.api.core.APICommand;
import lv.lanribex.mobile.core.App;
import lv.lanribex.mobile.helpers.UrlHelper;
import lv.lanribex.mobile.helpers.Utils;
import lv.lanribex.mobile.loaders.Audit;
import lv.lanribex.mobile.loaders.Downloader;
import lv.lanribex.mobile.models.FileResponse;
import lv.lanribex.mobile.models.data.AbstractFileData;
import lv.lanribex.mobile.models.data.FileData;
import lv.lanribex.mobile.models.data.OrderData;
import lv.lanribex.mobile.storage.AppSettings;
import lv.lanribex.mobile.ui.adapters.FilesAdapter;
import lv.lanribex.mobile.ui.core.BaseActivity;

/**
 * Show list of files
 */
public class FilesActivity extends BaseActivity {

    /**
     * Intent extra key under which the caller must put the OrderData parcelable that onCreate
     * reads.
     */
    public static String EXTRA_FILES_DATA = "files_data";

    @Override
    protected void onResume() {
        super.onResume();
        supportInvalidateOptionsMenu(); // force to recreate menu
    }

    @Override
    protected void onCreate(Bundle saved) {
	super.onCreate(saved);
	setContentView(R.layout.activity_available_services);
	FilesFragment servicesFragment = new FilesFragment();
	// The extra must be present, because setObject stores whatever is read here and onCreateView
	// calls getFiles on it without a null check.
	OrderData fd = getIntent().getParcelableExtra(EXTRA_FILES_DATA);
	// The order must be set before the transaction below runs, since onCreateView reads it as soon
	// as the fragment is added.
	servicesFragment.setObject(fd);

	getSupportFragmentManager().beginTransaction().add(R.id.root, servicesFragment).commit();
	// Runs the add immediately, so the fragment's view already exists when setupActionBar runs
	// instead of at a later pass of the main loop.
	getSupportFragmentManager().executePendingTransactions();

	setupActionBar();

	getLanguage();
	// The resource format receives the literal "FILES" as its argument, and the whole result is
	// upper-cased in the default locale.
	String title = getString(R.string.title_order_files_lv, "FILES").toUpperCase();
	getSupportActionBar().setTitle(title);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
	final MenuInflater inflater = getMenuInflater();
        // Inflates the empty_menu resource; returning true lets the menu be shown.
        inflater.inflate(R.menu.empty_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean out = true;

        // The home (Up) button acts like the back key; any other item goes to the base class, and
        // its result is returned.
        switch (item.getItemId()) {
            case android.R.id.home:
        	onBackPressed();
                break;
            default:
        	out = super.onOptionsItemSelected(item);
                break;
        }
        return out;
    }


    /**
     * Lists the files of the order given through setObject and turns a tap on a row into a choice
     * dialog.
     */
    public static class FilesFragment extends Fragment {

        /**
         * Assigned through setObject before the fragment is attached; read only in onCreateView.
         */
        private OrderData mObject;

	@Override
        public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
            View root = inflater.inflate(R.layout.fragment_available_services, container, false);
            ListView list = (ListView) root.findViewById(R.id.list);
            final FilesAdapter adapter = new FilesAdapter(getActivity());

	    // Files are added one at a time, in the order getFiles returns them, so list positions
	    // match that order.
	    for(FileData item : mObject.getFiles()) {
		adapter.add(item);
	    }

            list.setAdapter(adapter);

            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(final AdapterView<?> pView, final View pView1, final int position, final long pId) {
                    // The cast matches what the loop above added. The local path is STORAGE_PATH,
                    // then "/", then the server filename, so a file named a.pdf is looked for at
                    // STORAGE_PATH/a.pdf.
                    FileData item = (FileData) adapter.getItem(position);
                    File pdf = new File(Downloader.STORAGE_PATH + "/" + item.getFilename());
		    chooseWhatToDo(pdf, item);
                }
            });

            return root;
        }

	/**
	 * The three adapter entries are added in a fixed order, and their positions become the which
	 * values below: 0 is open, 1 is email, 2 is share.
	 */
	final void chooseWhatToDo(final File pdf, final AbstractFileData item) {
	    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	    ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.select_dialog_singlechoice);
		arrayAdapter.add(getResources().getString(R.string.label_open));
		arrayAdapter.add(getResources().getString(R.string.title_download_dialog));
		arrayAdapter.add(getResources().getString(R.string.label_share));

	    builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which){
		    // Case 0 opens the file if a local copy exists; otherwise it starts a Downloader with
		    // the download target against UrlHelper.getGisDownloadUrl(). Any index other than 0 or
		    // 1, which here can only be 2, is share. That branch records an ORDER_FILE_SHARE audit
		    // event with the item id before sharing an existing copy, or otherwise starts a
		    // Downloader with the share target.
		    switch(which) {
			case 0:
			    if (pdf.exists()) {
				openFile(getActivity(), pdf);
			    } else {
				Downloader downloader = new Downloader(getActivity(), item, Downloader.Target.download);
				downloader.execute(UrlHelper.getGisDownloadUrl());
			    }
			    break;
			case 1:
			    sendFile(item.getId());
			    break;
			default:
			    if (pdf.exists()) {
				Audit.send(Audit.EVENT.ORDER_FILE_SHARE, item != null ? item.getId() : null);
				shareFile(getActivity(), pdf);
			    } else {
				Downloader downloader = new Downloader(getActivity(), item, Downloader.Target.share);
				downloader.execute(UrlHelper.getGisDownloadUrl());
			    }
		    }
		}
	    });
	    builder.show();
	}

	// send file to email
	final void sendFile( final String fileId) {
	    // The activity and the file id are passed through the constructor, so they live only in
	    // this dialog instance.
	    DialogFragment dialog = new SendFileDialogFragment( getActivity(), fileId );
	    dialog.show(getActivity().getSupportFragmentManager(), "send");
	}
	public void setObject(final OrderData fd) {
            mObject = fd;
        }
    }


    // Send pdf by email dialog
    public static class SendFileDialogFragment extends DialogFragment {

	/**
	 * Activity captured at construction; the worker thread uses it to post back to the UI thread
	 * and to show the follow-up dialogs.
	 */
	FragmentActivity mActivity;

	final String mFileId;
	/**
	 * No-argument constructor for framework recreation. In this case mFileId is null and mActivity
	 * is never set.
	 */
	public SendFileDialogFragment() { 
	    mFileId = null;
	}

	@SuppressLint("ValidFragment")
	public SendFileDialogFragment( FragmentActivity activity, final String fileId ) { 
	    mActivity = activity; 
	    mFileId = fileId;
	}

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the Builder class for convenient dialog construction
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            LayoutInflater inflater = getActivity().getLayoutInflater();

            View view = inflater.inflate(R.layout.view_download_dialog, null);
            builder.setView(view);

            final EditText emailText = (EditText) view.findViewById(R.id.email);
	    // Text is black on Honeycomb (API 11) or newer and white on older versions.
	    emailText.setTextColor( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? Color.BLACK : Color.WHITE );
            builder.setTitle(R.string.title_download_dialog);
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    // The address is checked on the UI thread. Only a valid address starts a new
                    // thread for the network call, so the click handler returns at once.
                    if (Utils.isValidEmail(emailText.getText().toString())) {
                        // send file
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                        	APICommand<FileResponse> command = null;
				command = new GetFileCommand();
				
				
				// Request keys: session_id and language from AppSettings, the entered email, and
				// the file id given at construction.
				Bundle params = new Bundle();
				params.putString("session_id", AppSettings.getInstance().getSessionId());

				params.putString("language", AppSettings.getInstance().getLanguage());
				params.putString("email", emailText.getText().toString());
				params.putString("file_id", mFileId);
				try {
				    // A null response shows nothing. An APIException is only printed in debug
				    // builds, so in both cases the user gets no further dialog.
				    FileResponse response = command.execute(params);
				    if (response != null) {

					if (App.DEBUG) {
					    response.getMessage();
					}
					// Copied to a final local so the UI-thread runnable can capture it.
					final FileResponse sresponse = response;

					// Dialogs must be created on the UI thread, so the result is posted there
					// through mActivity.
					mActivity.runOnUiThread(new Runnable() {
					    @Override
					    public void run() {
						String title, message;
						if (sresponse.isSuccess()) {
						    title = mActivity.getString(R.string.title_download_dialog); 
						    message = mActivity.getString(R.string.msg_pdf_sent);
						} else {
						    title = mActivity.getString(R.string.title_error); 
						    // A failed response whose message equals, ignoring case, one of the
						    // three fixed strings here gets the no-access text. Any other failure
						    // gets the generic error text.
						    if ("Permission denied!".equalsIgnoreCase(sresponse.getMessage()) || "Nav ties\u012bbu!".equalsIgnoreCase(sresponse.getMessage()) || "\u0414\u043e\u0441\u0442\u0443\u043f \u0437\u0430\u043f\u0440\u0435\u0449\u0435\u043d!".equalsIgnoreCase(sresponse.getMessage())) {
							message = mActivity.getString(R.string.msg_err_no_access);
						    } else {
							message = mActivity.getString(R.string.msg_err_something_wrong);
						    }
						}
						ResponseDialogFragment resDialog = new ResponseDialogFragment(message, title);
						resDialog.show(mActivity.getSupportFragmentManager(), "response");
					    }
					});

				    }
				} catch (APIException e) {
				    if (App.DEBUG) {
					e.printStackTrace();
				    }
				}
                            }
                        }).start();
                    }  else {
                        // An invalid address shows an error dialog instead, and no request is
                        // sent. The email dialog still closes, because it uses the builder's
                        // standard positive button.
                        ResponseDialogFragment responseDialog = new ResponseDialogFragment(getString(R.string.msg_err_invalid_email), mActivity.getString(R.string.title_error));
                        responseDialog.show(mActivity.getSupportFragmentManager(), "response");
                    }
                }
            })
            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    getDialog().cancel();
                }
            });

            // Create the AlertDialog object and return it
            return builder.create();
        }

    }

    // Common response dialog
    public static class ResponseDialogFragment extends DialogFragment {
        /**
         * Set only by the constructors. A null title falls back to the download dialog title
         * string in onCreateDialog.
         */
        String mMessage;
        String mTitle;
        /**
         * Used when the framework recreates the dialog; both fields stay null, so the dialog shows
         * no message and uses the fallback title.
         */
        public ResponseDialogFragment(){}

        @SuppressLint("ValidFragment")
        public ResponseDialogFragment(String message) { mMessage = message; }
        @SuppressLint("ValidFragment")
        public ResponseDialogFragment(String message, String title) { mMessage = message; mTitle = title;}

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the Builder class for convenient dialog construction
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(mMessage)
		   .setTitle(mTitle != null ? mTitle : getString(R.string.title_download_dialog))
                   .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                       public void onClick(DialogInterface dialog, int id) {
                           getDialog().cancel();
                       }
            });
            // Create the AlertDialog object and return it
            return builder.create();
        }
    }
}
