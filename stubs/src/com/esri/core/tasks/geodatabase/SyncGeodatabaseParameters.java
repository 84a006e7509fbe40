// Stand-in of the ArcGIS Android runtime class: a registered geodatabase's sync settings (replica id,
// model, direction, server generations) and the upload to apply. toParams gives the REST parameters
// of an asynchronous synchronizeReplica; equal parameters have equal hash codes.
package com.esri.core.tasks.geodatabase;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SyncGeodatabaseParameters {

    private String geodatabaseId, uploadId;
    /**
     * No setter changes syncModel, so toParams always takes the per-replica branch and never
     * builds syncLayers; in the ArcGIS runtime the model follows the geodatabase, which can be
     * per-layer.
     */
    private SyncModel syncModel = SyncModel.GEODATABASE;
    private SyncDirection syncDirection = SyncDirection.BIDIRECTIONAL;
    private long serverGen;
    private final List<LayerSyncInfo> syncLayers = new ArrayList<LayerSyncInfo>();

    public String getGeodatabaseId() {
        return geodatabaseId;
    }

    public void setGeodatabaseId(String geodatabaseId) {
        this.geodatabaseId = geodatabaseId;
    }

    public SyncModel getSyncModel() {
        return syncModel;
    }

    public SyncDirection getSyncDirection() {
        return syncDirection;
    }

    public void setSyncDirection(SyncDirection syncDirection) {
        this.syncDirection = syncDirection;
    }

    public List<LayerSyncInfo> getSyncLayers() {
        return syncLayers;
    }

    public long getGeodatabaseServerGen() {
        return serverGen;
    }

    public void setGeodatabaseServerGen(long serverGen) {
        this.serverGen = serverGen;
    }

    public void setUploadId(String uploadId) {
        this.uploadId = uploadId;
    }

    public Map<String, String> toParams() {
        Map<String, String> p = new LinkedHashMap<String, String>();
        p.put("replicaID", geodatabaseId);
        if (syncModel == SyncModel.GEODATABASE) {
            p.put("replicaServerGen", String.valueOf(serverGen));
            p.put("syncDirection", String.valueOf(syncDirection));
        } else {
            ArrayNode layers = new ObjectMapper().createArrayNode();
            for (LayerSyncInfo l : syncLayers) {
                ObjectNode n = layers.addObject();
                n.put("id", l.getLayerId());
                n.put("serverGen", l.serverGen);
                n.put("syncDirection", String.valueOf(l.getSyncDirection()));
            }
            p.put("syncLayers", layers.toString());
        }
        if (uploadId != null) {
            p.put("editsUploadID", uploadId);
            p.put("editsUploadFormat", "sqlite");
        }
        p.put("transportType", "esriTransportTypeUrl");
        p.put("dataFormat", "sqlite");
        p.put("async", "true");
        return p;
    }

    @Override
    public int hashCode() {
        return toParams().hashCode();
    }
}
