/*
 * Requests a paged list of the user's orders as a UserOrdersListResponse. Params starts from a
 * session id or from a copy of other params. setPage and setPerPage add paging, setParam adds
 * search filters keyed by the constants below, and GisCommand.execute posts the built Bundle to
 * "user_orders".
 */
package lv.lanribex.mobile.api;

import lv.lanribex.mobile.api.core.CommandPagerParams;
import lv.lanribex.mobile.api.core.CommandParams;
import lv.lanribex.mobile.api.core.GisCommand;
import lv.lanribex.mobile.models.UserOrdersListResponse;

/**
 * The public search keys are the names passed to GetUserHistoryCommand.Params.setParam; they are
 * lowercased when sent, which leaves them unchanged.
 */
public class GetUserHistoryCommand extends GisCommand<UserOrdersListResponse> {
    private static final String METHOD = "user_orders";
    private static final String LANGUAGE = "language";
    /**
     * Each key is URL-encoded when sent, so DATE_FROM goes out as
     * "search%5Bcreated_at%5D%5Bfrom%5D".
     */
    public static final String USERNAME = "search[person_name]";
    public static final String SERVICE_NAME = "search[services_group_id]";
    public static final String RELATED_ORDERS = "search[pais_order_nr]";
    public static final String DATE_FROM = "search[created_at][from]";
    public static final String DATE_TO = "search[created_at][to]";
    public static final String CLIENT_ID = "search[client_identificator]";
    public static final String EVENT_ID = "search[id]";



    public GetUserHistoryCommand() {
        super(UserOrdersListResponse.class, METHOD);
    }

    public static final class Params extends CommandPagerParams {

        public Params(String sessionId) {
            super(sessionId);
        }

        /**
         * Copies only the entries in the source's CommandParams bundle, not any Bundle a subclass
         * keeps for itself.
         */
        public Params(CommandParams params) {
            super(params);
        }

        @Override
        public final void setLanguage(String language) {
            putString("language", language);
        }

        /**
         * Setting the same key again replaces its value. A null or empty value is stored but left
         * out of the request.
         */
        public final void setParam(String key, String value) {
            putString(key, value);
        }

    }
}
