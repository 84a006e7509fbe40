package lv.lanribex.mobile.api;

import lv.lanribex.mobile.api.core.CommandParams;

public final class LogoutCommand$Params extends CommandParams {
    /**
     * Sends no session_id; the String constructor includes one.
     */
    public LogoutCommand$Params() {
        super();
    }
    public LogoutCommand$Params(String sessionId) {
        super(sessionId);
    }
}
