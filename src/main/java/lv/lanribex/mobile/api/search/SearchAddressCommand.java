/*
 * Runs the shared "search" endpoint for free-text address lookups and parses the reply as
 * SearchAddressResponse. Params stores the user's search_string and fixes object_type to
 * "address", which is the only thing that sets this request apart from the object and order
 * searches on the same endpoint. execute passes straight through to GisCommand.
 */
package lv.lanribex.mobile.api.search;

import android.os.Bundle;

import lv.lanribex.mobile.api.core.CommandPagerParams;
import lv.lanribex.mobile.api.core.CommandParams;
import lv.lanribex.mobile.api.core.GisCommand;
import lv.lanribex.mobile.models.SearchAddressResponse;

public class SearchAddressCommand extends GisCommand<SearchAddressResponse> {

    /**
     * Same endpoint string as SearchObjectsCommand and SearchOrdersCommand; the object_type value
     * put by Params is what differs between them.
     */
    private static final String METHOD = "search";

    private static final String SEARCH_STRING = "search_string";
    private static final String OBJECT_TYPE = "object_type";

    public static final class Params extends CommandPagerParams {

        /**
         * Both constructors set the same two keys, so a Params copied from CommandParams and one
         * started from a session id send the same search.
         */
        public Params(CommandParams params, String searchString) {
            super(params);

            putString(OBJECT_TYPE, "address");
            putString(SEARCH_STRING, searchString);
        }

        public Params(String sessionId, String searchString) {
            super(sessionId);

            putString(SEARCH_STRING, searchString);
            putString(OBJECT_TYPE, "address");
        }
    }

    public SearchAddressCommand() {
        super(SearchAddressResponse.class, METHOD);
    }

    @Override
    public SearchAddressResponse execute(Bundle params, Integer timeout) {
        return super.execute(params, timeout);
    }
}
