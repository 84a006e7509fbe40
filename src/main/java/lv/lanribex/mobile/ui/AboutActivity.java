/*
 * Shows a contacts screen with a call action and an email action. onCreate installs
 * AboutClientServiceFragment, whose click listeners start a phone call or go through the static
 * email helper. The helper builds a mailto URI and hands it to ACTION_SENDTO. The action-bar title
 * is picked from getLanguage(), and the options menu hides the feedback and log-out entries. The
 * Up button goes through onBackPressed.
 */
package lv.lanribex.mobile.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import lv.lanribex.mobile.R;
import lv.lanribex.mobile.ui.core.BaseActivity;
import lv.lanribex.mobile.ui.core.BaseFragment;
import lv.lanribex.mobile.ui.map.MapFragment;

public class AboutActivity extends BaseActivity {
	
	public static class AboutClientServiceFragment extends BaseFragment {

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_about, container, false);

			PackageManager packageManager = getActivity().getPackageManager();

			// if phone hardware supports phone calls
			if(packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
				rootView.findViewById(R.id.callNumberLatvia).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							// ACTION_CALL places the call directly. Any exception thrown while
							// building or starting the intent is swallowed, so a failed call
							// attempt only leaves the tap without effect.
							Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+getString(R.string.phone_number_check)));
							startActivity(callIntent);
						} catch (Exception ex) {}
					}
				});
			}

			rootView.findViewById(R.id.send_email).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Empty strings rather than null are passed, so the URI still gets
					// "?subject=&body=" with empty values.
					AboutActivity.email(getActivity(), getString(R.string.app_email), "", "");
				}
			});

			return rootView;
		}
	}

	public static void email(Context context, String emailTo, String subject,
			String body) {
		final String SUBJECT = "subject";
		String uriText;

		uriText = "mailto:" + Uri.encode(emailTo);

		if (subject != null) {
			uriText += "?" + SUBJECT + "=" + Uri.encode(subject);
			if (body != null)
				uriText += "&body=" + Uri.encode(body);
		}

		Uri uri = Uri.parse(uriText);

		context.startActivity(new Intent(Intent.ACTION_SENDTO, uri));
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The static flag on MapFragment is reset every time this screen is created.
		MapFragment.isLbsRunning = false;
		setContentView(R.layout.activity_about);

		Fragment aboutFragment = new AboutClientServiceFragment();
		aboutFragment.setArguments(getIntent().getExtras());
		getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, aboutFragment).commit();
		// commit() is asynchronous. Running the pending transaction here attaches the fragment
		// before the action bar is set up.
		getSupportFragmentManager().executePendingTransactions();

		setupActionBar();
		// Any language other than "en" or "ru" keeps this default title.
		String title = "KONTAKTI";
		String lang = getLanguage();
		if(lang.equals("en"))
			title = "CONTACTS";
		else if(lang.equals("ru"))
			title = "КОНТАКТЫ";
		getSupportActionBar().setTitle(title);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		hideMenuItem(menu, R.id.feedback);
		hideMenuItem(menu, R.id.logOut);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItemSelected) {
		switch (menuItemSelected.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			return true;
		default:
			return super.onOptionsItemSelected(menuItemSelected);
		}
	}
	
}
