/*
 * Runs WebMapLoadTask over a ServiceInfoTask that targets a FeatureService handler on a local HTTP
 * server with an ephemeral port. Each test builds its load task through load(). The listener there
 * records every error it receives and answers with the chosen action plus the shared credentials.
 * Setting service.token makes the first request fail with an EsriSecurityException. The listener's
 * action then decides whether the task retries with those credentials or skips the layer.
 */
package com.esri.android.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.esri.android.map.event.MapLoadAction;
import com.esri.android.map.event.MapLoadAction.Action;
import com.esri.android.map.event.OnWebMapLoadListener;
import com.esri.core.internal.tasks.ags.ServiceInfoParameters;
import com.esri.core.internal.tasks.ags.ServiceInfoTask;
import com.esri.core.io.EsriSecurityException;
import com.esri.core.io.UserCredentials;
import com.esri.core.portal.WebMap;
import com.esri.core.portal.WebMapLayer;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import stubserver.FeatureService;

/** WebMapLoadTask running a service-info task against the feature service stand-in. */
public class WebMapLoadTaskTest {

    private HttpServer server;
    private final FeatureService service = new FeatureService();
    private ServiceInfoTask task;
    private final UserCredentials credentials = new UserCredentials();
    private final List<Throwable> errors = new ArrayList<>();

    @Before
    public void start() throws Exception {
        // Port 0 lets the system pick a free port, and the task URL reads it back from getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/FeatureServer", service);
        server.start();
        task = new ServiceInfoTask(new ServiceInfoParameters(), "http://127.0.0.1:" + server.getAddress().getPort() + "/FeatureServer", null, null);
        // This token equals the one the retry tests put in service.token, so a retry with these
        // credentials can succeed.
        credentials.setUserToken("secret", null);
    }

    @After
    public void stop() {
        server.stop(0);
    }

    /**
     * The listener runs only when a load attempt fails; loads() passes a null action and checks
     * that errors stays empty.
     */
    private WebMapLoadTask<String> load(Action action) {
        OnWebMapLoadListener listener = (map, webMap, webMapLayer, layer, error, old) -> {
            errors.add(error);
            return new MapLoadAction<>(action, credentials);
        };
        return new WebMapLoadTask<>(task, new WebMap(), null, new WebMapLayer(), listener);
    }

    @Test
    public void loads() {
        assertTrue(load(null).load().result.contains("\"syncEnabled\":true"));
        assertTrue(errors.isEmpty());
    }

    @Test
    public void retriesWithTheListenersCredentials() {
        service.token = "secret";
        WebMapLoadTask.LoadResult<String> result = load(Action.CONTINUE_OPEN_WITH_THE_PARAMETER).load();
        assertTrue(result.result.contains("Parcels"));
        // assertSame shows that the result carries the same credentials instance the listener
        // returned.
        assertSame(credentials, result.credentials);
        assertEquals(1, errors.size());
        assertTrue(errors.get(0) instanceof EsriSecurityException);
    }

    @Test
    public void skipsTheLayer() {
        service.token = "secret";
        // A skip action makes load() return null instead of a LoadResult.
        assertNull(load(Action.CONTINUE_OPEN_AND_SKIP_CURRENT_LAYER).load());
        assertEquals(1, errors.size());
    }
}
