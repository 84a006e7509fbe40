/*
 * Re-runs the login command for an existing session on a worker thread to fetch profile data,
 * optionally for a given user id and in the containing activity's language. The result goes to the
 * caller's Handler with what set to 1 on success and 0 otherwise, and success also stores the
 * session number in AppSettings. A null response sends nothing, so the caller never hears back.
 */
package lv.lanribex.mobile.ui.authorize;

import android.os.Handler;
import android.os.Message;

import lv.lanribex.mobile.api.LoginCommand;
import lv.lanribex.mobile.models.LoginResponse;
import lv.lanribex.mobile.storage.AppSettings;
import lv.lanribex.mobile.ui.core.BaseFragment;

public class GetProfileInfo {

	BaseFragment mFragment;
	Handler mHandler;

	public GetProfileInfo(BaseFragment fragment, Handler handler) {
		mFragment = fragment;
        mHandler = handler;
	}

    /**
     * Same as passing a null user id, which leaves the user id parameter unset.
     */
    public void getInfo(String session) {
        getInfo(session, null);
    }

    public void getInfo(final String session, final String userId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                LoginCommand.Params params = new LoginCommand.Params();
                params.setSessionId(session);
                if (userId != null)
                  params.setUserId(userId);
                params.setLanguage(mFragment.getContainedActivity().getLanguage());
                LoginCommand loginCommand = new LoginCommand();
                processLoginResponse(loginCommand.execute(params.build()));
            }

            private void processLoginResponse(LoginResponse response) {
                if (response != null) {
                    Message msg = mHandler.obtainMessage();
                    if (response.isSuccess()) {
                        msg.what = 1;
                        // Stored on the worker thread before the message is sent, so it is in
                        // place by the time the handler runs.
                        AppSettings.getInstance().setSessionNumber(response.getmSessionNumber());
                    } else {
                        msg.what = 0;
                    }
                    msg.obj = response;
                    mHandler.sendMessage(msg);
                }
            }
        }).start();
    }
}
