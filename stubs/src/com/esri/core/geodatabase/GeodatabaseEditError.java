// Stand-in of the ArcGIS Android runtime class com.esri.core.geodatabase.GeodatabaseEditError: an
// edit the server refused, of a feature or (with an attachment id) of an attachment. fromJson reads
// {"layerId","tableName","objectId","globalId","attachmentId","attachmentGlobalId","editOperation",
// "error":{"code","description"}}.
package com.esri.core.geodatabase;

import com.esri.core.map.ServerError;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.ObjectMapper;

import java.io.IOException;

public class GeodatabaseEditError {

    public enum EditOperation {
        ADD, UPDATE, DELETE
    }

    private final long objectId, attachmentId;
    private final String globalId, attachmentGlobalId, tableName;
    private final EditOperation operation;
    private final ServerError error;
    private final int layerId;

    public GeodatabaseEditError(long objectId, String globalId, EditOperation operation, ServerError error, int layerId,
            String tableName) {
        this(objectId, globalId, -1, null, operation, error, layerId, tableName);
    }

    public GeodatabaseEditError(long objectId, String globalId, long attachmentId, String attachmentGlobalId,
            EditOperation operation, ServerError error, int layerId, String tableName) {
        this.objectId = objectId;
        this.globalId = globalId;
        this.attachmentId = attachmentId;
        this.attachmentGlobalId = attachmentGlobalId;
        this.operation = operation;
        this.error = error;
        this.layerId = layerId;
        this.tableName = tableName;
    }

    /** Reads the object the parser stands on. */
    public static GeodatabaseEditError fromJson(JsonParser parser) throws IOException {
        JsonNode n = new ObjectMapper().readTree(parser), e = n.path("error");
        return new GeodatabaseEditError(n.path("objectId").asLong(), n.path("globalId").getTextValue(),
                n.path("attachmentId").asLong(-1), n.path("attachmentGlobalId").getTextValue(),
                EditOperation.valueOf(n.path("editOperation").asText()),
                new ServerError(e.path("code").asInt(), e.path("description").getTextValue()), n.path("layerId").asInt(),
                n.path("tableName").getTextValue());
    }

    public int getLayerId() {
        return layerId;
    }

    public boolean isAttachment() {
        return attachmentId != -1;
    }
}
