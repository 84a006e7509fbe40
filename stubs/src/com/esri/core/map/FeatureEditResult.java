// Stand-in of the ArcGIS Android runtime class com.esri.core.map.FeatureEditResult: one entry of an
// ArcGIS REST edit answer ({"objectId","globalId","success","error":{"code","description"}}).
package com.esri.core.map;

import org.codehaus.jackson.JsonNode;

public class FeatureEditResult {

    private final long objectId;
    private final String globalId;
    private final boolean success;
    private final ServerError error;

    public FeatureEditResult(JsonNode n) {
        objectId = n.path("objectId").asLong();
        globalId = n.path("globalId").getTextValue();
        success = n.path("success").asBoolean();
        JsonNode e = n.get("error");
        error = e == null ? null : new ServerError(e.path("code").asInt(), e.path("description").getTextValue());
    }

    public boolean isSuccess() {
        return success;
    }

    public long getObjectId() {
        return objectId;
    }

    public String getGlobalId() {
        return globalId;
    }

    public ServerError getError() {
        return error;
    }
}
