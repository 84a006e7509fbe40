/*
 * Fetches the rights for a session id on a worker thread and posts the RightsResponse to the
 * caller's Handler, with what set to 1 on success and 0 on failure. A null response posts nothing,
 * so the receiver, such as AuthPublic's rights handler, is never called.
 */
package lv.lanribex.mobile.ui.authorize;

import android.os.Handler;
import android.os.Message;

import lv.lanribex.mobile.api.GetRightsCommand;
import lv.lanribex.mobile.models.RightsResponse;

public class GetProfileRights {

    Handler mHandler;

    public GetProfileRights(Handler handler) {
        mHandler = handler;
    }

    public void getRights(final String sessionId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
            GetRightsCommand.Params params = new GetRightsCommand.Params(sessionId);
                    GetRightsCommand loginCommand = new GetRightsCommand();

            processRightsResponse(loginCommand.execute(params.build()));
            }

            private void processRightsResponse(RightsResponse response) {
                // Failure responses are still sent, so the handler can show their message.
                if (response != null) {
                    Message msg = mHandler.obtainMessage();
                        if (response.isSuccess()) {
                        msg.what = 1;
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
