// Stand-in of the ArcGIS Android runtime's internal job poller: GETs a status URL (f=json) every
// interval until the parsed status differs from the pending one, passing each status to the status
// callback. A failed request or an {"error"} answer is passed to the listener's onError and thrown.
package com.esri.core.internal.tasks;

import com.esri.core.internal.io.handler.HttpRequestHandler;
import com.esri.core.internal.io.handler.RequestProperties;
import com.esri.core.io.RestRequest;
import com.esri.core.io.UserCredentials;
import com.esri.core.map.CallbackListener;
import com.esri.core.tasks.geodatabase.GeodatabaseStatusCallback;
import com.esri.core.tasks.geodatabase.GeodatabaseStatusInfo;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.Collections;

public class PollingHelper<T> {

    /** Reads a status answer. */
    public interface Parser<T> {

        T parse(String json) throws IOException;

        GeodatabaseStatusInfo.Status getStatus(T status);
    }

    private GeodatabaseStatusCallback statusCallback;
    private CallbackListener<?> listener;

    public void a(GeodatabaseStatusCallback statusCallback, CallbackListener<?> listener) {
        this.statusCallback = statusCallback;
        this.listener = listener;
    }

    public T a(int intervalMs, String url, UserCredentials credentials, GeodatabaseStatusInfo.Status pending,
            Parser<T> parser) throws IOException {
        try {
            while (true) {
                T status = parser.parse(RestRequest.json(HttpRequestHandler.request(url, Collections.singletonMap("f", "json"),
                        RequestProperties.create(url, credentials))).toString());
                if (statusCallback != null) statusCallback.statusUpdated((GeodatabaseStatusInfo) status);
                if (parser.getStatus(status) != pending) return status;
                Thread.sleep(intervalMs);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new InterruptedIOException();
        } catch (IOException e) {
            if (listener != null) listener.onError(e);
            throw e;
        }
    }
}
