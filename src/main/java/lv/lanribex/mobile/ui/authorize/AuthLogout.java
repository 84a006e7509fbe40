/*
 * Sends the logout request for a session on a worker thread and reports its result once to a
 * Handler.
 */
package lv.lanribex.mobile.ui.authorize;

import android.os.Handler;
import android.os.Message;

import lv.lanribex.mobile.api.LogoutCommand;
import lv.lanribex.mobile.models.LogoutResponse;

/**
 * Ends a session on the server on a new thread. The handler always gets one message: what is 1
 * on success and 0 otherwise, obj is the LogoutResponse.
 */
public class AuthLogout {

    Handler mHandler;

    public AuthLogout(Handler handler) {
        mHandler = handler;
    }

    public void logout(final String sessionId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                LogoutCommand.Params params = new LogoutCommand.Params(sessionId);
                LogoutResponse response = new LogoutCommand().execute(params.build());
                Message msg = mHandler.obtainMessage();
                // A null response counts as failure: what is 0 and obj is null, so the receiver
                // must not assume a response object.
                msg.what = response != null && response.isSuccess() ? 1 : 0;
                msg.obj = response;
                mHandler.sendMessage(msg);
            }
        }).start();
    }
}
