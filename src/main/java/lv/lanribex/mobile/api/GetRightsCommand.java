/*
 * Binds "auth/rights" to GisCommand and parses the answer into RightsResponse; Params carries only
 * the session id passed to CommandParams.
 */
package lv.lanribex.mobile.api;

import lv.lanribex.mobile.api.core.CommandParams;
import lv.lanribex.mobile.api.core.GisCommand;
import lv.lanribex.mobile.models.RightsResponse;

/**
 * Fetches the rights of the session's user.
 */
public class GetRightsCommand extends GisCommand<RightsResponse> {
    private static final String METHOD = "auth/rights";

    public GetRightsCommand() {
        super(RightsResponse.class, METHOD);
    }

    public static final class Params extends CommandParams {
        public Params(String sessionId) {
            super(sessionId);
        }
    }
}
