// Stand-in of the ArcGIS Android runtime interface com.esri.core.map.Feature: a row with geometry.
package com.esri.core.map;

import com.esri.core.geometry.Geometry;

import java.util.Map;

public interface Feature {

    long getId();

    Geometry getGeometry();

    Map<String, Object> getAttributes();

    Object getAttributeValue(String name);
}
