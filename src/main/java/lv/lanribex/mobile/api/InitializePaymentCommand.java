package lv.lanribex.mobile.api;

import lv.lanribex.mobile.api.core.GisCommand;
import lv.lanribex.mobile.models.InitializePaymentResponse;

/**
 * Starts a new payment for a service code and, optionally, objects.
 */
public class InitializePaymentCommand extends GisCommand<InitializePaymentResponse> {
    private static final String METHOD = "payment/create";
    private static final String PAYMENT_METHOD = "payment_method";
    private static final String OBJECTS = "objects";
    private static final String SESSION_ID = "session_id";
    private static final String SERVICE_CODE = "service_code";
    private static final String LANGUAGE = "language";

    public InitializePaymentCommand() {
        super(InitializePaymentResponse.class, METHOD);
    }
}
