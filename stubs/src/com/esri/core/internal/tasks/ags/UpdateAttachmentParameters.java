// Stand-in of the ArcGIS Android runtime's internal parameters of an attachment update.
package com.esri.core.internal.tasks.ags;

import java.io.InputStream;

public class UpdateAttachmentParameters extends AttachmentParameters {

    public UpdateAttachmentParameters(long objectId, long attachmentId, InputStream data, String name, String contentType) {
        setObjectId(objectId);
        setAttachmentIds(new long[] { attachmentId });
        setAttachment(data, name, contentType);
    }
}
