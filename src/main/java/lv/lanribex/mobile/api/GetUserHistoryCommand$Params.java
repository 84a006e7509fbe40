package lv.lanribex.mobile.api;

import lv.lanribex.mobile.api.core.CommandPagerParams;
import lv.lanribex.mobile.api.core.CommandParams;

/**
 * Writes into the inherited bundle, so the session id, paging and search keys all reach build().
 */
public final class GetUserHistoryCommand$Params extends CommandPagerParams {

    public GetUserHistoryCommand$Params(String sessionId) {
        super(sessionId);
    }

    public GetUserHistoryCommand$Params(CommandParams params) {
        super(params);
    }

    @Override
    public final void setLanguage(String language) {
        putString("language", language);
    }

    /**
     * Any key is accepted; a second call with the same key replaces the earlier value.
     */
    public final void setParam(String key, String value) {
        putString(key, value);
    }

}
