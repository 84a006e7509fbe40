package lv.lanribex.mobile.ui;

import android.view.View;

/**
 * The sign-in button calls the same attemptLogin as the keyboard action.
 */
class LoginActivity$LoginFragment$2
    implements View.OnClickListener
{

    final LoginActivity$LoginFragment fragment;

    public void onClick(View view)
    {
        fragment.attemptLogin();
    }

    LoginActivity$LoginFragment$2(LoginActivity$LoginFragment fragment)
    {
        this.fragment = fragment;
    }
}
