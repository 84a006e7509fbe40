// Stand-in of the ArcGIS Android runtime's internal task: GETs <layer>/<oid>/deleteAttachments and
// returns its deleteAttachmentResults.
package com.esri.core.internal.tasks.ags;

import com.esri.core.internal.tasks.ServiceTask;
import com.esri.core.io.UserCredentials;
import com.esri.core.map.FeatureEditResult;

import org.codehaus.jackson.JsonNode;

import java.io.IOException;
import java.util.Arrays;

public class DeleteAttachmentsTask extends ServiceTask<FeatureEditResult[]> {

    private final AttachmentParameters p;

    public DeleteAttachmentsTask(AttachmentParameters p, String url, UserCredentials credentials) {
        super(url, credentials, null);
        this.p = p;
    }

    public FeatureEditResult[] execute() throws IOException {
        String ids = Arrays.toString(p.attachmentIds).replaceAll("[\\[\\] ]", "");
        JsonNode r = json("/" + p.objectId + "/deleteAttachments", params("attachmentIds", ids)).path("deleteAttachmentResults");
        FeatureEditResult[] out = new FeatureEditResult[r.size()];
        for (int i = 0; i < out.length; i++) out[i] = new FeatureEditResult(r.get(i));
        return out;
    }
}
