// Stand-in of the ArcGIS Android runtime class com.esri.core.ags.LayerServiceInfo: a feature layer's
// REST description (name, objectIdField, extent, editFieldsInfo).
package com.esri.core.ags;

import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.MapGeometry;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.ObjectMapper;

import java.io.IOException;
import java.util.Map;

public class LayerServiceInfo {

    private JsonNode json;

    /** Reads the object the parser starts at. */
    public static LayerServiceInfo fromJson(JsonParser parser) throws IOException {
        LayerServiceInfo info = new LayerServiceInfo();
        info.json = new ObjectMapper().readTree(parser);
        return info;
    }

    public String getName() {
        return json.path("name").getTextValue();
    }

    public String getObjectIdField() {
        return json.path("objectIdField").getTextValue();
    }

    /** The extent with its spatial reference, or null. */
    public MapGeometry getExtent() {
        return json.has("extent") ? GeometryEngine.jsonToGeometry(json.get("extent").toString()) : null;
    }

    @SuppressWarnings("unchecked")
    public Map<String, Object> getEditFieldsInfo() throws IOException {
        return json.has("editFieldsInfo") ? new ObjectMapper().readValue(json.get("editFieldsInfo"), Map.class) : null;
    }
}
