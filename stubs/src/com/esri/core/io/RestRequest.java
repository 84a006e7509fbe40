// Part of the ArcGIS Android runtime stand-in (no class of that SDK): the HTTP GET and JSON reading
// shared by the stand-in tasks and service layers. Parameters are URL-encoded; a non-200 status or an
// {"error":..} answer throws IOException.
package com.esri.core.io;

import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.SpatialReference;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class RestRequest {

    public static JsonNode get(String url, Map<String, String> params) throws IOException {
        StringBuilder q = new StringBuilder(url);
        char sep = url.indexOf('?') < 0 ? '?' : '&';
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (e.getValue() == null) continue;
            q.append(sep).append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
            sep = '&';
        }
        HttpURLConnection c = (HttpURLConnection) new URL(q.toString()).openConnection();
        try {
            if (c.getResponseCode() != 200) throw new IOException("HTTP " + c.getResponseCode() + " from " + url);
            InputStream in = c.getInputStream();
            JsonNode node = new ObjectMapper().readTree(in);
            if (node == null || node.has("error")) throw new IOException("ArcGIS error from " + url + ": " + node);
            return node;
        } finally {
            c.disconnect();
        }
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
