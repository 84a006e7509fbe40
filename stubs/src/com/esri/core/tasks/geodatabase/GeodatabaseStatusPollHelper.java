// Stand-in of the ArcGIS Android runtime class: reads the status answers of geodatabase jobs.
package com.esri.core.tasks.geodatabase;

import com.esri.core.internal.tasks.PollingHelper;

public class GeodatabaseStatusPollHelper implements PollingHelper.Parser<GeodatabaseStatusInfo> {

    public GeodatabaseStatusInfo parse(String json) {
        return new GeodatabaseStatusInfo(json);
    }

    public GeodatabaseStatusInfo.Status getStatus(GeodatabaseStatusInfo status) {
        return status.getStatus();
    }
}
