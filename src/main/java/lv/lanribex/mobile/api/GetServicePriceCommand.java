package lv.lanribex.mobile.api;

import lv.lanribex.mobile.api.core.GisCommand;
import lv.lanribex.mobile.models.ServicePriceResponse;

/**
 * Posts to "payment/price" on the GIS host; the request fields come from
 * GetServicePriceCommand$Params.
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
}
