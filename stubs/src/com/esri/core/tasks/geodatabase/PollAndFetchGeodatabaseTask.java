// Stand-in of the ArcGIS Android runtime class: polls a submitted geodatabase job every second until
// it has finished, and gives its result file. A failed poll ends in a FAILED status carrying the
// error, which the callers report; so only the status callback is handed to the poller.
package com.esri.core.tasks.geodatabase;

import com.esri.core.internal.tasks.PollingHelper;
import com.esri.core.io.UserCredentials;
import com.esri.core.map.CallbackListener;
import com.esri.core.map.ServerFile;

public class PollAndFetchGeodatabaseTask {

    private final PollingHelper<GeodatabaseStatusInfo> helper = new PollingHelper<GeodatabaseStatusInfo>();
    private final UserCredentials credentials;
    private GeodatabaseStatusInfo status;

    public PollAndFetchGeodatabaseTask(GeodatabaseStatusInfo status, UserCredentials credentials) {
        this.status = status;
        this.credentials = credentials;
    }

    public void setStatusCallback(GeodatabaseStatusCallback statusCallback, CallbackListener<?> listener) {
        helper.a(statusCallback, null);
    }

    /** The result file, or null unless the job succeeded. */
    public ServerFile call() {
        try {
            status = helper.a(1000, status.getUpdateUrl(), credentials, GeodatabaseStatusInfo.Status.PENDING,
                    new GeodatabaseStatusPollHelper());
        } catch (Exception e) {
            status = new GeodatabaseStatusInfo(e);
        }
        return status.succeeded() ? new ServerFile(status.getResultUrl()) : null;
    }

    public GeodatabaseStatusInfo getStatus() {
        return status;
    }
}
