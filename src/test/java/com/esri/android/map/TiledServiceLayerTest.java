/*
 * Tests ArcGISTiledMapServiceLayer tile fetching against a local JDK HttpServer that records every
 * tile path it serves. The first test holds each tile reply on a latch so that five requests
 * overlap, and checks that they produce one pending entry and one download. The second test uses a
 * direct executor, so each fetch finishes inside the submit call, and checks that a repeated
 * request downloads the tile again.
 */
package com.esri.android.map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.esri.android.map.ags.ArcGISTiledMapServiceLayer;
import com.google.common.util.concurrent.MoreExecutors;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.Test;

/** Tile requests of a tiled service layer, through ArcGISTiledMapServiceLayer's HTTP getTile. */
public class TiledServiceLayerTest {

    @Test
    public void fetchesATileOnceHoweverOftenItIsRequestedAtOnce() throws Exception {
        // The list is safe to add to from the server's handler threads while the test thread reads
        // it.
        List<String> tileGets = new CopyOnWriteArrayList<>();
        CountDownLatch release = new CountDownLatch(1);
        byte[] png = { (byte) 0x89, 'P', 'N', 'G' };
        // Port 0 lets the system pick a free port, which is later read from getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The pooled executor lets a non-tile request be answered while a tile handler waits on
        // the latch.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/MapServer", ex -> {
            // Any path without "/tile/" gets this JSON body, and tile paths get the png bytes.
            byte[] body = "{\"layers\":[]}".getBytes();
            if (ex.getRequestURI().getPath().contains("/tile/")) {
                tileGets.add(ex.getRequestURI().getPath());
                try {
                    // Each tile reply blocks here until release.countDown, so all five requests
                    // are made while the first fetch is still open.
                    release.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                body = png;
            }
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        try {
            ArcGISTiledMapServiceLayer layer = new ArcGISTiledMapServiceLayer("http://127.0.0.1:" + server.getAddress().getPort() + "/MapServer");
            for (int i = 0; i < 5; i++) layer.requestTile(3, 5, 7);
            // The five identical requests must leave a single pending entry.
            assertEquals(1, layer.pending.size());
            release.countDown();
            // The test polls every 50 ms, for up to 100 rounds (about 5 s), until the pending
            // entries drain.
            for (int i = 0; i < 100 && !layer.pending.isEmpty(); i++) Thread.sleep(50);
            assertEquals(0, layer.pending.size());
            // The path for requestTile(3, 5, 7) is expected as tile/3/7/5, with the second and
            // third arguments swapped.
            assertEquals(List.of("/MapServer/tile/3/7/5"), tileGets);
            assertEquals(0, layer.getID());
            // getTile must return exactly the bytes the server sent.
            assertArrayEquals(png, layer.getTile(3, 5, 7));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void fetchesATileAgainWhenItsFetchEndedBeforeTheSubmitReturned() throws Exception {
        List<String> tileGets = new CopyOnWriteArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/MapServer", ex -> {
            byte[] body = "{\"layers\":[]}".getBytes();
            if (ex.getRequestURI().getPath().contains("/tile/")) tileGets.add(ex.getRequestURI().getPath());
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        try {
            // a pool whose thread finishes the fetch before submit returns to the requesting thread
            ArcGISTiledMapServiceLayer layer = new ArcGISTiledMapServiceLayer("http://127.0.0.1:" + server.getAddress().getPort() + "/MapServer") {
                @Override
                protected ExecutorService getPoolExecutor() {
                    // A direct executor runs the fetch on the calling thread, so it ends before
                    // requestTile returns.
                    return MoreExecutors.newDirectExecutorService();
                }
            };
            layer.requestTile(3, 5, 7);
            // The finished fetch must leave nothing pending.
            assertEquals(0, layer.pending.size());
            layer.requestTile(3, 5, 7);
            // The second request must hit the server again, giving two identical tile paths.
            assertEquals(List.of("/MapServer/tile/3/7/5", "/MapServer/tile/3/7/5"), tileGets);
        } finally {
            server.stop(0);
        }
    }
}
