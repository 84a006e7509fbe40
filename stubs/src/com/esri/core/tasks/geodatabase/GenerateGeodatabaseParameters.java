// Stand-in of the ArcGIS Android runtime class: what createReplica is asked for (layers, extent and
// its reference, attachments, sync model). toParams gives the REST parameters of an asynchronous
// createReplica; equal parameters have equal hash codes.
package com.esri.core.tasks.geodatabase;

import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.io.RestRequest;

import org.codehaus.jackson.map.ObjectMapper;

import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

public class GenerateGeodatabaseParameters {

    private final int[] layerIds;
    private final Geometry extent;
    private final SpatialReference sr;
    private final boolean returnAttachments;
    private final SyncModel syncModel;

    public GenerateGeodatabaseParameters(int[] layerIds, Geometry extent, SpatialReference sr, boolean returnAttachments,
            SyncModel syncModel) {
        this.layerIds = layerIds;
        this.extent = extent;
        this.sr = sr;
        this.returnAttachments = returnAttachments;
        this.syncModel = syncModel;
    }

    public Map<String, String> toParams() {
        Map<String, String> p = new LinkedHashMap<String, String>();
        p.put("layers", Arrays.toString(layerIds).replaceAll("[\\[\\] ]", ""));
        if (extent != null) {
            p.put("geometry", RestRequest.geometryJson(extent));
            p.put("geometryType", RestRequest.geometryType(extent));
        }
        p.put("inSR", RestRequest.wkid(sr));
        p.put("returnAttachments", String.valueOf(returnAttachments));
        p.put("syncModel", String.valueOf(syncModel));
        p.put("transportType", "esriTransportTypeUrl");
        p.put("dataFormat", "sqlite");
        p.put("async", "true");
        return p;
    }

    public String toJson() throws IOException {
        return new ObjectMapper().writeValueAsString(toParams());
    }

    @Override
    public int hashCode() {
        return toParams().hashCode();
    }
}
