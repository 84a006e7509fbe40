/*
 * Binds "orders" to GisCommand and parses pages of orders into SearchOrdersResponse. Params starts
 * from the session id and gets paging from CommandPagerParams. Each setter adds one search filter,
 * and filters left unset are not sent.
 */
package lv.lanribex.mobile.api;

import lv.lanribex.mobile.api.core.CommandPagerParams;
import lv.lanribex.mobile.api.core.GisCommand;
import lv.lanribex.mobile.models.SearchOrdersResponse;

/**
 * Lists the user's orders, page by page, filtered by "search[...]" keys.
 */
public class GetOrdersListCommand extends GisCommand<SearchOrdersResponse> {
    private static final String METHOD = "orders";

    public GetOrdersListCommand() {
        super(SearchOrdersResponse.class, METHOD);
    }

    public static final class Params extends CommandPagerParams {
        public Params(String sessionId) {
            super(sessionId);
        }

        public void setSearchOrder(int orderNumber) {
            // The number is sent as decimal text, so 1024 becomes "1024".
            putString("search[order_number]", String.valueOf(orderNumber));
        }

        public void setSearchOutDateFrom(String date) {
            // The date text is passed on unchanged; its format is set by the caller, not checked
            // here.
            putString("search[order_out_date_from]", date);
        }

        public void setSearchOutDateTo(String date) {
            putString("search[order_out_date_to]", date);
        }

        public void setSearchServiceObjectIdentificator(String identificator) {
            putString("search[service_object_identificator]", identificator);
        }

        public void setSearchStatus(String status) {
            putString("search[status]", status);
        }
    }
}
