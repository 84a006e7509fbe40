// Stand-in of the ArcGIS Android runtime class com.esri.core.map.FeatureSet: the graphics of an
// ArcGIS REST FeatureSet ({"geometryType","spatialReference":{"wkid"},"features":[{"attributes",
// "geometry"}]}), read and written with Jackson 1.9 and the geometry JSON of esri-geometry-api.
package com.esri.core.map;

import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.SpatialReference;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

public class FeatureSet implements Serializable {

    private Graphic[] graphics;
    private int wkid;
    private String geometryType;

    public Graphic[] getGraphics() {
        return graphics;
    }

    /** Reads a FeatureSet object; the parser stands on its START_OBJECT. */
    @SuppressWarnings("unchecked")
    public static FeatureSet fromJson(JsonParser parser) throws Exception {
        // Only geometryType, the spatial reference's wkid and the features are read here, so the
        // fields, display field name and object id field name that the SDK's FeatureSet keeps are
        // dropped in this stub.
        ObjectMapper mapper = new ObjectMapper();
        JsonNode root = mapper.readTree(parser);
        FeatureSet set = new FeatureSet();
        set.geometryType = root.path("geometryType").getTextValue();
        set.wkid = root.path("spatialReference").path("wkid").getIntValue();
        JsonNode features = root.path("features");
        set.graphics = new Graphic[features.size()];
        for (int i = 0; i < features.size(); i++) {
            JsonNode f = features.get(i), g = f.get("geometry"), a = f.get("attributes");
            set.graphics[i] = new Graphic(g == null || g.isNull() ? null : GeometryEngine.jsonToGeometry(g.toString()).getGeometry(),
                    null, a == null ? new LinkedHashMap<String, Object>() : mapper.readValue(a, LinkedHashMap.class));
        }
        return set;
    }

    public static String toJson(FeatureSet set) throws Exception {
        ObjectMapper mapper = new ObjectMapper();
        ObjectNode root = mapper.createObjectNode();
        if (set.geometryType != null) root.put("geometryType", set.geometryType);
        if (set.wkid != 0) root.putObject("spatialReference").put("wkid", set.wkid);
        ArrayNode features = root.putArray("features");
        if (set.graphics != null) {
            for (Graphic g : set.graphics) {
                ObjectNode f = features.addObject();
                Map<String, Object> a = g.getAttributes();
                f.put("attributes", mapper.valueToTree(a == null ? new LinkedHashMap<String, Object>() : a));
                if (g.getGeometry() != null)
                    f.put("geometry", mapper.readTree(GeometryEngine.geometryToJson((SpatialReference) null, g.getGeometry())));
            }
        }
        return mapper.writeValueAsString(root);
    }
}
