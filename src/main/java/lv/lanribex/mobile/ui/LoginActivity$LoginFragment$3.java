package lv.lanribex.mobile.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Sets the status view's final visibility when its fade ends. It becomes GONE when hiding, so it
 * takes no space.
 */
class LoginActivity$LoginFragment$3 extends AnimatorListenerAdapter
{

    final LoginActivity$LoginFragment fragment;
    final boolean show;

    public void onAnimationEnd(Animator animator)
    {
        fragment.mLoginStatusView.setVisibility(show ? 0 : 8);
    }

    LoginActivity$LoginFragment$3(LoginActivity$LoginFragment fragment, boolean flag)
    {
        this.fragment = fragment;
        show = flag;
    }
}
