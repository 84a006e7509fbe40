/*
 * Binds "my_properties/coords" to GisCommand and parses into MyCadastralDataCoordsResponse, whose
 * total count is just the size of the returned array.
 */
package lv.lanribex.mobile.api;

import lv.lanribex.mobile.api.core.GisCommand;
import lv.lanribex.mobile.models.MyCadastralDataCoordsResponse;

/**
 * Coordinates of the user's own objects; fields session_id and language.
 */
public class GetMyCadastralDataCoordsCommand extends GisCommand<MyCadastralDataCoordsResponse> {
    private static final String METHOD = "my_properties/coords";

    public GetMyCadastralDataCoordsCommand() {
        super(MyCadastralDataCoordsResponse.class, METHOD);
    }
}
