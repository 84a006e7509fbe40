// Stand-in of the ArcGIS Android runtime enum; toString gives the REST name.
package com.esri.core.tasks.geodatabase;

public enum SyncModel {
    GEODATABASE("perReplica"), LAYER("perLayer");

    private final String rest;

    SyncModel(String rest) {
        this.rest = rest;
    }

    @Override
    public String toString() {
        return rest;
    }
}
