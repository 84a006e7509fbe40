package lv.lanribex.mobile.ui;

import android.os.Handler;
import android.os.Message;

import lv.lanribex.mobile.models.LoginResponse;
import lv.lanribex.mobile.storage.AppSettings;
import lv.lanribex.mobile.ui.core.BaseActivity;

/**
 * Handles the login result. Progress is always hidden first. message.obj must be a LoginResponse
 * in both branches.
 */
class LoginActivity$LoginFragment$5 extends Handler
{

    final LoginActivity$LoginFragment fragment;

    public void handleMessage(Message message)
    {
        fragment.showProgress(false);
        if (message.what == 0)
        {
            LoginResponse response = (LoginResponse)message.obj;
            AppSettings.setPrefsName(fragment.mEmailView.getText().toString());
            AppSettings.getInstance().setSessionId(response.getSessionId());
            // -1 is Activity.RESULT_OK. The caller receives the session id in the result intent.
            fragment.getActivity().setResult(-1, BaseActivity.createSessionIntent(response.getSessionId()));
            fragment.getActivity().finish();
            return;
        } else
        {
            // Any non-zero what value counts as failure. The server message is shown on the
            // password field.
            LoginResponse response = (LoginResponse)message.obj;
            fragment.mPasswordView.setError(response.getMessage());
            fragment.mPasswordView.requestFocus();
            return;
        }
    }

    LoginActivity$LoginFragment$5(LoginActivity$LoginFragment fragment)
    {
        this.fragment = fragment;
    }
}
