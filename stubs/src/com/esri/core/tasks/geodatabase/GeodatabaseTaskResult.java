// Stand-in of the ArcGIS Android runtime class: the answer of a geodatabase request ({"success"}).
package com.esri.core.tasks.geodatabase;

public class GeodatabaseTaskResult {

    private final boolean success;

    public GeodatabaseTaskResult(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }
}
