/*
 * Fetches a session's services from the FMS host, with session id and token as path segments: "s1"
 * and "t1" give ".../mob-auth/service/s1/t1".
 */
package lv.lanribex.mobile.api;

import lv.lanribex.mobile.api.core.FmsCommand;
import lv.lanribex.mobile.models.GetServicesResponse;

public class GetServicesCommand extends FmsCommand<GetServicesResponse> {
    protected static final String METHOD = "/mob-auth/service/";

    public GetServicesCommand(String token, String sessionId) {
        super(GetServicesResponse.class, METHOD + sessionId + "/" + token);
    }
}
