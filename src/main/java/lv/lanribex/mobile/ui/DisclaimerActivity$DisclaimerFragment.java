package lv.lanribex.mobile.ui;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

import lv.lanribex.mobile.R;
import lv.lanribex.mobile.api.DisclaimerCommand;
import lv.lanribex.mobile.api.DisclaimerCommand.Params;
import lv.lanribex.mobile.models.DisclaimerResponse;
import lv.lanribex.mobile.storage.AppSettings;
import lv.lanribex.mobile.ui.authorize.AuthPublic;
import lv.lanribex.mobile.ui.core.BaseActivity.LanguageFragment;
import lv.lanribex.mobile.ui.core.BaseCommandLoader;
import lv.lanribex.mobile.ui.core.BaseFragment;
import lv.lanribex.mobile.ui.core.SessionDialog;

/**
 * Shows disclaimer HTML in a WebView, taken from setDisclaimer or fetched through loader 0. The
 * intent action "JUST_SHOW" gives a view-only mode; any other action, or none, gives the agree
 * flow.
 */
public class DisclaimerActivity$DisclaimerFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<DisclaimerResponse> {
	Button mAgreeButton;
	private CheckBox mAgreeCheckbox;
	private Button mContinue;
	private View mContentView;
	private View mLoaderView;
	private LinearLayout mFooter;
	DisclaimerResponse mDisclaimer;
	private WebView mMessageText;
	private MenuItem mLanguageItem;

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
		return inflater.inflate(R.layout.disclaimer_layout, container, false);
	}

	public void onViewCreated(View view, Bundle state) {
		super.onViewCreated(view, state);
		this.mMessageText = (WebView) view.findViewById(16908308);
		this.mMessageText.getSettings().setDefaultTextEncodingName("utf-8");
		this.mAgreeCheckbox = (CheckBox) view.findViewById(16908289);
		this.mAgreeButton = (Button) view.findViewById(16908313);
		this.mContinue = (Button) view.findViewById(16908314);
		this.mContentView = view.findViewById(R.id.container);
		this.mLoaderView = view.findViewById(R.id.loader);
	}

	public void onActivityCreated(Bundle state) {
		super.onActivityCreated(state);
		setHasOptionsMenu(true);
		if (getActivity().getIntent().getAction() != null) {
			// Any action other than "JUST_SHOW" falls through to the agree flow.
			if (getActivity().getIntent().getAction().equals("JUST_SHOW")) {
				justShow();
			} else {
				startDisclaimerShow();
			}
		} else
			startDisclaimerShow();
		// Runs after the mode setup. It sets the title and content from a given disclaimer, or
		// shows the spinner until the loader delivers one.
		if (this.mDisclaimer != null) {
			getContainedActivity().getSupportActionBar().setTitle(getString(R.string.title_disclaimer_form,
					new Object[] { Float.valueOf(this.mDisclaimer.getVersion()) }));
			this.mMessageText.loadDataWithBaseURL(null, this.mDisclaimer.getMessage(), "text/html", "UTF-8", null);
		} else {
			showProgress(true);
			getLoaderManager().initLoader(0, getArguments(), this);
		}
	}

	/**
	 * View-only mode shows just the continue button, so nothing is recorded as read.
	 */
	private void justShow() {
		this.mAgreeButton.setVisibility(8);
		this.mAgreeCheckbox.setVisibility(8);
		this.mContinue.setVisibility(0);
		this.mContinue.setOnClickListener(new DisclaimerActivity$DisclaimerFragment$1(this));
	}

	/**
	 * The listeners are attached before the disclaimer exists. Agree therefore depends on
	 * mDisclaimer being set by the time it is clicked.
	 */
	private void startDisclaimerShow() {
		this.mAgreeButton.setOnClickListener(new DisclaimerActivity$DisclaimerFragment$2(this));
		this.mAgreeCheckbox.setOnCheckedChangeListener(new DisclaimerActivity$DisclaimerFragment$3(this));
		if (this.mDisclaimer != null) {
			// Uses the same 480 px threshold as the activity, whose onCreate has already set
			// screenWidth.
			if (DisclaimerActivity.screenWidth <= 480) {
				getContainedActivity().getSupportActionBar().setDisplayShowCustomEnabled(true);
				getContainedActivity().getSupportActionBar().setDisplayShowTitleEnabled(false);
				LayoutInflater inflater = (LayoutInflater) getContainedActivity().getSystemService("layout_inflater");
				View view = inflater.inflate(R.layout.custom_action_bar, null);
				((TextView) view.findViewById(R.id.title)).setTextSize(13);
				((TextView) view.findViewById(R.id.title))
						.setText(getString(R.string.title_disclaimer_form, new Object[] { Float.valueOf(this.mDisclaimer
								.getVersion()) }));
				getContainedActivity().getSupportActionBar().setCustomView(view);
			} else {
				getContainedActivity().getSupportActionBar().setTitle(getString(R.string.title_disclaimer_form,
						new Object[] { Float.valueOf(this.mDisclaimer.getVersion()) }));
			}
			String message = this.mDisclaimer.getMessage();
			this.mMessageText.loadDataWithBaseURL(null, message, "text/html", "UTF-8", null);
		} else {
			showProgress(true);
			getLoaderManager().initLoader(0, getArguments(), this);
		}
	}

	/**
	 * The request carries the current session id and language, so a language change takes effect
	 * only when a new request is made.
	 */
	public Loader<DisclaimerResponse> onCreateLoader(int id, Bundle params) {
		DisclaimerCommand.Params parameters = new DisclaimerCommand.Params(AppSettings.getInstance().getSessionId());
		parameters.setLanguage(getContainedActivity().getLanguage());

		return new BaseCommandLoader<DisclaimerResponse>(getActivity(), new DisclaimerCommand(), parameters);
	}

	public void onLoadFinished(Loader<DisclaimerResponse> loader, DisclaimerResponse data) {
		this.mDisclaimer = data;
		// On failure no content is shown and a new public session is generated instead. The
		// spinner is hidden either way.
		if (this.mDisclaimer.isSuccess()) {
			// Content is shown only when checkSession returns false for the message.
			if (!SessionDialog.checkSession(getActivity(), data.getMessage())) {
				if (DisclaimerActivity.screenWidth <= 480) {
					getContainedActivity().getSupportActionBar().setDisplayShowCustomEnabled(true);
					getContainedActivity().getSupportActionBar().setDisplayShowTitleEnabled(false);
					LayoutInflater inflater = (LayoutInflater) getContainedActivity().getSystemService("layout_inflater");
					View view = inflater.inflate(R.layout.custom_action_bar, null);
					((TextView) view.findViewById(R.id.title)).setTextSize(13);
					((TextView) view.findViewById(R.id.title)).setText(String.format(Locale.US, "%s v %.1f", new Object[] {
							getString(R.string.terms_conditions), Float.valueOf(this.mDisclaimer.getVersion()) }));
					getContainedActivity().getSupportActionBar().setCustomView(view);
				} else {
					getContainedActivity().getSupportActionBar().setTitle(
							String.format(Locale.US, "%s v %.1f", new Object[] { getString(R.string.terms_conditions),
									Float.valueOf(this.mDisclaimer.getVersion()) }));
				}
				String message = this.mDisclaimer.getMessage();

				this.mMessageText.loadDataWithBaseURL(null, message, "text/html", "UTF-8", null);
			}
		} else {
			new AuthPublic(getActivity(), this).generateSession();
		}
		showProgress(false);
	}

	/**
	 * Passing false also reapplies the label texts and the language item title, so they reflect a
	 * language chosen while loading.
	 */
	final void showProgress(boolean loading) {
		if (loading) {
			this.mLoaderView.setVisibility(0);
			this.mContentView.setVisibility(8);
		} else {
			this.mLoaderView.setVisibility(8);
			this.mContentView.setVisibility(0);
			this.mAgreeButton.setText(R.string.agree);
			this.mAgreeCheckbox.setText(R.string.terms_approved);
			if (this.mLanguageItem != null)
				this.mLanguageItem.setTitle(getContainedActivity().getLanguage().toUpperCase());
		}
	}

	public void onLoaderReset(Loader<DisclaimerResponse> loader) {
		showProgress(false);
	}

	/**
	 * Call this before onActivityCreated to skip the network load.
	 */
	public void setDisclaimer(DisclaimerResponse disclaimer) {
		this.mDisclaimer = disclaimer;
	}

	protected void chooseLanguage() {
		LanguageFragment.choose(getActivity(),
				new DisclaimerActivity$DisclaimerFragment$4(this));
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_language:
			chooseLanguage();

			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	public void onPrepareOptionsMenu(Menu menu) {
		// The item is kept so showProgress can update its title. It is null when the menu was not
		// inflated. A language of "lv" is shown as "LV".
		this.mLanguageItem = menu.findItem(R.id.action_language);
		if (this.mLanguageItem != null)
			this.mLanguageItem.setTitle(getContainedActivity().getLanguage().toUpperCase());
		super.onPrepareOptionsMenu(menu);
	}
}
