// Stand-in of the ArcGIS Android runtime's internal parameters of the attachment tasks.
package com.esri.core.internal.tasks.ags;

import java.io.InputStream;

public class AttachmentParameters {

    long objectId;
    long[] attachmentIds;
    InputStream data;
    String name, contentType;

    public void setObjectId(long objectId) {
        this.objectId = objectId;
    }

    public void setAttachmentIds(long[] ids) {
        attachmentIds = ids;
    }

    public void setAttachment(InputStream data, String name, String contentType) {
        this.data = data;
        this.name = name;
        this.contentType = contentType;
    }
}
