package com.esri.core.geodatabase;

import static org.junit.Assert.assertEquals;

import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.SpatialReference;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import org.junit.Test;

import stubserver.FeatureService;

/** The feature service table's initialization, the part that needs no native geodatabase. */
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
            for (double[] c : cases) {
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
}
