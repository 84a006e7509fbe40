/*
 * Shows a settings screen with three language buttons and, on devices that AppSettings reports as
 * having GPS, a location-tracking switch. Once the activity exists, the fragment checks the button
 * for the current language and attaches one shared listener to all three language buttons; a saved
 * language change restarts the app from SplashActivity. The tracking switch is written back to
 * AppSettings in onPause and compared with the value captured at start. The activity itself sets a
 * title in the current language and hides two menu items.
 */
package lv.lanribex.mobile.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;

import lv.lanribex.mobile.R;
import lv.lanribex.mobile.storage.AppSettings;
import lv.lanribex.mobile.ui.core.BaseActivity;
import lv.lanribex.mobile.ui.core.BaseFragment;
import lv.lanribex.mobile.ui.map.MapFragment;

public class SettingsActivity extends BaseActivity {
	
	public static class SettingsFragment extends BaseFragment {

		/**
		 * Each language button gets its language code as a tag in onActivityCreated, and the
		 * shared listener passes that tag to saveLanguage.
		 */
		CompoundButton mRussian, mLatvian, mEnglish;
		private OnCheckedChangeListener mChangeListener;
		private CompoundButton mLocation;
		/**
		 * Tracking flag as stored when the screen was set up; onPause compares the switch against
		 * it to detect an off-to-on change.
		 */
		private boolean mOldState;
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View layout = inflater.inflate(R.layout.settings_layout, container, false);
			
			// Only the visibility changes, so the switch stays in the layout and is still found in
			// onViewCreated whether GPS is present or not.
			if(AppSettings.getInstance().getHasGps(getActivity())) {
				layout.findViewById(R.id.current_location).setVisibility(View.VISIBLE);
				layout.findViewById(R.id.current_location_layout).setVisibility(View.VISIBLE);
			} else {
				layout.findViewById(R.id.current_location).setVisibility(View.GONE);
				layout.findViewById(R.id.current_location_layout).setVisibility(View.GONE);
			}
			return layout;
		}
		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);
			
			
			mRussian = (CompoundButton)view.findViewById(R.id.ru_lang_rb);
			mEnglish = (CompoundButton)view.findViewById(R.id.en_lang_rb);
			mLatvian = (CompoundButton)view.findViewById(R.id.lv_lang_rb);
			mLocation = (CompoundButton)view.findViewById(R.id.current_location);
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			
			// Only "en", "lv" and "ru" (any case) check a button; any other value leaves all three
			// unchecked.
			String lang = getContainedActivity().getLanguage();

			// These buttons are checked before the listener is attached further down, so the
			// initial selection does not save the language or restart the app.
			if (lang.equalsIgnoreCase("en")) {
				mEnglish.setChecked(true);
			} else if (lang.equalsIgnoreCase("lv")) {
				mLatvian.setChecked(true);
			} else if (lang.equalsIgnoreCase("ru")) {
				mRussian.setChecked(true);
			}
			
			mOldState = AppSettings.getInstance().isTrackLocation();
			mChangeListener = new OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// The restart below runs once, for the newly checked button, and only when the
					// language was saved; the unchecked button's event does nothing.
					if (isChecked && getContainedActivity().saveLanguage(buttonView.getTag().toString())) {

						// Labels are reloaded from string resources before the restart is started.
						mRussian.setText(R.string.russian);
						mEnglish.setText(R.string.en_lang);
						mLatvian.setText(R.string.lv_lang);

					// Restart from the splash screen so the new settings take effect
					AppSettings.getInstance().setIsFromSplash(true);
					Intent openHome = new Intent(getActivity(), SplashActivity.class);
	        		// Zero transitions are requested both before and after finish(), so neither
	        		// closing this screen nor opening the splash screen animates; CLEAR_TOP with
	        		// NEW_TASK makes the splash screen the start of the restart.
	        		getActivity().overridePendingTransition(0, 0);
	        		openHome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        		openHome.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	                getActivity().finish();
	        		getActivity().overridePendingTransition(0, 0);
	        		startActivity(openHome);
					}
				}
			};			
			
			// These tags are the strings passed to saveLanguage, so they must use the same codes
			// as the checks above.
			mLatvian.setTag("lv");
			mEnglish.setTag("en");
			mRussian.setTag("ru");

			mLatvian.setOnCheckedChangeListener(mChangeListener);
			mEnglish.setOnCheckedChangeListener(mChangeListener);
			mRussian.setOnCheckedChangeListener(mChangeListener);
			// The switch has no listener; its state is read only in onPause.
			mLocation.setChecked(AppSettings.getInstance().isTrackLocation());
		}
		
		@Override
		public void onPause() {
	
			super.onPause();
			// Example: opened with tracking off (mOldState false) and switched on, the ignore
			// flags are cleared and MapFragment.mAfterSettings is set; any other combination only
			// stores the switch value below.
			if (mLocation.isChecked() && !mOldState) {
				MapFragment.mAfterSettings = true;
				AppSettings.getInstance().setIgnoreGpsSetting(false);
				AppSettings.getInstance().setIgnoreNetworkSetting(false);
			}
			AppSettings.getInstance().setIsTrackLocation(mLocation.isChecked());
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MapFragment.isLbsRunning = false;
		setContentView(new SettingsFragment());
		setupActionBar();
		String lang = getLanguage();
		// Latvian is the default title; only exact lower-case "en" and "ru" change it, unlike the
		// case-insensitive check in the fragment.
		String string = "IESTATĪJUMI";
		if(lang.equals("en"))
			string = "SETTINGS";
		else if(lang.equals("ru"))
			string = "НАСТРОЙКИ";
		getSupportActionBar().setTitle(string);
		
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Removes the login and settings entries from this screen's menu.
		hideMenuItem(menu, R.id.menu_login);
		hideMenuItem(menu, R.id.menu_settings);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		
		// The action bar home button acts as back; handled items return true, all others go to the
		// base class.
		case android.R.id.home:
			onBackPressed();
			
			break;
			
		default:
			return super.onOptionsItemSelected(item);
		}
		
		return true;
	}
	
}
