/*
 * Ends a session by posting to "auth/logout". Params(sessionId) puts session_id into the base
 * CommandParams bundle, which build() returns, and Params() adds no session id.
 */
package lv.lanribex.mobile.api;

import lv.lanribex.mobile.api.core.CommandParams;
import lv.lanribex.mobile.api.core.GisCommand;
import lv.lanribex.mobile.models.LogoutResponse;

public class LogoutCommand extends GisCommand<LogoutResponse> {
    private static final String METHOD = "auth/logout";

    public LogoutCommand() {
        super(LogoutResponse.class, METHOD);
    }

    public static final class Params extends CommandParams {
        public Params() {
            super();
        }
        public Params(String sessionId) {
            super(sessionId);
        }
    }
}
