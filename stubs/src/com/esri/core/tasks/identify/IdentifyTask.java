// Stand-in of the ArcGIS Android runtime class: a real client of the ArcGIS REST "identify" operation.
// execute GETs <MapServer url>/identify?...&layers=all&f=json and returns results[].
package com.esri.core.tasks.identify;

import com.esri.core.geometry.GeometryEngine;
import com.esri.core.io.RestRequest;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;

import java.util.LinkedHashMap;
import java.util.Map;

public class IdentifyTask {

    private final String url;

    public IdentifyTask(String url) {
        this.url = url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    @SuppressWarnings("unchecked")
    public IdentifyResult[] execute(IdentifyParameters ip) throws Exception {
        Map<String, String> p = new LinkedHashMap<String, String>();
        if (ip.geometry != null) {
            p.put("geometry", RestRequest.geometryJson(ip.geometry));
            p.put("geometryType", RestRequest.geometryType(ip.geometry));
        }
        p.put("sr", RestRequest.wkid(ip.sr));
        // The layer mode set on the parameters is never read here, so every request asks for all
        // layers; the ArcGIS runtime instead sends the chosen mode (top, visible or all) as this
        // parameter.
        p.put("layers", "all");
        p.put("tolerance", String.valueOf(ip.tolerance));
        if (ip.extent != null)
            p.put("mapExtent", ip.extent.getXMin() + "," + ip.extent.getYMin() + "," + ip.extent.getXMax() + "," + ip.extent.getYMax());
        p.put("imageDisplay", ip.width + "," + ip.height + "," + ip.dpi);
        p.put("returnGeometry", String.valueOf(ip.returnGeometry));
        p.put("f", "json");
        JsonNode results = RestRequest.get(url + "/identify", p).path("results");
        ObjectMapper mapper = new ObjectMapper();
        IdentifyResult[] out = new IdentifyResult[results.size()];
        for (int i = 0; i < out.length; i++) {
            JsonNode n = results.get(i), g = n.get("geometry");
            IdentifyResult r = out[i] = new IdentifyResult();
            r.layerId = n.path("layerId").getIntValue();
            r.layerName = n.path("layerName").getTextValue();
            r.displayFieldName = n.path("displayFieldName").getTextValue();
            r.value = n.has("value") ? mapper.readValue(n.get("value"), Object.class) : null;
            r.attributes = n.has("attributes") ? mapper.readValue(n.get("attributes"), LinkedHashMap.class) : null;
            r.geometry = g == null || g.isNull() ? null : GeometryEngine.jsonToGeometry(g.toString()).getGeometry();
        }
        return out;
    }
}
