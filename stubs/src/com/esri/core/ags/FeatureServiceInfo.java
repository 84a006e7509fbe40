// Stand-in of the ArcGIS Android runtime class com.esri.core.ags.FeatureServiceInfo: a feature
// service's REST description (FeatureServer?f=json).
package com.esri.core.ags;

import org.codehaus.jackson.JsonNode;

public class FeatureServiceInfo {

    private final JsonNode json;

    public FeatureServiceInfo(JsonNode json) {
        this.json = json;
    }

    public boolean isSyncEnabled() {
        return json.path("syncEnabled").asBoolean();
    }

    public String getCapabilities() {
        return json.path("capabilities").getTextValue();
    }

    /** The ids of the service's layers. */
    public int[] getLayerIds() {
        JsonNode layers = json.path("layers");
        int[] ids = new int[layers.size()];
        for (int i = 0; i < ids.length; i++) ids[i] = layers.get(i).path("id").asInt();
        return ids;
    }
}
