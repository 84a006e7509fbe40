// Stand-in of the ArcGIS Android runtime's internal task: GETs a service's or layer's description
// (url?f=json) and returns it as JSON text.
package com.esri.core.internal.tasks.ags;

import com.esri.core.internal.tasks.ServiceTask;
import com.esri.core.internal.tasks.TaskListener;
import com.esri.core.io.UserCredentials;

import java.io.IOException;

public class ServiceInfoTask extends ServiceTask<String> {

    public ServiceInfoTask(ServiceInfoParameters params, String url, UserCredentials credentials, TaskListener<String> listener) {
        super(url, credentials, listener);
    }

    public String execute() throws IOException {
        return json("", params()).toString();
    }
}
