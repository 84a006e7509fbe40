// Stand-in of the ArcGIS Android runtime's internal (obfuscated) task that unregisters a replica
// (unRegisterReplica).
package com.esri.core.internal.tasks.b;

import com.esri.core.internal.tasks.ServiceTask;
import com.esri.core.internal.tasks.TaskListener;
import com.esri.core.io.UserCredentials;
import com.esri.core.tasks.geodatabase.GeodatabaseTaskResult;
import com.esri.core.tasks.geodatabase.UnregisterGeodatabaseParams;

import java.io.IOException;

public class e extends ServiceTask<GeodatabaseTaskResult> {

    private final UnregisterGeodatabaseParams params;

    public e(UnregisterGeodatabaseParams params, String url, UserCredentials credentials, TaskListener<GeodatabaseTaskResult> listener) {
        super(url, credentials, listener);
        this.params = params;
    }

    public GeodatabaseTaskResult execute() throws IOException {
        return new GeodatabaseTaskResult(json("/unRegisterReplica", params("replicaID", params.getGeodatabaseId())).path("success").asBoolean());
    }
}
