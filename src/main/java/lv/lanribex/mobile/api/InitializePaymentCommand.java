/*
 * Creates a payment for a service. Params collects the payment method, service code, session id,
 * language and an optional objects string in its own Bundle. GisCommand.execute posts build()'s
 * Bundle to "payment/create" and produces an InitializePaymentResponse. The setters may be called
 * in any order, and a later call overwrites an earlier value for the same key.
 */
package lv.lanribex.mobile.api;

import android.os.Bundle;

import lv.lanribex.mobile.api.core.CommandParams;
import lv.lanribex.mobile.api.core.GisCommand;
import lv.lanribex.mobile.models.InitializePaymentResponse;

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

    public static final class Params extends CommandParams {

        private final Bundle mBundle;

        public Params() {
            mBundle = new Bundle();
        }

        public final void setPaymentMethod(String param) {
            mBundle.putString("payment_method", param);
        }
        public final void setServiceCode(String param) {
            mBundle.putString("service_code", param);
        }

        @Override
        public final void setLanguage(String language) {
            mBundle.putString("language", language);
        }

        public final void setSessionId(String sessionId) {
            mBundle.putString("session_id", sessionId);
        }
        /**
         * A null object is ignored instead of stored, so a value from an earlier call stays:
         * setObject("a") followed by setObject(null) still sends objects=a.
         */
        public final void setObject(String object) {
            if (object != null)
                mBundle.putString("objects", object);
        }

        @Override
        public final Bundle build() {
            return mBundle;
        }

    }
}
