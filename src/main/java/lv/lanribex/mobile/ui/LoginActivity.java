/*
 * Hosts a login form in a fragment added to the content view. The sign-in button and the password
 * field's editor action both call attemptLogin, which clears field errors, sets a status message
 * and swaps the form for the progress view through showProgress. LoginResultHandler handles result
 * messages. For what 0 it stores the session id, returns it with RESULT_OK and finishes. For any
 * other value it shows the response message on the password field.
 */
package lv.lanribex.mobile.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import lv.lanribex.mobile.models.LoginResponse;
import lv.lanribex.mobile.storage.AppSettings;
import lv.lanribex.mobile.ui.core.BaseActivity;
import lv.lanribex.mobile.ui.core.BaseFragment;

public class LoginActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		final String lang = getLanguage();
		
		if (lang.equals("en")) {
		} else if (lang.equals("ru")) {
		} else { 
		}
		
		// The title is a fixed string, not a localized resource.
		getSupportActionBar().setTitle("AUTHORIZE");
		getSupportFragmentManager().beginTransaction().add(android.R.id.content, new LoginFragment()).commit();
		// Running pending transactions at once means the fragment is attached before onCreate
		// returns.
		getSupportFragmentManager().executePendingTransactions();
	}

	public static final class LoginFragment extends BaseFragment
	{

		public final void attemptLogin()
		{
			// Clearing errors first removes any message left from an earlier failed attempt.
			mEmailView.setError(null);
			mPasswordView.setError(null);
			mEmailView.getText().toString();
			mPasswordView.getText().toString();
			mLoginStatusMessageView.setText(2131099809);
			showProgress(true);
		}

		public final View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle)
		{
			// The view is inflated without a parent, so layout params on the XML root are not
			// applied.
			return layoutinflater.inflate(2130903094, null, false);
		}

		public final void onViewCreated(View view, Bundle bundle)
		{
			super.onViewCreated(view, bundle);
			mEmailView = (EditText)view.findViewById(2131558479);
			mPasswordView = (EditText)view.findViewById(2131558462);
			mPasswordView.setOnEditorActionListener(new PasswordEditorActionListener(this));
			mRememberView = (CheckBox)view.findViewById(2131558469);
			mLoginFormView = view.findViewById(2131558534);
			mLoginStatusView = view.findViewById(2131558587);
			mLoginStatusMessageView = (TextView)view.findViewById(2131558465);
			view.findViewById(2131558475).setOnClickListener(new SignInClickListener(this));
		}

		@TargetApi(13)
		final void showProgress(boolean show)
		{
			// From API 13 the status and form views cross-fade over the platform's short animation
			// time. Both views are made visible first so the fade can be seen, and the end
			// listeners set the final visibility. Older versions switch visibility at once.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2)
			{
				int animTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
				mLoginStatusView.setVisibility(View.VISIBLE);
				ViewPropertyAnimator statusAnimator = mLoginStatusView.animate();
				float statusAlpha;
				float formAlpha;
				if (show)
				{
					statusAlpha = 1.0F;
				} else
				{
					statusAlpha = 0.0F;
				}
				statusAnimator.setDuration(animTime).alpha(statusAlpha).setListener(new StatusFadeListener(this, show));
				mLoginFormView.setVisibility(View.VISIBLE);
				ViewPropertyAnimator formAnimator = mLoginFormView.animate();
				// The form alpha is always the opposite of the status alpha: 0 while progress
				// shows, 1 when it hides.
				formAlpha = 0.0F;
				if (!show)
				{
					formAlpha = 1.0F;
				}
				formAnimator.setDuration(animTime).alpha(formAlpha).setListener(new FormFadeListener(this, show));
				return;
			} else
			{
				mLoginStatusView.setVisibility(show ? View.VISIBLE : View.GONE);
				mLoginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
				return;
			}
		}

		private CheckBox mRememberView;
		View mLoginFormView;
		View mLoginStatusView;
		private TextView mLoginStatusMessageView;
		EditText mPasswordView;
		/**
		 * A Handler built this way is tied to the looper of the thread that creates the fragment.
		 */
		private final Handler loginHandler = new LoginResultHandler(this);
		EditText mEmailView;

		static class PasswordEditorActionListener
			implements TextView.OnEditorActionListener
		{

			final LoginFragment fragment;

			public boolean onEditorAction(TextView textview, int actionId, KeyEvent keyevent)
			{
				// Starts login for action id 2131558442 or for IME_NULL (a plain Enter key).
				if (actionId == 2131558442 || actionId == EditorInfo.IME_NULL)
				{
					fragment.attemptLogin();
					return true;
				} else
				{
					return false;
				}
			}

			PasswordEditorActionListener(LoginFragment fragment)
			{
				this.fragment = fragment;
			}
		}

		static class SignInClickListener
			implements View.OnClickListener
		{

			final LoginFragment fragment;

			public void onClick(View view)
			{
				fragment.attemptLogin();
			}

			SignInClickListener(LoginFragment fragment)
			{
				this.fragment = fragment;
			}
		}

		/**
		 * When the fade ends, sets the status view to GONE if it was hidden, so it stops taking
		 * layout space.
		 */
		static class StatusFadeListener extends AnimatorListenerAdapter
		{

			final LoginFragment fragment;
			final boolean show;

			public void onAnimationEnd(Animator animator)
			{
				fragment.mLoginStatusView.setVisibility(show ? View.VISIBLE : View.GONE);
			}

			StatusFadeListener(LoginFragment fragment, boolean flag)
			{
				this.fragment = fragment;
				show = flag;
			}
		}

		/**
		 * Mirror of StatusFadeListener: the form ends GONE while progress is shown and VISIBLE
		 * otherwise.
		 */
		static class FormFadeListener extends AnimatorListenerAdapter
		{

			final LoginFragment fragment;
			final boolean show;

			public void onAnimationEnd(Animator animator)
			{
				fragment.mLoginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
			}

			FormFadeListener(LoginFragment fragment, boolean flag)
			{
				this.fragment = fragment;
				show = flag;
			}
		}

		static class LoginResultHandler extends Handler
		{

			final LoginFragment fragment;

			public void handleMessage(Message message)
			{
				// Progress is hidden for both outcomes before the result is read.
				fragment.showProgress(false);
				if (message.what == 0)
				{
					// message.obj must hold a LoginResponse in both branches.
					LoginResponse response = (LoginResponse)message.obj;
					// The preferences name is set from the e-mail text before the session id is
					// written.
					AppSettings.setPrefsName(fragment.mEmailView.getText().toString());
					AppSettings.getInstance().setSessionId(response.getSessionId());
					// The caller receives the session id in the result intent.
					fragment.getActivity().setResult(Activity.RESULT_OK, BaseActivity.createSessionIntent(response.getSessionId()));
					fragment.getActivity().finish();
					return;
				} else
				{
					LoginResponse response = (LoginResponse)message.obj;
					// The failure text from the response is shown as the password field's error,
					// and the field takes focus.
					fragment.mPasswordView.setError(response.getMessage());
					fragment.mPasswordView.requestFocus();
					return;
				}
			}

			LoginResultHandler(LoginFragment fragment)
			{
				this.fragment = fragment;
			}
		}
	}
}
