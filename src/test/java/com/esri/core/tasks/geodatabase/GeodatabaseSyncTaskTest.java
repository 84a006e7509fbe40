/*
 * Drives GeodatabaseSyncTask against a FeatureService handler served at a fixed REST path on a
 * local HTTP server. It covers service info, generate, register, unregister and sync. generate()
 * is the shared setup: it generates parcels.geodatabase in a temporary folder and returns the
 * replica id the service recorded, which later tests feed into sync or unregister. Status updates
 * from every job go into statuses. Recorder captures the final callbacks so each test can check
 * exactly what a listener received and in which order. Some tests add an extra handler or subclass
 * Geodatabase to force a failure.
 */
package com.esri.core.tasks.geodatabase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.esri.core.ags.FeatureServiceInfo;
import com.esri.core.geodatabase.Geodatabase;
import com.esri.core.io.EsriServiceException;
import com.esri.core.map.CallbackListener;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubserver.FeatureService;

/** GeodatabaseSyncTask against the local feature service stand-in. */
public class GeodatabaseSyncTaskTest {

    /**
     * The task URL is built from this path, and reportsJobsThatFailWithoutAServerError registers a
     * /jobs handler under it.
     */
    static final String PATH = "/arcgis/rest/services/Parcels/FeatureServer";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private HttpServer server;
    private final FeatureService service = new FeatureService();
    private GeodatabaseSyncTask task;
    /**
     * A copy-on-write list because status callbacks may arrive on threads other than the test
     * thread while the test reads the list.
     */
    private final List<GeodatabaseStatusInfo> statuses = new CopyOnWriteArrayList<>();

    /** Records what a CallbackListener receives: results and errors in order. */
    static class Recorder<T> implements CallbackListener<T> {
        /**
         * Synchronized because callbacks may run off the test thread. Results and errors share one
         * list so their relative order is kept.
         */
        final List<Object> events = Collections.synchronizedList(new ArrayList<>());

        public void onCallback(T result) {
            events.add(result);
        }

        public void onError(Throwable e) {
            events.add(e);
        }
    }

    @Before
    public void start() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext(PATH, service);
        server.start();
        task = new GeodatabaseSyncTask("http://127.0.0.1:" + server.getAddress().getPort() + PATH, null);
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private GenerateGeodatabaseParameters params() {
        // Asks for layer 0 only, the layer id that fetchesTheFeatureServiceInfo finds in the
        // service info.
        return new GenerateGeodatabaseParameters(new int[] { 0 }, null, null, false, SyncModel.GEODATABASE);
    }

    /** Generates parcels.geodatabase and returns the new replica's id. */
    private String generate() throws Exception {
        File gdb = new File(tmp.getRoot(), "parcels.geodatabase");
        Recorder<String> done = new Recorder<>();
        // Both the future and the callback yield the output path. The callback must fire exactly
        // once and with no error.
        assertEquals(gdb.getPath(), task.generateGeodatabase(params(), gdb.getPath(), false, statuses::add, done).get(30, TimeUnit.SECONDS));
        assertEquals(Arrays.asList(gdb.getPath()), done.events);
        // Each test has its own FeatureService instance, so its first replica is the one just
        // generated.
        return service.replicas().get(0);
    }

    @Test
    public void fetchesTheFeatureServiceInfo() throws Exception {
        FeatureServiceInfo info = task.fetchFeatureServiceInfo();
        assertTrue(info.isSyncEnabled());
        assertEquals(0, info.getLayerIds()[0]);
        // Casting null selects the overload that takes a CallbackListener. The call then runs with
        // no listener, and the future alone carries the result.
        assertTrue(task.fetchFeatureServiceInfo((CallbackListener<FeatureServiceInfo>) null).get().getCapabilities().contains("Sync"));
    }

    @Test
    public void generatesAGeodatabasePollingTheJob() throws Exception {
        String id = generate();
        String gdb = new String(Files.readAllBytes(new File(tmp.getRoot(), "parcels.geodatabase").toPath()), StandardCharsets.UTF_8);
        // The file is read as text and must hold both the replica id and a CODE value the service
        // serves, which ties the download to this replica.
        assertTrue(gdb.contains(id) && gdb.contains("01000010002"));
        // The first status is PENDING and the last is COMPLETED, so the job was polled at least
        // once before it finished.
        assertEquals(GeodatabaseStatusInfo.Status.PENDING, statuses.get(0).getStatus());
        assertEquals(GeodatabaseStatusInfo.Status.COMPLETED, statuses.get(statuses.size() - 1).getStatus());
        // After success the recovery-info directory no longer exists, so a finished job leaves
        // nothing to resume.
        assertFalse(new File(tmp.getRoot(), GeodatabaseSyncTask.GENERATE_GDB_REQUEST_RECOVERY_INFO_DIR).exists());
    }

    @Test
    public void unregistersAGeodatabase() throws Exception {
        String id = generate();
        Recorder<GeodatabaseTaskResult> done = new Recorder<>();
        assertTrue(task.unregisterGeodatabase(id, done).get().isSuccess());
        assertTrue(service.replicas().isEmpty());
        // A second unregister of the same id resolves to null. Its error reaches the listener as
        // an EsriServiceException at index 1, after the first call's result.
        assertNull(task.unregisterGeodatabase(id, done).get());
        assertTrue(done.events.get(1) instanceof EsriServiceException);
    }

    @Test
    public void syncsADownloadOnlyGeodatabase() throws Exception {
        SyncGeodatabaseParameters params = new SyncGeodatabaseParameters();
        params.setGeodatabaseId(generate());
        params.setSyncDirection(SyncDirection.DOWNLOAD);
        Geodatabase gdb = new Geodatabase(new File(tmp.getRoot(), "parcels.geodatabase").getPath());
        gdb.setSyncParameters(params);
        statuses.clear();
        Recorder<Object> done = new Recorder<>();
        // The raw cast lets the Object recorder serve as whatever listener type syncGeodatabase
        // declares.
        task.syncGeodatabase(params, gdb, statuses::add, (CallbackListener) done).get(30, TimeUnit.SECONDS);
        // A successful download-only sync calls back exactly once, with null.
        assertEquals(Arrays.asList((Object) null), done.events);
        assertEquals(GeodatabaseStatusInfo.ResponseType.NO_EDITS, statuses.get(statuses.size() - 1).getResponseType());
        // After this sync, the server generation stored in the geodatabase's sync parameters is 1.
        assertEquals(1, gdb.getSyncParameters().getGeodatabaseServerGen());
        assertFalse(new File(tmp.getRoot(), GeodatabaseSyncTask.SYNC_GDB_REQUEST_RECOVERY_INFO_DIR).exists());
    }

    @Test
    public void registersAGeodatabase() throws Exception {
        // The test never creates this file; registration works from the parameters set on the
        // Geodatabase object.
        Geodatabase gdb = new Geodatabase(new File(tmp.getRoot(), "copy.geodatabase").getPath());
        gdb.setSyncParameters(new SyncGeodatabaseParameters());
        gdb.setRegisterParameters(params());
        Recorder<GeodatabaseStatusInfo> done = new Recorder<>();
        String id = task.registerGeodatabase(gdb, statuses::add, done).get(30, TimeUnit.SECONDS).getGeodatabaseId();
        // Registration adds exactly one replica at the service and writes its id back into the
        // geodatabase's sync parameters.
        assertEquals(service.replicas(), Arrays.asList(id));
        assertEquals(id, gdb.getSyncParameters().getGeodatabaseId());
        assertEquals(1, done.events.size());
    }

    @Test
    public void reportsJobsThatFailWithoutAServerError() throws Exception {
        // This handler takes over every job status request under the path and always answers
        // Failed with HTTP 200. The failure therefore comes from the job state, not from an HTTP
        // error.
        server.createContext(PATH + "/jobs", ex -> {
            byte[] body = "{\"status\":\"Failed\"}".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        Recorder<String> generated = new Recorder<>();
        // A failed generate job resolves the future to null instead of throwing, and its listener
        // receives one Throwable.
        assertNull(task.generateGeodatabase(params(), new File(tmp.getRoot(), "parcels.geodatabase").getPath(), false, statuses::add, generated).get(30, TimeUnit.SECONDS));
        assertEquals(1, generated.events.size());
        assertTrue(generated.events.get(0) instanceof Throwable);

        Geodatabase gdb = new Geodatabase(new File(tmp.getRoot(), "copy.geodatabase").getPath());
        gdb.setSyncParameters(new SyncGeodatabaseParameters());
        gdb.setRegisterParameters(params());
        Recorder<GeodatabaseStatusInfo> registered = new Recorder<>();
        // Register, facing the same failing job, returns a status info marked FAILED and still
        // passes one error to its listener.
        assertEquals(GeodatabaseStatusInfo.Status.FAILED, task.registerGeodatabase(gdb, statuses::add, registered).get(30, TimeUnit.SECONDS).getStatus());
        assertEquals(1, registered.events.size());
        assertTrue(registered.events.get(0) instanceof Throwable);
    }

    @Test
    public void keepsLocalEditsWhoseDeltaCouldNotBeMade() throws Exception {
        SyncGeodatabaseParameters params = new SyncGeodatabaseParameters();
        params.setGeodatabaseId(generate());
        IOException diskFull = new IOException("No space left on device");
        List<SyncGeodatabaseParameters> acknowledged = new CopyOnWriteArrayList<>();
        // The anonymous subclass reports local edits, makes delta creation throw the prepared
        // IOException, and records any acknowledgement.
        Geodatabase gdb = new Geodatabase(new File(tmp.getRoot(), "parcels.geodatabase").getPath()) {
            @Override
            public boolean hasLocalEdits() {
                return true;
            }

            @Override
            public void createClientDelta(String deltaPath) throws IOException {
                throw diskFull;
            }

            @Override
            public void acknowledgeUpload(SyncGeodatabaseParameters p) {
                acknowledged.add(p);
            }
        };
        gdb.setSyncParameters(params);
        Recorder<Object> done = new Recorder<>();
        try {
            task.syncGeodatabase(params, gdb, statuses::add, (CallbackListener) done).get(30, TimeUnit.SECONDS);
            // Reaching this line means the sync finished even though the client delta could not be
            // written.
            fail("the sync went on without the local edits");
        } catch (ExecutionException e) {
            // The future fails with that same IOException instance as its cause, and the listener
            // receives it once.
            assertSame(diskFull, e.getCause());
        }
        assertEquals(Arrays.asList((Object) diskFull), done.events);
        // acknowledgeUpload was never called after the delta failed.
        assertTrue(acknowledged.isEmpty());
    }
}
