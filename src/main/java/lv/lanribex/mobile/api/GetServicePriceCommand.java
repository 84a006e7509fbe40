/*
 * Requests the price of a service. Params gathers the session id, service code, optional objects
 * string and language into a Bundle, and GisCommand.execute posts that Bundle as the form body to
 * the method path. The reply is parsed as a ServicePriceResponse, which carries an error code when
 * the call fails.
 */
package lv.lanribex.mobile.api;

import android.os.Bundle;

import lv.lanribex.mobile.api.core.CommandParams;
import lv.lanribex.mobile.api.core.GisCommand;
import lv.lanribex.mobile.models.ServicePriceResponse;

/**
 * Posts to "payment/price" on the GIS host; the request fields come from
 * GetServicePriceCommand.Params.
 */
public class GetServicePriceCommand extends GisCommand<ServicePriceResponse> {
    private static final String METHOD = "payment/price";
    private static final String SESSION_ID = "session_id";
    private static final String SERVICE_CODE = "service_code";
    private static final String LANGUAGE = "language";
    private static final String OBJECTS = "objects";

    public GetServicePriceCommand() {
        super(ServicePriceResponse.class, METHOD);
    }

    public static final class Params extends CommandParams {

        /**
         * build() returns this Bundle and not the one held by CommandParams, so values added
         * through the inherited putString or setParams do not reach the request.
         */
        private final Bundle mBundle;

        public Params() {
            mBundle = new Bundle();
        }

        public Params(String sessionId, String serviceCode, String objects) {
            this();
            mBundle.putString("session_id", sessionId);
            mBundle.putString("service_code", serviceCode);
            // A null objects leaves the key absent. An empty string is stored but is dropped when
            // the query string is encoded.
            if (objects != null)
                mBundle.putString("objects", objects);
        }

        @Override
        public final void setLanguage(String language) {
            mBundle.putString("language", language);
        }


        @Override
        public final Bundle build() {
            return mBundle;
        }

    }
}
