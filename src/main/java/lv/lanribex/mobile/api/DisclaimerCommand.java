/*
 * Binds the "disclaimer" method to GisCommand, parsing the answer into DisclaimerResponse. Its
 * Params adds nothing beyond the session id passed to CommandParams.
 */
package lv.lanribex.mobile.api;

import lv.lanribex.mobile.api.core.CommandParams;
import lv.lanribex.mobile.api.core.GisCommand;
import lv.lanribex.mobile.models.DisclaimerResponse;

/**
 * Fetches the terms of use and their version.
 */
public class DisclaimerCommand extends GisCommand<DisclaimerResponse> {
    private static final String METHOD = "disclaimer";

    public DisclaimerCommand() {
        super(DisclaimerResponse.class, METHOD);
    }

    public static final class Params extends CommandParams {
        public Params(String sessionId) {
            super(sessionId);
        }
    }
}
