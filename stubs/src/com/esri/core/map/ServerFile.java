// Stand-in of the ArcGIS Android runtime class com.esri.core.map.ServerFile: a file on a server,
// downloaded by HTTP GET into a directory under the URL's last path segment.
package com.esri.core.map;

import com.esri.core.internal.io.handler.HttpRequestHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;

public class ServerFile {

    private final String url;
    private String path;

    public ServerFile(String url) {
        this.url = url;
    }

    public File download(File dir) throws IOException {
        File file = new File(dir, url.substring(url.lastIndexOf('/') + 1));
        InputStream in = HttpRequestHandler.request(url, Collections.<String, String>emptyMap(), null);
        OutputStream out = new FileOutputStream(file);
        try {
            HttpRequestHandler.copy(in, out);
        } finally {
            out.close();
        }
        path = file.getAbsolutePath();
        return file;
    }

    /** The local path after download. */
    public String getPath() {
        return path;
    }
}
