package lv.lanribex.mobile.ui;

import android.os.AsyncTask;

import lv.lanribex.mobile.core.App;
import lv.lanribex.mobile.storage.AppSettings;
import lv.lanribex.mobile.ui.SplashActivity.SplashFragment;

/**
 * Loads both border geometries off the main thread into App, then decides the next screen.
 */
class SetLatviaBorders extends AsyncTask<String, Void, String> {

		final SplashFragment fragment;
		
		
		SetLatviaBorders(SplashFragment f) {
			super();
			this.fragment = f;
		}

		@Override
		protected String doInBackground(String... params) {
			// Stores null if the asset could not be parsed.
			App.getInstance().setLatviaBorders(fragment.getLatviaBorders());
			App.getInstance().setSeaBorders(fragment.getSeaBorders());
			
			return "success";
		}
		
		@Override
		protected void onPostExecute(String result) {
			// If the tutorial was read but the device is offline, nothing further starts from
			// here. If it was not read, the tutorial opens after 1000 ms.
			if(AppSettings.getInstance().isTutorialRead()) {
				if(fragment.getContainedActivity().isOnline()){
					fragment.getLoaderManager().initLoader(0, null, fragment);
				}
			}else {
				fragment.mHandler.postDelayed(fragment.mOpenHomeDelay, 1000);
			}
	    }
	}
