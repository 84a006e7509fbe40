// Stand-in of the ArcGIS Android runtime's internal HTTP layer: GET with URL-encoded parameters, or
// POST of one file as multipart/form-data (parameters then go in the query string). The credentials'
// token is sent as "token". HTTP 401/403 throws EsriSecurityException, any other non-200 status
// EsriServiceException.
package com.esri.core.internal.io.handler;

import com.esri.core.io.EsriSecurityException;
import com.esri.core.io.EsriServiceException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class HttpRequestHandler {

    public static InputStream request(String url, Map<String, String> params, RequestProperties props) throws IOException {
        return open(url, params, props, null, null, null, null);
    }

    /** POSTs data as the file part named field. */
    public static InputStream upload(String url, Map<String, String> params, RequestProperties props, String field,
            InputStream data, String fileName, String contentType) throws IOException {
        return open(url, params, props, field, data, fileName, contentType);
    }

    private static InputStream open(String url, Map<String, String> params, RequestProperties props, String field,
            InputStream data, String fileName, String contentType) throws IOException {
        Map<String, String> p = new LinkedHashMap<String, String>(params);
        if (props != null && props.credentials != null) p.put("token", props.credentials.getToken());
        StringBuilder q = new StringBuilder(url);
        char sep = url.indexOf('?') < 0 ? '?' : '&';
        for (Map.Entry<String, String> e : p.entrySet()) {
            if (e.getValue() == null) continue;
            q.append(sep).append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
            sep = '&';
        }
        HttpURLConnection c = (HttpURLConnection) new URL(q.toString()).openConnection();
        if (data != null) {
            String boundary = "----esri" + System.nanoTime();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            OutputStream out = c.getOutputStream();
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + field + "\"; filename=\"" + fileName
                    + "\"\r\nContent-Type: " + contentType + "\r\n\r\n").getBytes("UTF-8"));
            copy(data, out);
            out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
            out.close();
        }
        int code = c.getResponseCode();
        if (code == 401 || code == 403) throw new EsriSecurityException("HTTP " + code + " from " + url);
        if (code != 200) throw new EsriServiceException("HTTP " + code + " from " + url, code);
        return c.getInputStream();
    }

    /** Copies in to out and closes in. */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        } finally {
            in.close();
        }
    }
}
