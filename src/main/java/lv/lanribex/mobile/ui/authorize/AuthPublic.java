/*
 * Signs in an anonymous public session, then loads that session's rights. The Activity is used for
 * dialogs and toasts, and the Fragment decides what happens next. generateSession builds a
 * time-slotted hashed token and passes it to signIn. signIn runs the login command on a worker
 * thread, and the result reaches a Handler that resets AppSettings to the new session and starts
 * GetProfileRights. Stored rights lead to startNeededActivity; any failure leads to endWaiting
 * plus a dialog or toast.
 */
package lv.lanribex.mobile.ui.authorize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.widget.Toast;

import java.security.MessageDigest;

import lv.lanribex.mobile.R;
import lv.lanribex.mobile.api.LoginCommand;
import lv.lanribex.mobile.api.core.HttpUtils;
import lv.lanribex.mobile.core.App;
import lv.lanribex.mobile.helpers.Utils;
import lv.lanribex.mobile.models.LoginResponse;
import lv.lanribex.mobile.models.RightsResponse;
import lv.lanribex.mobile.storage.AppSettings;
import lv.lanribex.mobile.ui.DisclaimerActivity.DisclaimerFragment;
import lv.lanribex.mobile.ui.SplashActivity.SplashFragment;
import lv.lanribex.mobile.ui.map.MapActivity;

public class AuthPublic {

	Activity mActivity;
	/**
	 * Its concrete type picks the outcome: auth fragments get their progress closed, splash and
	 * disclaimer fragments reload, and others open the map.
	 */
	Fragment mFragment;

	public AuthPublic(Activity activity, Fragment fragment) {
		mActivity = activity;
		mFragment = fragment;
	}

	/**
	 * If the inner md5 returns null, string concatenation turns it into the text "null", so a
	 * token is still built and sent.
	 */
	public void generateSession() {
		// Token: md5(md5(device value) + shared secret + five-minute server time slot)
		signIn(md5(md5(Utils.getDummyValue(mActivity.getApplicationContext())) + "SESSION_SECRET_PLACEHOLDER" + Math.round(HttpUtils.SERVER_TIMESTAMP / 1000 / 300)));
	}

	private void signIn(final String token) {
		// Both handlers are made with no Looper argument, so they deliver on the thread that calls
		// signIn, which must be the UI thread for their UI work.
		final Handler rightsHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				RightsResponse response = (RightsResponse) msg.obj;
				if (msg.what == 1) {
					AppSettings.getInstance().setRights(response.getItems());
					startNeededActivity();
				} else {
					endWaiting();
					Toast.makeText(mActivity, response.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}
		};
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				LoginResponse response = (LoginResponse) msg.obj;
				if (response.isSuccess()) {
					// Order matters: the user type is cleared on the old instance, then the
					// instance is dropped and the prefs name reset. The next getInstance call
					// builds a new settings object, which receives the public session.
					AppSettings.getInstance().setUserType(null);
					AppSettings.destroyInstance();
					AppSettings.setPrefsName(null);
					AppSettings.getInstance().setLastConnected("Public");
					AppSettings.getInstance().setSessionId(response.getSessionId());

					// Rights are requested only after the session id is stored, using the id read
					// back from the new instance.
					new GetProfileRights(rightsHandler).getRights(AppSettings.getInstance().getSessionId());

				} else {
					endWaiting();
					AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
					builder.setTitle(R.string.error).setMessage(R.string.authorization_fails);
					builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.setCancelable(false);
					builder.create().show();
				}
			}
		};
		new Thread(new Runnable() {
			@Override
			public void run() {
				LoginCommand.Params params = new LoginCommand.Params(token);
				LoginCommand loginCommand = new LoginCommand();
				proccessLoginResponse(loginCommand.execute(params.build()));
			}

			private void proccessLoginResponse(LoginResponse response) {
				Message msg = handler.obtainMessage();
				msg.obj = response;

				handler.sendMessage(msg);
			}
		}).start();
	}

	final void startNeededActivity() {
		if (mActivity != null) {
			if (mFragment instanceof AuthByLanribexFragment)
				((AuthByLanribexFragment) mFragment).progress.dismiss();
			if (mFragment instanceof AuthByLatvijaFragment)
				((AuthByLatvijaFragment) mFragment).progress.dismiss();

			// These fragments are cast to LoaderCallbacks, so they must implement it; loader 0 is
			// restarted with their own arguments instead of navigating away.
			if (mFragment instanceof SplashFragment || mFragment instanceof DisclaimerFragment) {
				mFragment.getLoaderManager().restartLoader(0, mFragment.getArguments(), (LoaderManager.LoaderCallbacks) mFragment);
			} else {
				if (mFragment != null && mFragment.getActivity() != null) {
					Intent intent = new Intent(mFragment.getActivity(), MapActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
					mFragment.startActivity(intent);
				}
			}

		}
	}

	/**
	 * A failed public session or rights request ends the logout's wait: its progress closes and
	 * the logout button works again.
	 */
	final void endWaiting() {
		if (mFragment instanceof AuthByLanribexFragment) {
			((AuthByLanribexFragment) mFragment).progress.dismiss();
			((AuthByLanribexFragment) mFragment).btnSignIn.setEnabled(true);
		}
		if (mFragment instanceof AuthByLatvijaFragment) {
			((AuthByLatvijaFragment) mFragment).progress.dismiss();
			((AuthByLatvijaFragment) mFragment).mLogoutButton.setEnabled(true);
		}
	}

	public String md5(String str) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(str.getBytes());
			byte[] bytes = md.digest();
			StringBuilder sb = new StringBuilder();
			for (int b : bytes) {
				// Masking gives 0 to 255, and adding 0x100 forces three hex digits, so dropping
				// the first leaves a zero-padded pair. Byte 0x0a gives 266, "10a", then "0a"; byte
				// -1 gives 511, "1ff", then "ff".
				sb.append(Integer.toString((b & 0xff) + 0x100, 16).substring(1));
			}
			return sb.toString();
		} catch (Exception e) {
			if (App.DEBUG) {
				e.printStackTrace();
			}
			// Any failure, including a null argument, yields null instead of a hash.
			return null;
		}
	}

}
