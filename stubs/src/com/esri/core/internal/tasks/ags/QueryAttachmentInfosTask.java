// Stand-in of the ArcGIS Android runtime's internal task: GETs <layer>/<oid>/attachments and returns
// the answer unread.
package com.esri.core.internal.tasks.ags;

import com.esri.core.internal.tasks.ServiceTask;
import com.esri.core.io.UserCredentials;

import java.io.IOException;
import java.io.InputStream;

public class QueryAttachmentInfosTask extends ServiceTask<InputStream> {

    private final AttachmentParameters p;

    public QueryAttachmentInfosTask(AttachmentParameters p, String url, UserCredentials credentials) {
        super(url, credentials, null);
        this.p = p;
    }

    public InputStream execute() throws IOException {
        return get("/" + p.objectId + "/attachments", params());
    }
}
