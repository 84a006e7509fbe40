// Stand-in of the ArcGIS Android runtime class: the status of a geodatabase job as the feature
// service answers it: the submit answer {"statusUrl"} (PENDING), or a status {"status":"Completed",
// "resultUrl","responseType","replicaID","replicaServerGen","layerServerGens":[{"id","serverGen"}],
// "error":{"code","message"}}. Unknown status names count as PENDING.
package com.esri.core.tasks.geodatabase;

import com.esri.core.io.EsriServiceException;
import com.esri.core.map.ServerError;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ObjectNode;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class GeodatabaseStatusInfo {

    public enum Status {
        PENDING, COMPLETED, COMPLETED_WITH_ERRORS, FAILED
    }

    /** REST esriReplicaResponseType<Name>. */
    public enum ResponseType {
        NO_EDITS, EDITS, DATA
    }

    private final JsonNode json;

    public GeodatabaseStatusInfo(String json) {
        try {
            this.json = new ObjectMapper().readTree(json);
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** A FAILED status carrying the error. */
    public GeodatabaseStatusInfo(Throwable error) {
        ObjectNode n = new ObjectMapper().createObjectNode();
        n.put("status", "Failed");
        ObjectNode e = n.putObject("error");
        e.put("code", error instanceof EsriServiceException ? ((EsriServiceException) error).getCode() : 0);
        e.put("message", error.toString());
        json = n;
    }

    private GeodatabaseStatusInfo(JsonNode json) {
        this.json = json;
    }

    public static GeodatabaseStatusInfo fromJson(JsonParser parser) throws IOException {
        return new GeodatabaseStatusInfo(new ObjectMapper().readTree(parser));
    }

    public String toJson() throws IOException {
        return new ObjectMapper().writeValueAsString(json);
    }

    public Status getStatus() {
        return constant(Status.values(), json.path("status").asText(), Status.PENDING);
    }

    public boolean succeeded() {
        return getStatus() == Status.COMPLETED || getStatus() == Status.COMPLETED_WITH_ERRORS;
    }

    public String getUpdateUrl() {
        return json.path("statusUrl").getTextValue();
    }

    public String getResultUrl() {
        return json.path("resultUrl").getTextValue();
    }

    public ResponseType getResponseType() {
        return constant(ResponseType.values(), json.path("responseType").asText().replace("esriReplicaResponseType", ""), null);
    }

    public String getGeodatabaseId() {
        return json.path("replicaID").getTextValue();
    }

    public long getReplicaServerGen() {
        return json.path("replicaServerGen").asLong();
    }

    public Map<Integer, Long> getLayerServerGens() throws IOException {
        Map<Integer, Long> gens = new HashMap<Integer, Long>();
        for (JsonNode n : json.path("layerServerGens")) gens.put(n.path("id").asInt(), n.path("serverGen").asLong());
        return gens;
    }

    public ServerError getError() {
        JsonNode e = json.get("error");
        return e == null ? null : new ServerError(e.path("code").asInt(), e.path("message").getTextValue());
    }

    /** The constant named like the CamelCase REST name, e.g. CompletedWithErrors: COMPLETED_WITH_ERRORS. */
    private static <E extends Enum<E>> E constant(E[] values, String rest, E otherwise) {
        String name = rest.replaceAll("([a-z])([A-Z])", "$1_$2").toUpperCase(Locale.US);
        for (E e : values) if (e.name().equals(name)) return e;
        return otherwise;
    }
}
