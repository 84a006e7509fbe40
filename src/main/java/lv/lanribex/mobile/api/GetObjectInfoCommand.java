/*
 * Binds "cadinfo" to GisCommand and parses the details into CadasterObjectInfoResponse. Params
 * always carries the session id and the code; the object type is sent only when setObjectType is
 * called.
 */
package lv.lanribex.mobile.api;

import lv.lanribex.mobile.api.core.CommandParams;
import lv.lanribex.mobile.api.core.GisCommand;
import lv.lanribex.mobile.models.CadasterObjectInfoResponse;
import lv.lanribex.mobile.models.data.ObjectType;

/**
 * Details of one cadastral object or address, by code and object type.
 */
public class GetObjectInfoCommand extends GisCommand<CadasterObjectInfoResponse> {
    private static final String METHOD = "cadinfo";

    public GetObjectInfoCommand() {
        super(CadasterObjectInfoResponse.class, METHOD);
    }

    public static final class Params extends CommandParams {
        public Params(String sessionId, String code) {
            super(sessionId);
            putString("code", code);
        }

        public void setObjectType(ObjectType type) {
            // Sends the text from the type's getValue() under "object_type"; a null type throws
            // NullPointerException here.
            putString("object_type", type.getValue());
        }
    }
}
