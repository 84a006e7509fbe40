/*
 * Binds "service_groups" to GisCommand with ServiceGroupsResponse as the answer type; Params holds
 * only the session id given to CommandParams.
 */
package lv.lanribex.mobile.api;

import lv.lanribex.mobile.api.core.CommandParams;
import lv.lanribex.mobile.api.core.GisCommand;
import lv.lanribex.mobile.models.ServiceGroupsResponse;

/**
 * Fetches the service groups used to filter the user history.
 */
public class GetServiceGroupsCommand extends GisCommand<ServiceGroupsResponse> {
    private static final String METHOD = "service_groups";

    public GetServiceGroupsCommand() {
        super(ServiceGroupsResponse.class, METHOD);
    }

    public static final class Params extends CommandParams {
        public Params(String sessionId) {
            super(sessionId);
        }
    }
}
