/*
 * Fetches the service groups from the server once and keeps them for later callers, who receive
 * them through an Android Handler. With nothing cached, a call starts a background thread that
 * runs GetServiceGroupsCommand with the session id, caches the response items and posts what 1 on
 * success or 0 on failure, with the items as obj. With a list cached, a call posts that list at
 * once with what 1 and makes no request. Callers share the instance from getInstance.
 */
package lv.lanribex.mobile.ui.orders;

import android.os.Handler;
import android.os.Message;

import java.util.List;

import lv.lanribex.mobile.api.GetServiceGroupsCommand;
import lv.lanribex.mobile.models.ServiceGroupsResponse;
import lv.lanribex.mobile.models.data.ServiceGroup;

public class GetServiceGroups {

    List<ServiceGroup> mGroups;

    private static GetServiceGroups instance = null;

    public static GetServiceGroups getInstance() {
        if (instance == null) {
            instance = new GetServiceGroups();
        }
        return instance;
    }

    public void getServiceGroups(final String sessionId, final Handler handler){
        if (mGroups != null){
            if (handler != null) {
                Message message = handler.obtainMessage();
                message.what = 1;
                message.obj = mGroups;
                handler.sendMessage(message);
            }
        } else {
            (new Thread(new Runnable() {
                @Override
                public void run() {
                    GetServiceGroupsCommand.Params params = new GetServiceGroupsCommand.Params(sessionId);
                    processResponse(new GetServiceGroupsCommand().execute(params.build()));
                }

                private void processResponse(ServiceGroupsResponse response) {
                    if (response != null) {
                        // Items are cached even from an unsuccessful response, while a null
                        // response caches nothing and sends the handler no message.
                        mGroups = response.getItems();
                        if (handler != null) {
                            Message message = handler.obtainMessage();
                            if (response.isSuccess()) {
                                message.what = 1;
                            } else {
                                message.what = 0;
                            }
                            message.obj = response.getItems();
                            handler.sendMessage(message);
                        }
                    }
                }
            })).start();
        }
    }

    public List<ServiceGroup> getGroups(){
        return mGroups;
    }
}
