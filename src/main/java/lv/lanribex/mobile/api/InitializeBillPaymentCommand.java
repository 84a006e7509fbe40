package lv.lanribex.mobile.api;

import lv.lanribex.mobile.api.core.GisCommand;
import lv.lanribex.mobile.models.InitializePaymentResponse;

/**
 * Starts payment of an existing bill and shares InitializePaymentResponse with
 * InitializePaymentCommand.
 */
public class InitializeBillPaymentCommand extends GisCommand<InitializePaymentResponse> {
    private static final String METHOD = "payment/bill";
    private static final String PAYMENT_METHOD = "payment_method";
    private static final String SESSION_ID = "session_id";
    private static final String ORDER_ID = "order_id";
    private static final String BILL_ID = "bill_id";
    private static final String LANGUAGE = "language";

    public InitializeBillPaymentCommand() {
        super(InitializePaymentResponse.class, METHOD);
    }
}
