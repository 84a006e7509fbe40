/*
 * Binds "user_orders/item" to GisCommand and parses the answer as HistoryResponse, which has the
 * list shape. Params starts with the session id, and setId adds the entry's id under the key "id".
 */
package lv.lanribex.mobile.api;

import lv.lanribex.mobile.api.core.CommandParams;
import lv.lanribex.mobile.api.core.GisCommand;
import lv.lanribex.mobile.models.HistoryResponse;

/**
 * Fetches one user history entry by id.
 */
public class GetHistoryCommand extends GisCommand<HistoryResponse> {
    private static final String METHOD = "user_orders/item";

    public GetHistoryCommand() {
        super(HistoryResponse.class, METHOD);
    }

    public static final class Params extends CommandParams {
        public Params(String sessionId) {
            super(sessionId);
        }

        public void setId(String id) {
            putString("id", id);
        }
    }
}
