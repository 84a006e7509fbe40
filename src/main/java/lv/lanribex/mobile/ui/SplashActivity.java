/*
 * Startup screen that loads the Latvia border and sea geometries from asset JSON on a background
 * task, stores them in App, then decides where to go. If the tutorial has not been read it opens
 * TutorialActivity after one second; otherwise, when online, it starts a loader that runs
 * DisclaimerCommand with the stored session id and current language. The result routes to
 * MapActivity when AppSettings reports the disclaimer version as active, to DisclaimerActivity
 * with the response otherwise, to AuthPublic for a new session on a failure that carries a
 * message, or to an error dialog through the handler. The activity clears filters on create,
 * ignores the back button and relaunches itself on destroy when the after-settings flag is set.
 */
package lv.lanribex.mobile.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.esri.core.geometry.Geometry;
import com.esri.core.map.FeatureSet;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import lv.lanribex.mobile.R;
import lv.lanribex.mobile.api.DisclaimerCommand;
import lv.lanribex.mobile.core.App;
import lv.lanribex.mobile.models.DisclaimerResponse;
import lv.lanribex.mobile.storage.AppSettings;
import lv.lanribex.mobile.ui.authorize.AuthPublic;
import lv.lanribex.mobile.ui.core.BaseActivity;
import lv.lanribex.mobile.ui.core.BaseCommandLoader;
import lv.lanribex.mobile.ui.core.BaseFragment;
import lv.lanribex.mobile.ui.core.SessionDialog;
import lv.lanribex.mobile.ui.map.MapActivity;
import lv.lanribex.mobile.ui.map.WsError;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;

public class SplashActivity extends BaseActivity {
    
	public static class SplashFragment extends BaseFragment  implements LoaderCallbacks<DisclaimerResponse> {
		
		private SetLatviaBorders mBorders;
		/**
		 * Created with the fragment on the main thread, so the delayed tutorial launch runs there.
		 */
		final Handler mHandler = new Handler();
		  // Create runnable for posting
		final Runnable mOpenHomeDelay = new Runnable() {
	            public void run() {
	            	// The delayed launch can fire after the fragment has been detached; isAdded
	            	// prevents using a missing activity.
	            	if (isAdded())
	            		startActivity(new Intent(getActivity(), TutorialActivity.class));
	            }
		};
		
		
		/**
		 * Both border getters take the geometry of the first graphic only and return null when the
		 * asset could not be read; they are called from doInBackground on a worker thread.
		 */
		public Geometry getLatviaBorders() {
			FeatureSet featureSet = createFeatureSet("borders.json");
			if(featureSet != null)
				return featureSet.getGraphics()[0].getGeometry();
			else return null;
        }
		
        public Geometry getSeaBorders() {
        	FeatureSet featureSet = createFeatureSet("sea.json");
        	if(featureSet != null)
        		return featureSet.getGraphics()[0].getGeometry();
        	else return null;
        }
        
        
        /**
         * Returns null on any failure: a missing asset, malformed JSON or any other exception,
         * including one from getActivity() returning null because the fragment lost its activity,
         * since the resources are opened inside the try. Stack traces print only when App.DEBUG is
         * set.
         */
        public FeatureSet createFeatureSet(String filename) {
        	FeatureSet featureSet = null;
			JsonFactory factory = new JsonFactory();
			// The stream and the parser are closed on every path.
			try (InputStream iStream = getActivity().getAssets().open(filename);
					JsonParser parser = factory.createJsonParser(iStream)) {
				// Moves the parser onto the first token, where FeatureSet.fromJson starts reading.
				parser.nextToken();
				featureSet = FeatureSet.fromJson(parser);
				
			} catch (JsonParseException e) {
				if(App.DEBUG) e.printStackTrace();
			} catch (FileNotFoundException e) {
				if(App.DEBUG) e.printStackTrace();
			} catch (IOException e) {
				if(App.DEBUG) e.printStackTrace();
			} catch (Exception e) {
				if(App.DEBUG) e.printStackTrace();
			}
			
			return featureSet;
		}

        /**
         * Shows errors on the main thread and does nothing while another message is already
         * showing; only code 2, the wrong-credentials message, is handled, and both error paths in
         * onLoadFinished send it.
         */
        private Handler handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				if (!AppSettings.getInstance().isMessageShowing()) {
					switch (msg.what) {
					case 2:
						WsError.show(getActivity(), getActivity().getResources().getString(R.string.connection_wrong_credentials));
						break;
					}
				}
			};
		};

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			return inflater.inflate(R.layout.splash, container, false);
		}
		
		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			mBorders = new SetLatviaBorders(this);
			// From Honeycomb on, AsyncTask.execute() runs tasks one at a time, so the thread pool
			// executor is requested explicitly; older versions run execute() in parallel already.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
				mBorders.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			else
				mBorders.execute();
		}
		
		@Override
		public void onDestroy() {
			// Cancels the border task so that onPostExecute is not delivered to a destroyed
			// fragment.
			if (mBorders != null)mBorders.cancel(true);
			super.onDestroy();
		}
		
		@Override
		public Loader<DisclaimerResponse> onCreateLoader(int i, Bundle bundle) {
			// Sets the prefs name for the last connected account before the session id is read
			// from AppSettings.
			configPrefsName();
			DisclaimerCommand.Params params = new DisclaimerCommand.Params(AppSettings.getInstance().getSessionId());
			params.setLanguage(getContainedActivity().getLanguage());
			return new BaseCommandLoader<DisclaimerResponse>(getActivity(), new DisclaimerCommand(), params);
		}

		@Override
		public void onLoadFinished(Loader<DisclaimerResponse> loader, final DisclaimerResponse response) {
			if (response == null) {
				handler.sendEmptyMessage(2);
			} else {
				if (response.isSuccess()) {
					// Navigation continues only when checkSession returns false; otherwise nothing
					// more happens here.
					if (!SessionDialog.checkSession(getActivity(), response.getMessage())) {
						// The prefs name is cleared for the disclaimer version check and set again
						// by configPrefsName before either activity is started.
						AppSettings.setPrefsName(null);
						if (AppSettings.getInstance().isDisclaimerActive(response.getVersion())) {
							configPrefsName();
							startActivity(new Intent(getActivity(), MapActivity.class));
							getActivity().finish();
						} else {
							configPrefsName();

							startActivity(new Intent(getActivity(), DisclaimerActivity.class).putExtra("disclaimer", response));
							getActivity().finish();
						}
					}
				} else {
					// A failure with a message starts a new public session with this fragment
					// passed to AuthPublic; a failure without one is shown as wrong credentials.
					if (response.getMessage() != null) {

						new AuthPublic(getActivity(), this).generateSession();
					} else
						handler.sendEmptyMessage(2);
				}
			}
		}

		@Override
		public void onLoaderReset(Loader<DisclaimerResponse> arg0) {
		}
		
		private void configPrefsName() {
			// Only a non-null name other than "Public" becomes the prefs name; otherwise the
			// current prefs name is left unchanged.
			if (AppSettings.getInstance().getLastConnected() != null && !AppSettings.getInstance().getLastConnected().equals("Public"))
				AppSettings.setPrefsName(AppSettings.getInstance().getLastConnected());
		}

		/**
		 * Static class holding the fragment in a field; the fragment cancels it in onDestroy.
		 */
		static class SetLatviaBorders extends AsyncTask<String, Void, String> {

			final SplashFragment fragment;


			SetLatviaBorders(SplashFragment f) {
				super();
				this.fragment = f;
			}

			@Override
			protected String doInBackground(String... params) {
				App.getInstance().setLatviaBorders(fragment.getLatviaBorders());
				App.getInstance().setSeaBorders(fragment.getSeaBorders());

				return "success";
			}

			@Override
			protected void onPostExecute(String result) {
				// With the tutorial read but no connection, no loader starts and the screen stays
				// as it is.
				if(AppSettings.getInstance().isTutorialRead()) {
					if(fragment.getContainedActivity().isOnline()){
						fragment.getLoaderManager().initLoader(0, null, fragment);
					}
				}else {
					// Opens the tutorial after 1000 ms through the fragment's main-thread handler.
					fragment.mHandler.postDelayed(fragment.mOpenHomeDelay, 1000);
				}
			}
		}
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
		// Filters are cleared on every launch of the splash screen.
		AppSettings.getInstance().clearFilters();
    	
		setFullScreen();

    	getLanguage();
    	
    	setContentView(new SplashActivity.SplashFragment());
    }
	
	@Override
	public void onBackPressed() {
	};
	
	@Override
	protected void onDestroy() {
		// The flag is cleared before the relaunch, so the new instance's own onDestroy does not
		// relaunch again.
		if(AppSettings.getInstance().getAfterSettings()) {
			AppSettings.getInstance().setAfterSettings(false);
            Intent openHome = new Intent(this, SplashActivity.class);
    		overridePendingTransition(0, 0);
    		openHome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    		openHome.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            finish();
    		overridePendingTransition(0, 0);
    		startActivity(openHome);
         }
		super.onDestroy();
	}
}
