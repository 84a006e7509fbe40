/*
 * Fetches a URL's body as a UTF-8 string in the background with the support AsyncTaskLoader, using
 * GET or a form-encoded POST. A fresh load starts each time the loader starts and is cancelled on
 * stop or reset. The result goes to the single listener set by registerListener: the body on
 * success, or a timeout or failure callback when the body is null. deliverResult calls the
 * listener without a null check, so it must be registered before a result arrives.
 */
package lv.lanribex.mobile.loaders;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.util.ArrayList;

import lv.lanribex.mobile.api.core.HttpClientConfig;
import lv.lanribex.mobile.core.App;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ConnectTimeoutException;

public class UrlLoader extends AsyncTaskLoader<String> {

	public static enum RequestType {
		GET, POST;
	}

	/**
	 * onLoadComplete receives only non-null bodies; the two added callbacks cover a null result.
	 */
	public interface OnUrlLoadCompleteListener<D> extends OnLoadCompleteListener<D> {
		public abstract void onLoadTimeOut(Loader<D> loader);

		public abstract void onLoadFailed(Loader<D> loader);
	}

	private OnUrlLoadCompleteListener<String> mUrlLoaderListener;

	private String mUrl;
	private ArrayList<NameValuePair> mParams;
	private RequestType mRequestType;
	/**
	 * Written by the background load and read in deliverResult to tell a timeout from any other
	 * failure.
	 */
	private boolean timeOut = false;

	public UrlLoader(Context context, String url) {
		super(context);

		timeOut = false;
		mUrl = url;
		mRequestType = RequestType.GET;
	}

	public UrlLoader(Context context, String url, ArrayList<NameValuePair> params, RequestType requestType) {
		super(context);

		timeOut = false;
		mUrl = url;
		mParams = params;
		mRequestType = requestType;

	}
	@Override
	protected void onStartLoading() {
		// No result is cached, so every start sends a new request.
		forceLoad();
	}

	@Override
	protected void onStopLoading() {
		cancelLoad();
	}

	@Override
	protected void onReset() {
		super.onReset();

		// Ensure the loader is stopped
		onStopLoading();
	}

	/**
	 * Decodes as UTF-8. On a read error it returns null, so a cut-off body is reported as a failed
	 * load, not as a result.
	 */
	private String streamToString(InputStream is) {
		StringWriter sw = null;
		try {
			sw = new StringWriter();
			InputStreamReader in = new InputStreamReader(new BufferedInputStream(is), "UTF-8");
			try {
				int n;
				char[] buffer = new char[1024];
				while ((n = in.read(buffer)) != -1) sw.write(buffer, 0, n);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			if (App.DEBUG) {
				e.printStackTrace();
			}
			return null;
		}
		return sw.toString();
	}

	@Override
	public String loadInBackground() {

		String response = null;
		// Cleared on each load, so an earlier load's timeout is not reported for a later failure.
		timeOut = false;

		try {
			// Each load uses a new client from HttpClientConfig.
			HttpClient httpClient = HttpClientConfig.getNewHttpClient();
			HttpUriRequest request = null;
			if (mRequestType.equals(RequestType.GET)) {
				request = new HttpGet(mUrl);
			} else {
				request = new HttpPost(mUrl);
				((HttpPost) request).setEntity(new UrlEncodedFormEntity(mParams));
			}

			HttpResponse httpResponse = httpClient.execute(request);

			// The status code is not inspected, so any response whose body reads fully counts as a
			// completed load.
			response = streamToString(httpResponse.getEntity().getContent());
		} catch (ConnectTimeoutException cte) {
			if (App.DEBUG) {
				cte.printStackTrace();
			}
			timeOut = true;

		} catch (Exception e) {
			if (App.DEBUG) {
				e.printStackTrace();
			}
		}

		return response;
	}

	@Override
	public void deliverResult(String data) {
		if (data != null) {

			mUrlLoaderListener.onLoadComplete(this, data);

		} else {

			// The flag comes from the most recent load, because loadInBackground clears it at the
			// start.
			if (timeOut) {
				mUrlLoaderListener.onLoadTimeOut(this);
			} else {
				mUrlLoaderListener.onLoadFailed(this);
			}
		}
	}

	public void registerListener(OnUrlLoadCompleteListener<String> listener) {
		this.mUrlLoaderListener = listener;
	}

	public String getUrl() {
		return mUrl;
	}

}
