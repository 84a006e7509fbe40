/*
 * Binds "sls_orders/item" to GisCommand. The answer uses OrdersInSlsResponse, the list type, so
 * the order is read from its items. Params carries the session id and the order id under
 * "order_id".
 */
package lv.lanribex.mobile.api;

import lv.lanribex.mobile.api.core.CommandParams;
import lv.lanribex.mobile.api.core.GisCommand;
import lv.lanribex.mobile.models.OrdersInSlsResponse;

/**
 * Fetches one order in SLS by id; the answer holds it as the only item.
 */
public class GetOrderInSlsCommand extends GisCommand<OrdersInSlsResponse> {
    private static final String METHOD = "sls_orders/item";

    public GetOrderInSlsCommand() {
        super(OrdersInSlsResponse.class, METHOD);
    }

    public static final class Params extends CommandParams {
        public Params(String sessionId, String orderId) {
            super(sessionId);
            putString("order_id", orderId);
        }
    }
}
