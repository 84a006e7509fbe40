/*
 * Checks the parts of GeodatabaseFeatureServiceTable that work over plain HTTP against a
 * FeatureService handler on a local server. The first test builds a fresh table for each map
 * spatial reference and calls initialize(). It then checks the table name, the extent centre as
 * expressed in that reference, and object id lookup. The second test puts a handler in front of
 * the query endpoint to capture the where clause sent when features are fetched. Each table is
 * disposed before the server stops.
 */
package com.esri.core.geodatabase;

import static org.junit.Assert.assertEquals;

import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.SpatialReference;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import stubserver.FeatureService;

/** The parts of the feature service table that need no native geodatabase: initialization, fetch queries. */
public class GeodatabaseFeatureServiceTableTest {

    @Test
    public void initializesFromTheLayerDescriptionForAMapInAnyReference() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/FeatureServer", new FeatureService());
        server.start();
        try {
            // the map's reference, and the centre of the service's extent (EPSG:3059) in it
            double[][] cases = {{4326, 24.1, 56.95, 0.01}, {3857, 2682800, 7749906, 2000}, {102100, 2682800, 7749906, 2000},
                    {3059, 506150, 311100, 0.01}};
            // Each row holds a spatial reference code, the expected extent centre X and Y in that
            // reference, and the allowed error for both coordinates.
            for (double[] c : cases) {
                // A new table is needed for each case because the spatial reference must be set
                // before initialize() for the extent to come back in it.
                GeodatabaseFeatureServiceTable table = new GeodatabaseFeatureServiceTable(
                        "http://127.0.0.1:" + server.getAddress().getPort() + "/FeatureServer", 0);
                table.setSpatialReference(SpatialReference.create((int) c[0]));
                assertEquals(GeodatabaseFeatureServiceTable.Status.INITIALIZED, table.initialize());
                assertEquals("Parcels", table.getTableName());
                Envelope extent = table.getExtent();
                assertEquals(c[1], extent.getCenter().getX(), c[3]);
                assertEquals(c[2], extent.getCenter().getY(), c[3]);
                assertEquals(7, table.lookupObjectID(7));
                table.dispose();
            }
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void fetchesOnlyFeaturesOfTheDefinitionExpressionLessTheExcludedIds() throws Exception {
        List<String> wheres = new CopyOnWriteArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/FeatureServer", new FeatureService());
        // HttpServer routes a request to the context with the longest matching path prefix. Query
        // requests therefore reach this handler, while the service metadata still comes from
        // FeatureService.
        server.createContext("/FeatureServer/0/query", ex -> {
            // Only the where parameter is kept; it is URL-decoded so it can be compared with the
            // expression as written.
            for (String kv : ex.getRequestURI().getRawQuery().split("&"))
                if (kv.startsWith("where=")) wheres.add(URLDecoder.decode(kv.substring(6), "UTF-8"));
            // A length of -1 sends the 404 with no body; the test needs only the request, not an
            // answer.
            ex.sendResponseHeaders(404, -1);
            ex.close();
        });
        server.start();
        try {
            GeodatabaseFeatureServiceTable table = new GeodatabaseFeatureServiceTable(
                    "http://127.0.0.1:" + server.getAddress().getPort() + "/FeatureServer", 0);
            assertEquals(GeodatabaseFeatureServiceTable.Status.INITIALIZED, table.initialize());
            table.setDefinitionExpression("CODE = '01000010001' OR CODE = '01000010002'");
            table.fetchFeatures(new long[] {2}, null, 1).get(30, TimeUnit.SECONDS);
            // The definition expression is wrapped in parentheses before NOT IN is appended, so
            // its OR cannot swallow the exclusion. The single element shows that exactly one query
            // went out.
            assertEquals(List.of("(CODE = '01000010001' OR CODE = '01000010002') AND OBJECTID NOT IN (2)"), wheres);
            table.dispose();
        } finally {
            server.stop(0);
        }
    }
}
