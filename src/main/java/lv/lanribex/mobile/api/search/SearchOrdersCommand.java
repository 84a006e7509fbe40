/*
 * Runs a free-text search for orders on the shared "search" endpoint, parsing the reply as
 * SearchOrdersResponse. Params adds search_string and fixes object_type to "order" on top of the
 * paging and session values.
 */
package lv.lanribex.mobile.api.search;

import lv.lanribex.mobile.api.core.CommandPagerParams;
import lv.lanribex.mobile.api.core.CommandParams;
import lv.lanribex.mobile.api.core.GisCommand;
import lv.lanribex.mobile.models.SearchOrdersResponse;

public class SearchOrdersCommand extends GisCommand<SearchOrdersResponse> {

    private static final String METHOD = "search";

    private static final String SEARCH_STRING = "search_string";
    private static final String OBJECT_TYPE = "object_type";

    public static final class Params extends CommandPagerParams {

        /**
         * One constructor reuses an existing parameter set and the other starts from just a
         * session id; both end with identical search keys.
         */
        public Params(CommandParams params, String searchString) {
            super(params);

            putString(SEARCH_STRING, searchString);
            putString(OBJECT_TYPE, "order");
        }

        public Params(String sessionId, String searchString) {
            super(sessionId);

            putString(SEARCH_STRING, searchString);
            putString(OBJECT_TYPE, "order");
        }
    }

    public SearchOrdersCommand() {
        super(SearchOrdersResponse.class, METHOD);
    }
}
