// Stand-in of the ArcGIS Android runtime class: a real client of the ArcGIS REST "query" operation.
// execute GETs <layer url>/query?...&f=json and returns the answer as a FeatureSet.
package com.esri.core.tasks.ags.query;

import android.text.TextUtils;

import com.esri.core.io.RestRequest;
import com.esri.core.map.FeatureSet;

import org.codehaus.jackson.JsonParser;

import java.util.LinkedHashMap;
import java.util.Map;

public class QueryTask {

    private final String url;

    public QueryTask(String url) {
        this.url = url;
    }

    public FeatureSet execute(Query q) throws Exception {
        Map<String, String> p = new LinkedHashMap<String, String>();
        p.put("where", q.where);
        if (q.geometry != null) {
            p.put("geometry", RestRequest.geometryJson(q.geometry));
            p.put("geometryType", RestRequest.geometryType(q.geometry));
        }
        p.put("inSR", RestRequest.wkid(q.inSR));
        p.put("outSR", RestRequest.wkid(q.outSR));
        p.put("spatialRel", q.spatialRel == null ? null : q.spatialRel.toString());
        p.put("outFields", q.outFields == null ? null : TextUtils.join(",", q.outFields));
        p.put("returnGeometry", String.valueOf(q.returnGeometry));
        p.put("returnIdsOnly", String.valueOf(q.returnIdsOnly));
        p.put("f", "json");
        JsonParser parser = RestRequest.get(url + "/query", p).traverse();
        parser.nextToken();
        return FeatureSet.fromJson(parser);
    }
}
