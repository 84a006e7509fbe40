/*
 * Binds the "audit" method to GisCommand with a bare BaseResponse, so only success and message
 * come back. Params sends the session id, the language, and the event and comment strings as plain
 * keys.
 */
package lv.lanribex.mobile.api;

import lv.lanribex.mobile.api.core.CommandParams;
import lv.lanribex.mobile.api.core.GisCommand;
import lv.lanribex.mobile.models.APIResponse;

/**
 * Reports a user action to the server; the answer is not read.
 */
public class AuditCommand extends GisCommand<APIResponse.BaseResponse> {
    private static final String METHOD = "audit";

    public AuditCommand() {
        super(APIResponse.BaseResponse.class, METHOD);
    }

    public static final class Params extends CommandParams {
        public Params(String sessionId, String language, String event, String comment) {
            super(sessionId);
            setLanguage(language);
            putString("event", event);
            putString("comment", comment);
        }
    }
}
