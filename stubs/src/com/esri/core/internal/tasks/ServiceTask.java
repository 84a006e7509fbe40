// Stand-in of the ArcGIS Android runtime's internal base of the REST tasks: a service URL with
// credentials. execute() does the request; call() runs it for an executor and reports to the
// listener (onCompletion(1, result) or onError) instead of throwing.
package com.esri.core.internal.tasks;

import com.esri.core.internal.io.handler.HttpRequestHandler;
import com.esri.core.internal.io.handler.RequestProperties;
import com.esri.core.io.RestRequest;
import com.esri.core.io.UserCredentials;

import org.codehaus.jackson.JsonNode;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;

public abstract class ServiceTask<T> implements Callable<T> {

    protected final String url;
    protected UserCredentials credentials;
    protected final TaskListener<T> listener;

    protected ServiceTask(String url, UserCredentials credentials, TaskListener<T> listener) {
        this.url = url;
        this.credentials = credentials;
        this.listener = listener;
    }

    public abstract T execute() throws Exception;

    public T call() {
        try {
            T result = execute();
            if (listener != null) listener.onCompletion((short) 1, result);
            return result;
        } catch (Exception e) {
            if (listener != null) listener.onError(e);
            return null;
        }
    }

    public UserCredentials getCredentials() {
        return credentials;
    }

    public void setCredentials(UserCredentials credentials) {
        this.credentials = credentials;
    }

    /** GETs path (absolute, or relative to url) with the parameters and f=json. */
    protected InputStream get(String path, Map<String, String> params) throws IOException {
        params.put("f", "json");
        return HttpRequestHandler.request(path.startsWith("http") ? path : url + path, params,
                RequestProperties.create(url, credentials));
    }

    protected JsonNode json(String path, Map<String, String> params) throws IOException {
        return RestRequest.json(get(path, params));
    }

    /** POSTs data as the file part named field, with the parameters and f=json in the query. */
    protected JsonNode upload(String path, Map<String, String> params, String field, InputStream data, String fileName,
            String contentType) throws IOException {
        params.put("f", "json");
        return RestRequest.json(HttpRequestHandler.upload(url + path, params, RequestProperties.create(url, credentials),
                field, data, fileName, contentType));
    }

    /** A map of the given key/value pairs. */
    protected static Map<String, String> params(String... kv) {
        Map<String, String> p = new LinkedHashMap<String, String>();
        for (int i = 0; i < kv.length; i += 2) p.put(kv[i], kv[i + 1]);
        return p;
    }
}
