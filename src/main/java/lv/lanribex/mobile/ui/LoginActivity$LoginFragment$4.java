package lv.lanribex.mobile.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Mirror of the status listener: the form ends GONE while progress shows and VISIBLE after it.
 */
class LoginActivity$LoginFragment$4 extends AnimatorListenerAdapter
{

    final LoginActivity$LoginFragment fragment;
    final boolean show;

    public void onAnimationEnd(Animator animator)
    {
        fragment.mLoginFormView.setVisibility(show ? 8 : 0);
    }

    LoginActivity$LoginFragment$4(LoginActivity$LoginFragment fragment, boolean flag)
    {
        this.fragment = fragment;
        show = flag;
    }
}
