package lv.lanribex.mobile.ui;

import android.os.Bundle;

import lv.lanribex.mobile.ui.core.BaseActivity;

/**
 * Shows LoginFragment in the content area.
 */
public class LoginActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		final String lang = getLanguage();
		
		if (lang.equals("en")) {
		} else if (lang.equals("ru")) {
		} else { 
		}
		
		// The title is a fixed literal, so it is the same for every language.
		getSupportActionBar().setTitle("AUTHORIZE");
		getSupportFragmentManager().beginTransaction().add(android.R.id.content, new LoginActivity$LoginFragment()).commit();
		getSupportFragmentManager().executePendingTransactions();
	}
}
