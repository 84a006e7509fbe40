// Stand-in of the ArcGIS Android runtime's internal (obfuscated) upload task: POSTs a file to
// <FeatureServer>/uploads/upload as multipart "file" and returns the item ({"item":{"itemID"}}).
package com.esri.core.internal.tasks.ags;

import com.esri.core.internal.tasks.ServiceTask;
import com.esri.core.internal.tasks.TaskListener;
import com.esri.core.io.UserCredentials;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ap extends ServiceTask<ao> {

    private final aq source;

    public ap(aq source, String url, UserCredentials credentials, TaskListener<ao> listener) {
        super(url, credentials, listener);
        this.source = source;
    }

    public ao execute() throws IOException {
        InputStream in = new FileInputStream(source.file);
        try {
            return new ao(upload("/uploads/upload", params(), "file", in, source.file.getName(), source.contentType)
                    .path("item").path("itemID").getTextValue());
        } finally {
            in.close();
        }
    }
}
