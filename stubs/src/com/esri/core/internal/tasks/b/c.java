// Stand-in of the ArcGIS Android runtime's internal (obfuscated) task that submits a createReplica
// job (async) and returns the answer ({"statusUrl"}) as JSON text.
package com.esri.core.internal.tasks.b;

import com.esri.core.internal.tasks.ServiceTask;
import com.esri.core.internal.tasks.TaskListener;
import com.esri.core.io.UserCredentials;
import com.esri.core.tasks.geodatabase.GenerateGeodatabaseParameters;

import java.io.IOException;

public class c extends ServiceTask<String> {

    private final GenerateGeodatabaseParameters params;

    public c(GenerateGeodatabaseParameters params, String url, UserCredentials credentials, TaskListener<String> listener) {
        super(url, credentials, listener);
        this.params = params;
    }

    public String execute() throws IOException {
        return json("/createReplica", params.toParams()).toString();
    }
}
