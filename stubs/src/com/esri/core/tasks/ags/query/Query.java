// Stand-in of the ArcGIS Android runtime class: the parameters QueryTask sends to a layer's /query.
// toParams gives them as REST parameters (with f=json).
package com.esri.core.tasks.ags.query;

import android.text.TextUtils;

import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.io.RestRequest;
import com.esri.core.tasks.SpatialRelationship;

import java.util.LinkedHashMap;
import java.util.Map;

public class Query {

    String where;
    Geometry geometry;
    SpatialReference inSR, outSR;
    SpatialRelationship spatialRel;
    String[] outFields;
    boolean returnGeometry, returnIdsOnly;

    public void setWhere(String where) {
        this.where = where;
    }

    public String getWhere() {
        return where;
    }

    public void setGeometry(Geometry geometry) {
        this.geometry = geometry;
    }

    public void setInSpatialReference(SpatialReference sr) {
        inSR = sr;
    }

    public void setOutSpatialReference(SpatialReference sr) {
        outSR = sr;
    }

    public void setSpatialRelationship(SpatialRelationship rel) {
        spatialRel = rel;
    }

    public void setOutFields(String[] fields) {
        outFields = fields;
    }

    public void setReturnGeometry(boolean b) {
        returnGeometry = b;
    }

    public void setReturnIdsOnly(boolean b) {
        returnIdsOnly = b;
    }

    public Map<String, String> toParams() {
        Map<String, String> p = new LinkedHashMap<String, String>();
        p.put("where", where);
        if (geometry != null) {
            p.put("geometry", RestRequest.geometryJson(geometry));
            p.put("geometryType", RestRequest.geometryType(geometry));
        }
        p.put("inSR", RestRequest.wkid(inSR));
        p.put("outSR", RestRequest.wkid(outSR));
        p.put("spatialRel", spatialRel == null ? null : spatialRel.toString());
        p.put("outFields", outFields == null ? null : TextUtils.join(",", outFields));
        p.put("returnGeometry", String.valueOf(returnGeometry));
        p.put("returnIdsOnly", String.valueOf(returnIdsOnly));
        p.put("f", "json");
        return p;
    }
}
