/*
 * Signs a user in to or out of a Lanribex.lv account from one button whose action depends on
 * AppSettings.isPublicUser() at click time. Sign-in calls AuthKadastr and replies to handler. On
 * success it rebuilds AppSettings under the typed username, and after the user confirms a dialog
 * it fetches rights through GetProfileRights into rightsHandler, which hands off to
 * AuthorizeActivity. Sign-out calls AuthLogout, whose reply to handlerLogout wipes the settings
 * and navigation lists and asks AuthPublic for a new public session. The progress field is shared
 * across these steps, so each stage replaces the dialog the previous one showed.
 */
package lv.lanribex.mobile.ui.authorize;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import lv.lanribex.mobile.R;
import lv.lanribex.mobile.core.App;
import lv.lanribex.mobile.models.LoginResponse;
import lv.lanribex.mobile.models.RightsResponse;
import lv.lanribex.mobile.storage.AppSettings;
import lv.lanribex.mobile.ui.core.ApplicationNavigation;
import lv.lanribex.mobile.ui.core.BaseFragment;
import lv.lanribex.mobile.ui.map.LoginMessageDialog;
import lv.lanribex.mobile.ui.market.PaymentStatusService;

/**
 * Login screen for a Lanribex.lv account. It shows a login form while the user is public and a
 * logout form with the account details otherwise. The one button signs in or logs out depending on
 * that state.
 */
public class AuthByLanribexFragment extends BaseFragment implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	TextView etUsernameShow, etEmailShow;
	EditText etUsername, etPassword;
	Button btnSignIn;
	View mLoginForm, mLogoutForm;
	/**
	 * Holds whichever progress dialog is current; the login handler, the OK button callback and
	 * rightsHandler each dismiss or replace it.
	 */
	public ProgressDialog progress;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedState) {

		View view = inflater
				.inflate(R.layout.fragment_auth, container, false);

		btnSignIn = (Button) view.findViewById(R.id.btnSignIn);
		etUsername = (EditText) view.findViewById(R.id.editUsername);
		etPassword = (EditText) view.findViewById(R.id.editPassword);
		mLoginForm = view
				.findViewById(R.id.layoutLoginForm);
		mLogoutForm = view.findViewById(R.id.layoutLogoutForm);
		etUsernameShow = (TextView) view.findViewById(R.id.text_acc_username);
		etEmailShow = (TextView) view.findViewById(R.id.text_acc_email);

		if (App.DEBUG) {
			StringBuilder sb = new StringBuilder();
			sb.append("login: ").append(
					AppSettings.getInstance().isRemember());

		}

		// Picks the form once, at view creation; a null username or email is shown as " -".
		if (!AppSettings.isPublicUser()) {
			mLoginForm.setVisibility(View.GONE);
			mLogoutForm.setVisibility(View.VISIBLE);
			etUsernameShow.setText(getString(R.string.hint_username) + ": "
					+ (AppSettings.getInstance().getUsername() != null ? AppSettings.getInstance().getUsername() : " -"));
			etEmailShow
			.setText(getString(R.string.hint_email) + ": " + (AppSettings.getInstance().getEmail() != null ? AppSettings.getInstance().getEmail() : " -"));

			btnSignIn.setText(R.string.menu_action_logout);
		} else {
			mLoginForm.setVisibility(View.VISIBLE);
			mLogoutForm.setVisibility(View.GONE);
		}

		btnSignIn.setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSignIn:
			// The state is read again on each click, so the branch follows the current settings
			// even if the form was drawn earlier.
			if (AppSettings.isPublicUser()) {
				String username = etUsername.getEditableText().toString();
				String password = etPassword.getEditableText().toString();
				// Only zero-length fields are rejected; a password of spaces passes this check.
				if (!username.isEmpty() && !password.isEmpty()) {
					progress = ProgressDialog.show(getActivity(),
							getActivity().getResources().getString(
									R.string.app_name),
							getActivity().getResources().getString(
									R.string.user_login), true);
					// The result arrives later on handler; the progress dialog shown just above
					// stays up until then.
					new AuthKadastr(this, handler).signIn(username, password);
				} else {
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(
							getActivity());
					alertDialog.setTitle(R.string.error_dialog_title);
					alertDialog.setMessage(R.string.empty_credentials_message);
					alertDialog.setCancelable(true);
					alertDialog.setPositiveButton(R.string.menu_item_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					AlertDialog messageBox = alertDialog.create();
					messageBox.show();
				}
			} else {
				progress = ProgressDialog.show(getActivity(), getActivity()
						.getResources().getString(R.string.app_name),
						getActivity().getResources().getString(
								R.string.logging_out), true);
				// Logs out the session stored in the current settings; the reply goes to
				// handlerLogout.
				new AuthLogout(handlerLogout).logout(AppSettings.getInstance()
						.getSessionId());
			}
			break;

		}

	}

	/**
	 * Created with the no-argument constructor, so messages are handled on the looper of the
	 * thread that builds the fragment; what equal to 1 means success and obj is always cast to
	 * LoginResponse.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			final LoginResponse loginResponse = (LoginResponse) msg.obj;
			// A reply that comes after the user left the screen (or rotated it) is dropped.
			if (getActivity() == null)
				return;
			if (msg.what == 1) {

				getActivity().stopService(
						new Intent(getActivity(), PaymentStatusService.class));
				// The old settings instance is discarded before the new user's values are written,
				// so nothing from the previous account is written into the new user's settings.
				AppSettings.destroyInstance();
				AppSettings.getInstance().setLastConnected(
						etUsername.getText().toString());
				// The language is taken from the activity before the preferences name changes,
				// then stored into the settings opened for the new name.
				String langToSave = getContainedActivity().getLanguage();
				// The preferences are keyed by the typed username, not by the username the server
				// returns in loginResponse.
				AppSettings.setPrefsName(etUsername.getText().toString());

				AppSettings.getInstance().setLanguage(langToSave);

				AppSettings.getInstance().setUsername(loginResponse.getLoginData().getUsername());
				AppSettings.getInstance().setSessionId(
						loginResponse.getSessionId());
				AppSettings.getInstance().setSinglePayment(
						loginResponse.getLoginData().isSinglePayments());
				AppSettings.getInstance().setPersonName(
						loginResponse.getLoginData().getPersonName());
				AppSettings.getInstance().setEmail(loginResponse.getLoginData().getEmail());
				AppSettings.getInstance().setUserType("Lanribex.lv");
				// Remember is forced on, and the typed name is kept as the remembered user name.
				AppSettings.getInstance().setRemember(true);
				AppSettings.getInstance().setRememberedUserName(etUsername.getText().toString());

				AlertDialog.Builder alertDialog = new AlertDialog.Builder(
						getActivity());
				alertDialog.setTitle(R.string.dialog_login_success).setMessage(
						R.string.dialog_login_success_msg);
				alertDialog.setPositiveButton(R.string.dialog_button_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// Replaces the shared progress dialog; rightsHandler is what
								// dismisses this one.
								progress = ProgressDialog.show(
										getActivity(),
										"Lanribex.lv",
										getString(R.string.getting_user_rights),
										true);
								new GetProfileRights(rightsHandler)
										.getRights(AppSettings.getInstance()
												.getSessionId());
								dialog.dismiss();
							}
						});
				// Not cancelable, so the rights request starts only from the OK button and cannot
				// be skipped by a back press.
				alertDialog.setCancelable(false);
				AlertDialog alertDlg = alertDialog.create();
				alertDlg.show();
			} else {
				DialogInterface.OnClickListener errorOnClickListener = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case DialogInterface.BUTTON_POSITIVE:
							dialog.dismiss();
							break;
						default:
							break;
						}
					}
				};
				LoginMessageDialog.show(getActivity(), errorOnClickListener,
						getString(R.string.error_dialog_title),
						loginResponse.getMessage());
			}
			// Runs on both branches, closing the login progress dialog after the result dialog has
			// been shown.
			progress.dismiss();
		}
	};
	/**
	 * Dismisses the progress dialog first, with a null check. Rights are saved even if the
	 * fragment has detached, but moving to the next activity needs an attached AuthorizeActivity.
	 */
	final Handler rightsHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (progress != null)
				progress.dismiss();
			RightsResponse response = (RightsResponse) msg.obj;
			if (msg.what == 1) {
				AppSettings.getInstance()
						.setRights(response.getItems());

				if (getActivity() != null)
					((AuthorizeActivity) getActivity()).startNeededActivity();

			} else if (getActivity() != null) {
				Toast.makeText(getActivity(), response.getMessage(),
						Toast.LENGTH_SHORT).show();

			}
		}
	};
	/**
	 * Tears down the signed-in state in order: stop the payment status service, clear the static
	 * drawer and layer lists, reset the user type, drop the settings instance and clear the
	 * preferences name.
	 */
	private final Handler handlerLogout = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// As with login, a reply after the user left the screen is dropped.
			if (getActivity() == null)
				return;
			getActivity().stopService(
					new Intent(getActivity(), PaymentStatusService.class));
			ApplicationNavigation.getDrawerItems().clear();
			ApplicationNavigation.getLayersItems().clear();
			AppSettings.getInstance().setUserType(null);
			AppSettings.destroyInstance();
			// Setting the name to null after destroyInstance means later getInstance calls do not
			// reopen the logged-out user's preferences name.
			AppSettings.setPrefsName(null);
			// The button is disabled while AuthPublic builds a public session; the fragment itself
			// is passed to AuthPublic.
			btnSignIn.setEnabled(false);
			new AuthPublic(getActivity(), AuthByLanribexFragment.this)
					.generateSession();
		}

	};

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	}

}
