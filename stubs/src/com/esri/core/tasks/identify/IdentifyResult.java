// Stand-in of the ArcGIS Android runtime class: one entry of an ArcGIS REST identify answer.
package com.esri.core.tasks.identify;

import com.esri.core.geometry.Geometry;

import java.util.Map;

public class IdentifyResult {

    int layerId;
    String layerName, displayFieldName;
    Object value;
    Map<String, Object> attributes;
    Geometry geometry;

    public int getLayerId() {
        return layerId;
    }

    public String getLayerName() {
        return layerName;
    }

    public Object getValue() {
        return value;
    }

    public String getDisplayFieldName() {
        return displayFieldName;
    }

    public Map<String, Object> getAttributes() {
        return attributes;
    }

    public Geometry getGeometry() {
        return geometry;
    }
}
