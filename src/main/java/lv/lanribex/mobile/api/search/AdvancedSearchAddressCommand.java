/*
 * Runs the advanced address search endpoint and parses the reply as a SearchAddressResponse.
 * Callers build a Params from an existing CommandParams or from a session id. They then call
 * execute, which passes the bundle and timeout on to GisCommand.
 */
package lv.lanribex.mobile.api.search;

import android.os.Bundle;

import lv.lanribex.mobile.api.core.CommandPagerParams;
import lv.lanribex.mobile.api.core.CommandParams;
import lv.lanribex.mobile.api.core.GisCommand;
import lv.lanribex.mobile.models.SearchAddressResponse;

public class AdvancedSearchAddressCommand extends GisCommand<SearchAddressResponse> {

    /**
     * Endpoint path handed to GisCommand; unlike the plain address search, Params here adds no
     * object_type or search_string keys of its own.
     */
    private static final String METHOD = "search/advanced/addresses";

    public static final class Params extends CommandPagerParams {
        public Params(CommandParams params) {
            super(params);
        }

        public Params(String sessionId) {
            super(sessionId);
        }
    }

    public AdvancedSearchAddressCommand() {
        super(SearchAddressResponse.class, METHOD);
    }

    @Override
    public SearchAddressResponse execute(Bundle params, Integer timeout) {
        String addValues = "";
        if (params != null) {
            for (String key : params.keySet()) {
                if (key.startsWith("add_")) {
                    if (addValues.length() > 0) {
                        addValues = addValues + ";";
                    }
                    addValues = addValues + key + ":" + params.getString(key);
                }
            }
        }
        // The result comes only from GisCommand.execute, called with the caller's bundle and
        // timeout unchanged.
        return super.execute(params, timeout);
    }
}
