/*
 * Binds "my_properties" to GisCommand and parses the answer as SearchObjectsResponse, the same
 * type GetObjectsCommand uses; it has no Params of its own.
 */
package lv.lanribex.mobile.api;

import lv.lanribex.mobile.api.core.GisCommand;
import lv.lanribex.mobile.models.SearchObjectsResponse;

/**
 * Lists the objects the user owns ("my cadastral data"); takes GetObjectsCommand.Params.
 */
public class GetMyCadastralDataCommand extends GisCommand<SearchObjectsResponse> {
    private static final String METHOD = "my_properties";

    public GetMyCadastralDataCommand() {
        super(SearchObjectsResponse.class, METHOD);
    }
}
