// Stand-in of the ArcGIS Android runtime's internal task: POSTs <layer>/<oid>/addAttachment
// (multipart "attachment") and returns its addAttachmentResult.
package com.esri.core.internal.tasks.ags;

import com.esri.core.internal.tasks.ServiceTask;
import com.esri.core.io.UserCredentials;
import com.esri.core.map.FeatureEditResult;

import java.io.IOException;

public class AddAttachmentTask extends ServiceTask<FeatureEditResult> {

    private final AttachmentParameters p;

    public AddAttachmentTask(AttachmentParameters p, String url, UserCredentials credentials) {
        super(url, credentials, null);
        this.p = p;
    }

    public FeatureEditResult execute() throws IOException {
        return new FeatureEditResult(upload("/" + p.objectId + "/addAttachment", params(), "attachment", p.data, p.name,
                p.contentType).path("addAttachmentResult"));
    }
}
