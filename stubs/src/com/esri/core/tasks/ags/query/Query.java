// Stand-in of the ArcGIS Android runtime class: the parameters QueryTask sends to a layer's /query.
package com.esri.core.tasks.ags.query;

import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.tasks.SpatialRelationship;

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
}
