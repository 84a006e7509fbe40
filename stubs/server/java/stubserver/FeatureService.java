/*
 * Local stand-in of an ArcGIS feature service for tests: answers the REST calls of the map SDK's
 * geodatabase tasks from its own data file stubserver/featureservice.json. Mount it at a path ending
 * in /FeatureServer, e.g. server.createContext("/arcgis/rest/services/Parcels/FeatureServer", new FeatureService()).
 *
 * Paths below the mount point (all answers are JSON except replicafiles):
 *   ?f=json                         service description
 *   /<layerId>?f=json               layer description
 *   /createReplica?layers=..        {"statusUrl"}; registers a replica, whose result file is the replica as
 *                                   JSON {"replicaName","replicaID","replicaServerGen","layers":[{"id","features"}]}
 *   /synchronizeReplica?replicaID=..[&editsUploadID=..]   {"statusUrl"}; with an upload the server generation
 *                                   grows and the answer is Edits with a delta file, else NoEdits
 *   /unRegisterReplica?replicaID=.. {"success":true}
 *   /uploads/upload (POST, multipart "file")   {"success":true,"item":{"itemID","itemName"}}
 *   /jobs/<n>                       job status: "Pending" when first asked, then "Completed"
 *   /replicafiles/<name>            a finished job's result file
 * Unknown replicas and uploads answer {"error":{"code":400}}. With token set, a request without that
 * token answers {"error":{"code":499,"message":"Token Required"}}.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class FeatureService implements HttpHandler {

    private final JsonObject data;
    private final Map<String, Long> replicas = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>(), files = new HashMap<>();
    private final List<JsonObject> jobs = new ArrayList<>();
    private long serverGen = 1;
    /** When set, every request must carry this token. */
    public volatile String token;

    public FeatureService() {
        try (InputStream in = FeatureService.class.getResourceAsStream("/stubserver/featureservice.json")) {
            data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The replica ids registered now. */
    public synchronized List<String> replicas() {
        return new ArrayList<>(replicas.keySet());
    }

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException {
        String base = "http://" + ex.getRequestHeaders().getFirst("Host") + ex.getHttpContext().getPath();
        String path = ex.getRequestURI().getPath().substring(ex.getHttpContext().getPath().length());
        Map<String, String> q = new HashMap<>();
        if (ex.getRequestURI().getRawQuery() != null)
            for (String kv : ex.getRequestURI().getRawQuery().split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) q.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            }
        byte[] body = ex.getRequestBody().readAllBytes();
        JsonObject r = new JsonObject();
        String replica = q.get("replicaID");
        if (token != null && !token.equals(q.get("token"))) {
            r = error(499, "Token Required");
        } else if (path.startsWith("/replicafiles/") && files.containsKey(path.substring(14))) {
            send(ex, files.get(path.substring(14)), "application/octet-stream");
            return;
        } else if (path.isEmpty() || path.equals("/")) {
            r = data.getAsJsonObject("service");
        } else if (path.matches("/\\d+") && layer(Integer.parseInt(path.substring(1))) != null) {
            r = layer(Integer.parseInt(path.substring(1))).deepCopy();
            r.remove("features");
        } else if (path.equals("/createReplica")) {
            String id = "{" + UUID.randomUUID().toString().toUpperCase() + "}";
            replicas.put(id, serverGen);
            JsonObject result = new JsonObject();
            result.addProperty("replicaName", q.getOrDefault("replicaName", "replica" + replicas.size()));
            result.addProperty("replicaID", id);
            result.addProperty("replicaServerGen", serverGen);
            JsonArray layers = new JsonArray();
            for (String l : q.getOrDefault("layers", "").split(","))
                if (!l.isEmpty() && layer(Integer.parseInt(l.trim())) != null) {
                    JsonObject lr = new JsonObject();
                    lr.addProperty("id", Integer.parseInt(l.trim()));
                    lr.add("features", layer(Integer.parseInt(l.trim())).get("features"));
                    layers.add(lr);
                }
            result.add("layers", layers);
            // Whatever the request asks for, the result file is this JSON text saved under a
            // .geodatabase name, unlike ArcGIS, which returns a SQLite mobile geodatabase when
            // createReplica asks for sqlite.
            r = job(base, id, "esriReplicaResponseTypeData", result.toString().getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/synchronizeReplica") && replicas.containsKey(replica)) {
            String upload = q.get("editsUploadID");
            if (upload != null && uploads.remove(upload) == null) {
                r = error(400, "Upload not found");
            } else {
                if (upload != null) serverGen++;
                replicas.put(replica, serverGen);
                // An upload here only raises the server generation and answers an empty edits
                // list; the uploaded bytes are dropped unread, unlike an ArcGIS feature service,
                // which applies the uploaded edits to its data.
                r = job(base, replica, upload != null ? "esriReplicaResponseTypeEdits" : "esriReplicaResponseTypeNoEdits",
                        upload != null ? ("{\"replicaServerGen\":" + serverGen + ",\"edits\":[]}").getBytes(StandardCharsets.UTF_8) : null);
            }
        } else if (path.equals("/unRegisterReplica") && replicas.remove(replica) != null) {
            r.addProperty("success", true);
        } else if (path.equals("/uploads/upload") && ex.getRequestMethod().equals("POST")) {
            String s = new String(body, StandardCharsets.ISO_8859_1), id = "{" + UUID.randomUUID().toString().toUpperCase() + "}";
            uploads.put(id, Arrays.copyOfRange(body, s.indexOf("\r\n\r\n") + 4, s.lastIndexOf("\r\n--")));
            r.addProperty("success", true);
            JsonObject item = new JsonObject();
            item.addProperty("itemID", id);
            item.addProperty("itemName", s.replaceAll("(?s).*?filename=\"([^\"]*)\".*", "$1"));
            r.add("item", item);
        } else if (path.matches("/jobs/\\d+") && Integer.parseInt(path.substring(6)) < jobs.size()) {
            JsonObject j = jobs.get(Integer.parseInt(path.substring(6)));
            r = j.deepCopy();
            // A job is reported as completed from its second poll on, whatever work it stands for,
            // unlike ArcGIS, which reports the status of the running job.
            j.addProperty("status", "Completed");
            j.addProperty("lastUpdatedTime", System.currentTimeMillis());
        } else {
            r = error(400, "Unable to complete operation: " + path + " " + q);
        }
        send(ex, r.toString().getBytes(StandardCharsets.UTF_8), "application/json");
    }

    private JsonObject layer(int id) {
        for (JsonElement l : data.getAsJsonArray("layers"))
            if (l.getAsJsonObject().get("id").getAsInt() == id) return l.getAsJsonObject();
        return null;
    }

    /** Starts a job (Pending); its result file, if any, is served under replicafiles. Answers {"statusUrl"}. */
    private JsonObject job(String base, String replica, String responseType, byte[] result) {
        JsonObject j = new JsonObject();
        j.addProperty("status", "Pending");
        j.addProperty("replicaID", replica);
        j.addProperty("responseType", responseType);
        j.addProperty("replicaServerGen", serverGen);
        j.addProperty("transportType", "esriTransportTypeUrl");
        j.addProperty("submissionTime", System.currentTimeMillis());
        j.addProperty("lastUpdatedTime", System.currentTimeMillis());
        if (result != null) {
            String name = replica.replaceAll("[{}]", "") + "_" + jobs.size() + ".geodatabase";
            files.put(name, result);
            j.addProperty("resultUrl", base + "/replicafiles/" + name);
        }
        jobs.add(j);
        JsonObject r = new JsonObject();
        r.addProperty("statusUrl", base + "/jobs/" + (jobs.size() - 1));
        return r;
    }

    private static JsonObject error(int code, String message) {
        JsonObject e = new JsonObject(), r = new JsonObject();
        e.addProperty("code", code);
        e.addProperty("message", message);
        r.add("error", e);
        return r;
    }

    private static void send(HttpExchange ex, byte[] body, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }
}
