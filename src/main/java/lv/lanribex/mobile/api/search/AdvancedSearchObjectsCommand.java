/*
 * Builds advanced object searches whose endpoint path is chosen per object type when the command
 * is constructed; Params carries only the pager and session values from CommandPagerParams.
 */
package lv.lanribex.mobile.api.search;

import lv.lanribex.mobile.api.core.CommandPagerParams;
import lv.lanribex.mobile.api.core.CommandParams;
import lv.lanribex.mobile.api.core.GisCommand;
import lv.lanribex.mobile.models.SearchObjectsResponse;

public class AdvancedSearchObjectsCommand extends GisCommand<SearchObjectsResponse> {

    private static final String METHOD = "search/advanced";

    public static final class Params extends CommandPagerParams {
        public Params(CommandParams params) {
            super(params);
        }

        public Params(String sessionId)
        {
            super(sessionId);
        }
    }

    /**
     * The path is METHOD, a slash and the type, so "parcels" gives "search/advanced/parcels"; a
     * null type becomes the text "null" in the path.
     */
    public AdvancedSearchObjectsCommand(String objectType) {
        super(SearchObjectsResponse.class, METHOD + "/" + objectType);
    }
}
