/*
 * Binds "cadsummary" to GisCommand with CadasterObjectSummaryResponse as the answer type. Params
 * takes the session id and the object code, sent under "code", and nothing else.
 */
package lv.lanribex.mobile.api;

import lv.lanribex.mobile.api.core.CommandParams;
import lv.lanribex.mobile.api.core.GisCommand;
import lv.lanribex.mobile.models.CadasterObjectSummaryResponse;

/**
 * Short description of one cadastral object, shown in the map callout.
 */
public class GetObjectSummaryCommand extends GisCommand<CadasterObjectSummaryResponse> {
    private static final String METHOD = "cadsummary";

    public GetObjectSummaryCommand() {
        super(CadasterObjectSummaryResponse.class, METHOD);
    }

    public static final class Params extends CommandParams {
        public Params(String sessionId, String code) {
            super(sessionId);
            putString("code", code);
        }
    }
}
