/*
 * Downloads a file or bill from the server into a folder on external storage, then opens or shares
 * it. The constructor makes sure the folder exists, and execute starts a DownloadTask. The task
 * shows a cancellable progress dialog when the context is an Activity, and posts the session,
 * language, an id and the target as a form body. It streams the response into the folder and hands
 * a ResultObject to onPostExecute. A null result means success, after which the file is opened for
 * the download target or passed to sharing otherwise.
 */
package lv.lanribex.mobile.loaders;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.PowerManager;
import android.widget.Toast;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import lv.lanribex.mobile.R;
import lv.lanribex.mobile.core.App;
import lv.lanribex.mobile.models.data.AbstractFileData;
import lv.lanribex.mobile.models.data.FileData;
import lv.lanribex.mobile.storage.AppSettings;
import lv.lanribex.mobile.ui.core.BaseActivity;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Downloader {
	/**
	 * The constant's lowercase name is sent as the "target" form value through toString, so
	 * renaming a constant changes the request.
	 */
	public enum Target {
		download, share
	};

	/**
	 * ERROR results are shown as a "Download error" toast; INFO results as a message dialog, or a
	 * toast without an Activity.
	 */
	enum ObjectType {
		ERROR, INFO;
	}

	/**
	 * Non-null outcome of a DownloadTask; successful downloads return null instead of an instance.
	 */
	class ResultObject {

		final Downloader owner;
		private ObjectType objectType;
		private String text;

		public ResultObject(Downloader owner, ObjectType objectType, String text) {
			this.owner = owner;
			this.objectType = objectType;
			this.text = text;
		}

		public ObjectType getObjectType() {
			return objectType;
		}

		public void setObjectType(ObjectType objectType) {
			this.objectType = objectType;
		}

		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}

	}

	/**
	 * Computed once when the class loads; every downloaded file is written directly inside this
	 * folder.
	 */
	public final static String STORAGE_PATH = Environment.getExternalStorageDirectory() + "/lanribex.lv";
	AbstractFileData mData;
	Context mContext;
	ProgressDialog mProgressDialog;
	Target mTarget;

	/**
	 * When true, the constructor skips creating the storage folder.
	 */
	private boolean mIgnore = false;

	public Downloader(Context context, AbstractFileData data, Target target) {
		this(context, data, target, false);
	}

	public Downloader(Context context, AbstractFileData data, Target target, boolean ignore) {
		mContext = context;
		mData = data;
		// A null target falls back to download, so the request always carries a target and success
		// opens the file.
		mTarget = target == null ? Target.download : target;
		mIgnore = ignore;

		initStorage();
	}

	private void initStorage() {

		if (mIgnore == false) {

			File downloadFolder = new File(STORAGE_PATH);

			if (downloadFolder.exists() == false) {
				// mkdir creates only the last folder level and its result is not checked; if the
				// folder is still missing, opening the FileOutputStream fails and the task reports
				// an ERROR.
				downloadFolder.mkdir();
			}
		}
	}

	/**
	 * Returns at once; each call starts a separate background task for the same data.
	 */
	public void execute(String url) {
		new DownloadTask(this).execute(url);
	}

	/**
	 * Builds an application/x-www-form-urlencoded body with names and values UTF-8 encoded and
	 * joined by "&". For example, session_id "a b" and language "lv" give
	 * "session_id=a+b&language=lv", and an empty list gives "". A null value makes URLEncoder
	 * throw, which the task's catch turns into an ERROR result.
	 */
	final String getQuery(final List<NameValuePair> params) {
		try {
			StringBuilder result = new StringBuilder();
			boolean first = true;

			for (NameValuePair pair : params) {
				if (first) {
					first = false;
				}

				else {
					result.append("&");
				}

				result.append(URLEncoder.encode(pair.getName(), "UTF-8"));
				result.append("=");
				result.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
			}

			return result.toString();
		} catch (Throwable tx) {
			// The checked encoding exception passes through unchanged without a throws clause; the
			// throw keyword marks this point as the end of the method.
			throw rethrow(tx);
		}
	}

	// resolves a file name inside the storage folder, rejecting names that lead outside of it
	private static File resolveInStorage(String filename) throws IOException {
		// Both paths are made canonical, so ".." segments and symlinks are resolved first; for
		// example, "../x.pdf" resolves to the folder's parent and fails the prefix check.
		File base = new File(STORAGE_PATH).getCanonicalFile();
		File file = new File(base, filename).getCanonicalFile();
		// The trailing separator stops a sibling such as "lanribex.lvX" from matching. An empty or
		// "." name resolves to the base itself and is rejected.
		if (!file.getPath().startsWith(base.getPath() + File.separator)) {
			throw new IOException("Invalid file name: " + filename);
		}
		return file;
	}

	// rethrows the original exception unchanged, even if it is a checked one
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast to T is erased at run time, so the original throwable propagates as is.
		throw (T) thrown;
	}

	class DownloadTask extends AsyncTask<String, Integer, ResultObject> {

		/**
		 * The task reads its owner's context, data and target, and stores the progress dialog in
		 * the owner.
		 */
		final Downloader owner;

		DownloadTask(Downloader owner) {
			this.owner = owner;

		}

		@Override
		protected ResultObject doInBackground(String... sURL) {
			// take CPU lock to prevent CPU from going off if the user presses
			// power button during download
			PowerManager pm = (PowerManager) owner.mContext.getSystemService(Context.POWER_SERVICE);
			// The outer finally releases the lock on every exit, including the early returns and
			// the caught exceptions below.
			PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
			wl.acquire();

			try {
				HttpURLConnection connection = null;
				OutputStream outputStream = null;

				InputStream inputStream = null;

				try {
					URL url = new URL(sURL[0]);
					connection = (HttpURLConnection) url.openConnection();

					// Output is enabled so the form body can be written before the response is
					// read.
					connection.setRequestMethod("POST");
					connection.setDoInput(true);
					connection.setDoOutput(true);

					// request params
					List<NameValuePair> params = new ArrayList<NameValuePair>();

					String sessionId = AppSettings.getInstance().getSessionId();
					params.add(new BasicNameValuePair("session_id", sessionId));

					String language = AppSettings.getInstance().getLanguage();
					params.add(new BasicNameValuePair("language", language));

					// FileData ids are sent as attachment_id for public users or file_id
					// otherwise; any other AbstractFileData is sent as bill_id.
					if (owner.mData instanceof FileData) {
						String fileParameterName = AppSettings.isPublicUser() ? "attachment_id" : "file_id";
						String fileId = owner.mData.getId();
						params.add(new BasicNameValuePair(fileParameterName, fileId));
					} else {
						String id = owner.mData.getId();
						params.add(new BasicNameValuePair("bill_id", id));
					}

					String target = owner.mTarget.toString();
					params.add(new BasicNameValuePair("target", target));

					// getOutputStream already opens the connection, so the following connect call
					// has no further effect.
					OutputStream requestStream = connection.getOutputStream();
					BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(requestStream, "UTF-8"));
					String query = owner.getQuery(params);
					writer.write(query);
					writer.flush();
					writer.close();
					requestStream.close();

					// connect
					connection.connect();

					// A 403 becomes INFO with the localized no_such_file text; any other non-200
					// code becomes ERROR, for example "Server returned HTTP 500 Internal Server
					// Error".
					if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
						if (connection.getResponseCode() == HttpURLConnection.HTTP_FORBIDDEN) {
							return new ResultObject(owner, ObjectType.INFO, owner.mContext.getString(R.string.no_such_file));
						} else {
							return new ResultObject(owner, ObjectType.ERROR, "Server returned HTTP " + connection.getResponseCode() + " " + connection.getResponseMessage());
						}
					}

					// this will be useful to display download percentage might
					// be -1: server did not report the length
					int fileLength = connection.getContentLength();

					// input stream to read file
					inputStream = connection.getInputStream();
					// A rejected name throws IOException before any file is created, and the catch
					// reports it as an ERROR.
					File outputFile = resolveInStorage(owner.mData.getFilename());

					// out stream to write file
					outputStream = new FileOutputStream(outputFile);

					// Copies in 4096-byte chunks. Progress is a percentage, for example 8192 of
					// 20000 bytes gives 8192*100/20000 = 40. total is a long, so total*100 does
					// not overflow for large files.
					byte data[] = new byte[4096];
					long total = 0;
					int count;
					while ((count = inputStream.read(data)) != -1) {
						// allow canceling with back button
						if (isCancelled()) {
							// After cancel, AsyncTask calls onCancelled instead of onPostExecute,
							// so no success toast or file opening follows.
							return null;
						}
						total += count;
						// publishing the progress....
						if (fileLength > 0) // only if total length is known
							publishProgress((int) (total * 100 / fileLength));
						outputStream.write(data, 0, count);
					}
				} catch (Exception e) {

					if (App.DEBUG) {
						e.printStackTrace();
					}

					// Any failure, including a rejected file name or an encoding error, becomes an
					// ERROR carrying the exception's toString.
					return new ResultObject(owner, ObjectType.ERROR, e.toString());
				} finally {
					// Close errors are only logged, so they never replace the result already
					// returned.
					try {
						if (outputStream != null) {
							outputStream.close();
						}

						if (inputStream != null) {
							inputStream.close();
						}
					} catch (IOException ignored) {
						if (App.DEBUG) {
							ignored.printStackTrace();
						}
					}

					if (connection != null) {
						connection.disconnect();
					}
				}
			}

			finally {
				wl.release();
			}

			// Reached only when the copy loop ends normally, so null here means success.
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			if (owner.mContext != null && owner.mContext instanceof Activity) {

				// A dialog needs an Activity window; with any other context no dialog exists and
				// later callbacks skip it through null checks.
				owner.mProgressDialog = new ProgressDialog(owner.mContext);

				owner.mProgressDialog.setMessage(owner.mContext.getString(R.string.downloading_wait));
				// Starts indeterminate because the length may be unknown; onProgressUpdate
				// switches it to a 0–100 bar.
				owner.mProgressDialog.setIndeterminate(true);
				owner.mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				owner.mProgressDialog.setCancelable(true);
				owner.mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						// Cancelling the dialog cancels the task; the copy loop notices on its
						// next chunk and stops.
						DownloadTask.this.cancel(true);
					}
				});

				owner.mProgressDialog.show();
			}

		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
			// if we get here, length is known, now set indeterminate to false
			if (owner.mProgressDialog != null) {
				owner.mProgressDialog.setIndeterminate(false);
				owner.mProgressDialog.setMax(100);
				owner.mProgressDialog.setProgress(progress[0]);
			}

		}

		@Override
		protected void onPostExecute(ResultObject resultObject) {
			if (owner.mProgressDialog != null) {
				owner.mProgressDialog.dismiss();
			}

			// Null means success. ERROR shows a toast; INFO shows a dialog that only OK closes, or a
			// toast when the context is not an Activity, which a dialog needs for its window.
			if (resultObject != null) {
				if (ObjectType.ERROR.equals(resultObject.getObjectType())) {
					Toast.makeText(owner.mContext, "Download error: " + resultObject.getText(), Toast.LENGTH_LONG).show();
				} else if (!(owner.mContext instanceof Activity)) {
					Toast.makeText(owner.mContext, resultObject.getText(), Toast.LENGTH_LONG).show();
				} else {
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(owner.mContext);
					alertDialogBuilder.setTitle(R.string.app_name).setMessage(resultObject.getText());
					// set positive button: OK message
					alertDialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// if this button is clicked, close the dialog
							dialog.dismiss();
						}
					});

					alertDialogBuilder.setCancelable(false);

					AlertDialog alertDialog = alertDialogBuilder.create();
					alertDialog.show();
				}
			} else {
				// The toast works with any context, while opening or sharing below needs an
				// Activity.
				Toast.makeText(owner.mContext, "File downloaded", Toast.LENGTH_SHORT).show();

				if (owner.mContext != null && owner.mContext instanceof Activity) {
					// Any target other than download, that is share, sends the file to shareFile;
					// the path is rebuilt from STORAGE_PATH and the same file name.
					if (owner.mTarget != null && !owner.mTarget.equals(Target.download)) {
						BaseActivity.shareFile(owner.mContext, new File(STORAGE_PATH + "/" + owner.mData.getFilename()));
					} else {
						BaseActivity.openFile(owner.mContext, new File(STORAGE_PATH + "/" + owner.mData.getFilename()));
					}
				}
			}
		}
	}
}
