// Stand-in of the ArcGIS Android runtime's internal (obfuscated) task that GETs a feature service's
// description (FeatureServer?f=json).
package com.esri.core.internal.tasks.ags;

import com.esri.core.ags.FeatureServiceInfo;
import com.esri.core.internal.tasks.ServiceTask;
import com.esri.core.internal.tasks.TaskListener;
import com.esri.core.io.UserCredentials;

import java.io.IOException;

public class q extends ServiceTask<FeatureServiceInfo> {

    public q(String url, UserCredentials credentials) {
        this(url, credentials, null);
    }

    public q(String url, UserCredentials credentials, TaskListener<FeatureServiceInfo> listener) {
        super(url, credentials, listener);
    }

    public FeatureServiceInfo execute() throws IOException {
        return new FeatureServiceInfo(json("", params()));
    }

    public FeatureServiceInfo a() throws IOException {
        return execute();
    }
}
