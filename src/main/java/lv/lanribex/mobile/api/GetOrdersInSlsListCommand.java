/*
 * Binds "sls_orders" to GisCommand with OrdersInSlsResponse as the answer type; its paged Params
 * can only be built from an existing CommandParams.
 */
package lv.lanribex.mobile.api;

import lv.lanribex.mobile.api.core.CommandPagerParams;
import lv.lanribex.mobile.api.core.CommandParams;
import lv.lanribex.mobile.api.core.GisCommand;
import lv.lanribex.mobile.models.OrdersInSlsResponse;

/**
 * Lists the user's orders in SLS, page by page, filtered by "search[...]" keys.
 */
public class GetOrdersInSlsListCommand extends GisCommand<OrdersInSlsResponse> {
    private static final String METHOD = "sls_orders";

    public GetOrdersInSlsListCommand() {
        super(OrdersInSlsResponse.class, METHOD);
    }

    public static final class Params extends CommandPagerParams {
        public Params(CommandParams params) {
            super(params);
        }

        public void setParam(String key, String value) {
            // Puts the key exactly as given, so callers must write the full "search[...]" form
            // themselves.
            putString(key, value);
        }
    }
}
