/*
 * Starts payment of an existing bill. The caller fills Params through its setters, and
 * GisCommand.execute posts the Bundle from build() to "payment/bill" and returns an
 * InitializePaymentResponse. Each setter writes one key into the Params' own Bundle, so keys that
 * are never set are not sent.
 */
package lv.lanribex.mobile.api;

import android.os.Bundle;

import lv.lanribex.mobile.api.core.CommandParams;
import lv.lanribex.mobile.api.core.GisCommand;
import lv.lanribex.mobile.models.InitializePaymentResponse;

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

    public static final class Params extends CommandParams {

        private final Bundle mBundle;

        public Params() {
            mBundle = new Bundle();
        }

        /**
         * Calling a setter twice keeps the last value. A null argument stores null, which the
         * query encoder skips, so the key is left out.
         */
        public final void setPaymentMethod(String param) {
            mBundle.putString("payment_method", param);
        }

        @Override
        public final void setLanguage(String language) {
            mBundle.putString("language", language);
        }

        public final void setSessionId(String sessionId) {
            mBundle.putString("session_id", sessionId);
        }
        public final void setOrderId(String orderId) {
            mBundle.putString("order_id", orderId);
        }
        public final void setBillId(String billId) {
            mBundle.putString("bill_id", billId);
        }

        @Override
        public final Bundle build() {
            return mBundle;
        }

    }
}
