// Stand-in of the ArcGIS Android runtime enum; toString gives the REST name of the relation.
package com.esri.core.tasks;

public enum SpatialRelationship {
    INTERSECTS("esriSpatialRelIntersects");

    private final String rest;

    SpatialRelationship(String rest) {
        this.rest = rest;
    }

    @Override
    public String toString() {
        return rest;
    }
}
