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
    public void initializesFromTheLayerDescription() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/FeatureServer", new FeatureService());
        server.start();
        try {
            GeodatabaseFeatureServiceTable table = new GeodatabaseFeatureServiceTable(
                    "http://127.0.0.1:" + server.getAddress().getPort() + "/FeatureServer", 0);
            table.setSpatialReference(SpatialReference.create(4326));
            assertEquals(GeodatabaseFeatureServiceTable.Status.INITIALIZED, table.initialize());
            assertEquals("Parcels", table.getTableName());
            Envelope extent = table.getExtent();
            assertEquals(24.1, extent.getCenter().getX(), 0.01);
            assertEquals(56.95, extent.getCenter().getY(), 0.01);
            assertEquals(7, table.lookupObjectID(7));
            table.dispose();
        } finally {
            server.stop(0);
        }
    }
}
