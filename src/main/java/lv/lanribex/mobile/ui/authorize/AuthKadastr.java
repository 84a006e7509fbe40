/*
 * Runs the username and password login off the UI thread and reports the LoginResponse to the
 * caller's Handler, storing the session number first on success.
 */
package lv.lanribex.mobile.ui.authorize;

import android.os.Handler;
import android.os.Message;

import lv.lanribex.mobile.api.LoginCommand;
import lv.lanribex.mobile.models.LoginResponse;
import lv.lanribex.mobile.storage.AppSettings;
import lv.lanribex.mobile.ui.core.BaseFragment;

/**
 * Signs in with a username and password on a new thread. The handler gets what 1 on success and
 * 0 otherwise; obj is the LoginResponse.
 */
public class AuthKadastr {

    BaseFragment mFragment;
    Handler mHandler;

    public AuthKadastr(BaseFragment fragment, Handler handler) {
        mFragment = fragment;
        mHandler = handler;
    }

    public void signIn(final String username, final String password) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                LoginCommand.Params params = new LoginCommand.Params(username, password);
                // The language is read on the worker thread through the fragment's activity, so
                // the fragment must still be attached when the thread runs.
                params.setLanguage(mFragment.getContainedActivity().getLanguage());
                LoginResponse response = new LoginCommand().execute(params.build());
                Message msg = mHandler.obtainMessage();
                if (response.isSuccess()) {
                    msg.what = 1;
                    // The session number is saved before the message is sent, so the handler
                    // already sees it.
                    AppSettings.getInstance().setSessionNumber(response.getmSessionNumber());
                } else {
                    msg.what = 0;
                }
                msg.obj = response;
                // The Handler delivers the message on its own looper thread, not on this worker
                // thread.
                mHandler.sendMessage(msg);
            }
        }).start();
    }
}
