// Stand-in of the ArcGIS Android runtime's internal task: POSTs <layer>/<oid>/updateAttachment
// (multipart "attachment", attachmentId) and returns its updateAttachmentResult.
package com.esri.core.internal.tasks.ags;

import com.esri.core.internal.tasks.ServiceTask;
import com.esri.core.io.UserCredentials;
import com.esri.core.map.FeatureEditResult;

import java.io.IOException;

public class UpdateAttachmentTask extends ServiceTask<FeatureEditResult> {

    private final UpdateAttachmentParameters p;

    public UpdateAttachmentTask(UpdateAttachmentParameters p, String url, UserCredentials credentials) {
        super(url, credentials, null);
        this.p = p;
    }

    public FeatureEditResult execute() throws IOException {
        return new FeatureEditResult(upload("/" + p.objectId + "/updateAttachment",
                params("attachmentId", String.valueOf(p.attachmentIds[0])), "attachment", p.data, p.name, p.contentType)
                .path("updateAttachmentResult"));
    }
}
