/*
 * Binds "properties" to GisCommand and parses the answers as SearchObjectsResponse. Its Params
 * extends CommandPagerParams for paging, and can start either from a session id or from an
 * existing CommandParams.
 */
package lv.lanribex.mobile.api;

import lv.lanribex.mobile.api.core.CommandPagerParams;
import lv.lanribex.mobile.api.core.CommandParams;
import lv.lanribex.mobile.api.core.GisCommand;
import lv.lanribex.mobile.models.SearchObjectsResponse;

/**
 * Lists the cadastral objects of the logged-in user, page by page.
 */
public class GetObjectsCommand extends GisCommand<SearchObjectsResponse> {
    private static final String METHOD = "properties";

    public GetObjectsCommand() {
        super(SearchObjectsResponse.class, METHOD);
    }

    public static final class Params extends CommandPagerParams {
        public Params(String sessionId) {
            super(sessionId);
        }

        public Params(CommandParams params) {
            super(params);
        }
    }
}
