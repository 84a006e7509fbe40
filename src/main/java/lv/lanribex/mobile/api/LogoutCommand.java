package lv.lanribex.mobile.api;

import lv.lanribex.mobile.api.core.GisCommand;
import lv.lanribex.mobile.models.LogoutResponse;

/**
 * Posts to "auth/logout" on the GIS host.
 */
public class LogoutCommand extends GisCommand<LogoutResponse> {
    private static final String METHOD = "auth/logout";

    public LogoutCommand() {
        super(LogoutResponse.class, METHOD);
    }
}
