// Stand-in of the ArcGIS Android runtime class: a real client of the ArcGIS REST "query" operation.
// execute GETs <layer url>/query?...&f=json and returns the answer as a FeatureSet.
package com.esri.core.tasks.ags.query;

import com.esri.core.io.RestRequest;
import com.esri.core.map.FeatureSet;

import org.codehaus.jackson.JsonParser;

public class QueryTask {

    private final String url;

    public QueryTask(String url) {
        this.url = url;
    }

    public FeatureSet execute(Query q) throws Exception {
        JsonParser parser = RestRequest.get(url + "/query", q.toParams()).traverse();
        parser.nextToken();
        return FeatureSet.fromJson(parser);
    }
}
