// Stand-in of the ArcGIS Android runtime interface: receives each status of a geodatabase job.
package com.esri.core.tasks.geodatabase;

public interface GeodatabaseStatusCallback {

    void statusUpdated(GeodatabaseStatusInfo status);
}
