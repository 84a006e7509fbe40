// Stand-in of the ArcGIS Android runtime's internal task: GETs <layer>/applyEdits with the adds and
// updates as feature JSON and the deleted object ids, and returns the results as rows adds,
// deletes, updates.
package com.esri.core.internal.tasks.ags;

import com.esri.core.internal.tasks.ServiceTask;
import com.esri.core.internal.tasks.TaskListener;
import com.esri.core.io.RestRequest;
import com.esri.core.io.UserCredentials;
import com.esri.core.map.Feature;
import com.esri.core.map.FeatureEditResult;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

import java.io.IOException;
import java.util.Arrays;

public class ApplyEditsTask extends ServiceTask<FeatureEditResult[][]> {

    private final ApplyEditsParameters p;

    public ApplyEditsTask(ApplyEditsParameters p, String url, UserCredentials credentials, TaskListener<FeatureEditResult[][]> listener) {
        super(url, credentials, listener);
        this.p = p;
    }

    public FeatureEditResult[][] execute() throws IOException {
        JsonNode r = json("/applyEdits", params("adds", features(p.adds), "updates", features(p.updates),
                "deletes", Arrays.toString(p.deletes).replaceAll("[\\[\\] ]", ""), "sr", RestRequest.wkid(p.sr)));
        String[] rows = { "addResults", "deleteResults", "updateResults" };
        FeatureEditResult[][] out = new FeatureEditResult[3][];
        for (int i = 0; i < 3; i++) {
            JsonNode row = r.path(rows[i]);
            out[i] = new FeatureEditResult[row.size()];
            for (int j = 0; j < row.size(); j++) out[i][j] = new FeatureEditResult(row.get(j));
        }
        return out;
    }

    private static String features(Feature[] features) throws IOException {
        ObjectMapper mapper = new ObjectMapper();
        ArrayNode a = mapper.createArrayNode();
        for (Feature f : features) {
            ObjectNode n = a.addObject();
            n.put("attributes", mapper.valueToTree(f.getAttributes()));
            if (f.getGeometry() != null) n.put("geometry", mapper.readTree(RestRequest.geometryJson(f.getGeometry())));
        }
        return a.toString();
    }
}
