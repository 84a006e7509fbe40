/*
 * Runs the Latvija.lv sign-in for a public user, or the logout for any other user, and turns each
 * server reply into stored account state. A login is a chain of three steps: a recognised redirect
 * in the WebView starts GetProfileInfo, its reply in handler rewrites AppSettings and starts
 * GetProfileRights, and rightsHandler saves the rights and lets AuthorizeActivity move on. One
 * ProgressDialog, held in progress, stays open across the whole chain. A logout goes to
 * AuthLogout, and handlerLogout then clears the state and asks AuthPublic for a new public
 * session.
 */
package lv.lanribex.mobile.ui.authorize;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import lv.lanribex.mobile.R;
import lv.lanribex.mobile.helpers.UrlHelper;
import lv.lanribex.mobile.models.LoginResponse;
import lv.lanribex.mobile.models.RightsResponse;
import lv.lanribex.mobile.storage.AppSettings;
import lv.lanribex.mobile.ui.core.ApplicationNavigation;
import lv.lanribex.mobile.ui.core.BaseFragment;
import lv.lanribex.mobile.ui.market.MarketActivity;
import lv.lanribex.mobile.ui.market.PaymentStatusService;

/**
 * Login through Latvija.lv. A public user signs in on the Latvija.lv pages in a WebView; the app
 * server ends the flow by redirecting to .../service/auth?session_id=...[&user_id=...]. Any other
 * user sees a logout form.
 */
public class AuthByLatvijaFragment extends BaseFragment {
	WebView mWebView;
	View mLogoutButton;
	/**
	 * Each click or redirect creates this dialog. The handlers then change its message or dismiss
	 * it, so it has to exist before any of their replies arrives.
	 */
	public ProgressDialog progress;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
		View view = inflater.inflate(R.layout.auth_by_latvia, container, false);
		mWebView = (WebView) view.findViewById(R.id.wv_auth_via);
		mLogoutButton = view.findViewById(R.id.button_log_out);
		if (!AppSettings.isPublicUser()) {
			mWebView.setVisibility(View.GONE);
			view.findViewById(R.id.logout_form).setVisibility(View.VISIBLE);
			mLogoutButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					progress = ProgressDialog.show(getActivity(), getString(R.string.app_name),
							getString(R.string.logging_out), true);
					// AuthLogout always sends exactly one message. handlerLogout never reads
					// msg.what, so the local cleanup runs even when the server logout fails.
					new AuthLogout(handlerLogout).logout(AppSettings.getInstance().getSessionId());
				}
			});
		} else {
			view.findViewById(R.id.logout_form).setVisibility(View.GONE);
			mWebView.getSettings().setJavaScriptEnabled(true);
			mWebView.setWebViewClient(new WebViewClient() {
				// Only the String overload is overridden, and a WebView that calls only the
				// WebResourceRequest overload will not call it.
				@SuppressWarnings("deprecation")
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					String host = MarketActivity.appHost();
					if (url.startsWith("lv.lanribex.mobapp://service/auth?session_id")
							|| url.startsWith("http://" + host + "/service/auth?session_id")
							|| url.startsWith("https://" + host + "/service/auth?session_id")) {
						Uri uri = Uri.parse(url);
						progress = ProgressDialog.show(getActivity(), getString(R.string.app_name),
								getString(R.string.user_login), true);
						// Uri.getQueryParameter returns null for an absent user_id, and that null
						// is passed on to getInfo unchanged.
						new GetProfileInfo(AuthByLatvijaFragment.this, handler).getInfo(
								uri.getQueryParameter("session_id"), uri.getQueryParameter("user_id"));
						// Returning true keeps the WebView from loading the redirect itself.
						// Returning false lets every other page load normally.
						return true;
					}
					return false;
				}
			});
			mWebView.loadUrl(getAuthUrl());
		}
		return view;
	}

	/** Page of the app server that starts the Latvija.lv sign-in. */
	static String getAuthUrl() {
		return UrlHelper.buildUrl(true, UrlHelper.getWsPath(), "auth", "latvija");
	}

	/** Stores the account as AuthByLanribexFragment does, then asks for the user's rights. */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// obj is read before the activity check because both outcomes carry a LoginResponse.
			// The failure branch needs its message.
			LoginResponse loginResponse = (LoginResponse) msg.obj;
			// A reply that comes after the user left the screen (or rotated it) is dropped.
			if (getActivity() == null)
				return;
			if (msg.what == 1) {
				// The payment status service is stopped before the stored account changes to the
				// one that has just signed in.
				getActivity().stopService(new Intent(getActivity(), PaymentStatusService.class));
				String username = loginResponse.getLoginData().getUsername();
				// destroyInstance makes the following getInstance calls work on a new instance.
				// The language is read before setPrefsName(username) and written after it, and
				// every later setter also runs after the name is set.
				AppSettings.destroyInstance();
				AppSettings.getInstance().setLastConnected(username);
				String langToSave = getContainedActivity().getLanguage();
				AppSettings.setPrefsName(username);
				AppSettings.getInstance().setLanguage(langToSave);
				AppSettings.getInstance().setUsername(username);
				AppSettings.getInstance().setSessionId(loginResponse.getSessionId());
				AppSettings.getInstance().setSinglePayment(loginResponse.getLoginData().isSinglePayments());
				AppSettings.getInstance().setPersonName(loginResponse.getLoginData().getPersonName());
				AppSettings.getInstance().setEmail(loginResponse.getLoginData().getEmail());
				AppSettings.getInstance().setUserType("Latvija.lv");
				// The open dialog is reused and only its text changes. rightsHandler dismisses it.
				progress.setMessage(getString(R.string.getting_user_rights));
				new GetProfileRights(rightsHandler).getRights(AppSettings.getInstance().getSessionId());
			} else {
				// On failure the server's message is shown and the sign-in page is reloaded, so
				// the user can try again.
				progress.dismiss();
				Toast.makeText(getActivity(), loginResponse.getMessage(), Toast.LENGTH_SHORT).show();
				mWebView.loadUrl(getAuthUrl());
			}
		}
	};

	final Handler rightsHandler = new Handler() {
		public void handleMessage(Message msg) {
			// The dialog is dismissed before the activity check, so it closes even when the
			// fragment has left the screen.
			progress.dismiss();
			RightsResponse response = (RightsResponse) msg.obj;
			if (msg.what == 1) {
				// The rights are stored even when the activity is gone. Navigation happens only
				// while the fragment is attached.
				AppSettings.getInstance().setRights(response.getItems());
				if (getActivity() != null)
					((AuthorizeActivity) getActivity()).startNeededActivity();
			} else if (getActivity() != null) {
				Toast.makeText(getActivity(), response.getMessage(), Toast.LENGTH_SHORT).show();
			}
		}
	};

	/** Same cleanup as AuthByLanribexFragment's logout, then a public session. */
	private final Handler handlerLogout = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (getActivity() == null)
				return;
			getActivity().stopService(new Intent(getActivity(), PaymentStatusService.class));
			// The drawer and layer item lists are emptied before the session is replaced.
			ApplicationNavigation.getDrawerItems().clear();
			ApplicationNavigation.getLayersItems().clear();
			// The user type is cleared on the old instance, which is then dropped, and the
			// preferences name is reset to null.
			AppSettings.getInstance().setUserType(null);
			AppSettings.destroyInstance();
			AppSettings.setPrefsName(null);
			// The button stays disabled while AuthPublic creates the public session, so a second
			// tap cannot start another logout.
			mLogoutButton.setEnabled(false);
			new AuthPublic(getActivity(), AuthByLatvijaFragment.this).generateSession();
		}
	};
}
