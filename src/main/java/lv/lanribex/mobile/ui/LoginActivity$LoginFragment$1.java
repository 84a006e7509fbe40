package lv.lanribex.mobile.ui;

import android.view.KeyEvent;
import android.widget.TextView;

/**
 * Keyboard action on the password field.
 */
class LoginActivity$LoginFragment$1
    implements TextView.OnEditorActionListener
{

    final LoginActivity$LoginFragment fragment;

    public boolean onEditorAction(TextView textview, int i, KeyEvent keyevent)
    {
        // Starts login for action id 2131558442 or for 0 (EditorInfo.IME_NULL, a plain Enter key).
        if (i == 2131558442 || i == 0)
        {
            fragment.attemptLogin();
            return true;
        } else
        {
            return false;
        }
    }

    LoginActivity$LoginFragment$1(LoginActivity$LoginFragment fragment)
    {
        this.fragment = fragment;
    }
}
