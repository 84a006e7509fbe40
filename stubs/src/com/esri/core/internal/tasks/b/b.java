// Stand-in of the ArcGIS Android runtime's internal (obfuscated) task that reads a registered
// replica from a finished job's result URL ({"replicaID",...}). a() answers a failed request with a
// FAILED status carrying the error.
package com.esri.core.internal.tasks.b;

import com.esri.core.internal.tasks.ServiceTask;
import com.esri.core.io.UserCredentials;
import com.esri.core.tasks.geodatabase.GeodatabaseStatusInfo;

import java.io.IOException;

public class b extends ServiceTask<GeodatabaseStatusInfo> {

    public b(String resultUrl, UserCredentials credentials) {
        super(resultUrl, credentials, null);
    }

    public GeodatabaseStatusInfo execute() throws IOException {
        return new GeodatabaseStatusInfo(json("", params()).toString());
    }

    public GeodatabaseStatusInfo a() {
        try {
            return execute();
        } catch (Exception e) {
            return new GeodatabaseStatusInfo(e);
        }
    }
}
