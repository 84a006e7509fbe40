// Part of the ArcGIS Android runtime stand-in (no class of that SDK): the JSON reading shared by the
// stand-in tasks and service layers, over HttpRequestHandler. A non-200 status or an {"error":..}
// answer throws (EsriServiceException, an IOException, or EsriSecurityException).
package com.esri.core.io;

import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.internal.io.handler.HttpRequestHandler;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

public class RestRequest {

    public static JsonNode get(String url, Map<String, String> params) throws IOException {
        return json(HttpRequestHandler.request(url, params, null));
    }

    /** Reads and closes an answer; {"error":{"code","message"}} throws (498/499: EsriSecurityException). */
    public static JsonNode json(InputStream in) throws IOException {
        JsonNode node;
        try {
            node = new ObjectMapper().readTree(in);
        } finally {
            in.close();
        }
        if (node == null) throw new IOException("Empty answer");
        JsonNode error = node.get("error");
        if (error != null) {
            int code = error.path("code").getIntValue();
            if (code == 498 || code == 499) throw new EsriSecurityException(error.path("message").getTextValue());
            throw new EsriServiceException(error.path("message").getTextValue(), code);
        }
        return node;
    }

    /** The REST JSON of a geometry without spatial reference, e.g. {"x":1,"y":2} for a Point. */
    public static String geometryJson(Geometry g) {
        if (g instanceof Point) return "{\"x\":" + ((Point) g).getX() + ",\"y\":" + ((Point) g).getY() + "}";
        return GeometryEngine.geometryToJson((SpatialReference) null, g);
    }

    /** The REST geometry type, e.g. esriGeometryPolygon. */
    public static String geometryType(Geometry g) {
        Geometry.Type t = g.getType();
        return "esriGeometry" + (t == Geometry.Type.MultiPoint ? "Multipoint" : t.name());
    }

    public static String wkid(SpatialReference sr) {
        return sr == null ? null : String.valueOf(sr.getID());
    }
}
