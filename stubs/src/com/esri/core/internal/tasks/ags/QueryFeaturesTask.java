// Stand-in of the ArcGIS Android runtime's internal task: GETs <layer url>/query and returns the
// answer (a FeatureSet's JSON) unread.
package com.esri.core.internal.tasks.ags;

import com.esri.core.internal.tasks.ServiceTask;
import com.esri.core.internal.tasks.ags.query.FeatureQueryParameters;
import com.esri.core.io.UserCredentials;

import java.io.IOException;
import java.io.InputStream;

public class QueryFeaturesTask extends ServiceTask<InputStream> {

    private final FeatureQueryParameters query;

    public QueryFeaturesTask(FeatureQueryParameters query, String url, UserCredentials credentials) {
        super(url, credentials, null);
        this.query = query;
    }

    public InputStream execute() throws IOException {
        return get("/query", query.toParams());
    }
}
