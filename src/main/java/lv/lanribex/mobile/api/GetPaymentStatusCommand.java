/*
 * Binds "payment/status" to GisCommand, answered by PaymentStatusResponse.
 */
package lv.lanribex.mobile.api;

import lv.lanribex.mobile.api.core.CommandParams;
import lv.lanribex.mobile.api.core.GisCommand;
import lv.lanribex.mobile.models.PaymentStatusResponse;

/**
 * Asks for the status of one payment transaction.
 */
public class GetPaymentStatusCommand extends GisCommand<PaymentStatusResponse> {
    private static final String METHOD = "payment/status";

    public GetPaymentStatusCommand() {
        super(PaymentStatusResponse.class, METHOD);
    }

    /**
     * Unlike the other Params, this one uses the no-argument CommandParams constructor. The
     * session id reaches the request only through setSessionId, under "session_id", next to the
     * transaction id.
     */
    public static final class Params extends CommandParams {
        public void setSessionId(String sessionId) {
            putString("session_id", sessionId);
        }

        public void setTransactionId(String transactionId) {
            putString("transaction_id", transactionId);
        }
    }
}
