// Stand-in of the ArcGIS Android runtime class: the replica id to unregister.
package com.esri.core.tasks.geodatabase;

public class UnregisterGeodatabaseParams {

    private final String geodatabaseId;

    public UnregisterGeodatabaseParams(String geodatabaseId) {
        this.geodatabaseId = geodatabaseId;
    }

    public String getGeodatabaseId() {
        return geodatabaseId;
    }
}
