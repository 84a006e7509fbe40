// Stand-in of the ArcGIS Android runtime class com.esri.core.geodatabase.GeodatabaseFeatureTable, the
// base of GeodatabaseFeatureServiceTable. The real table lives in the native geodatabase; this one
// has no local rows: its schema is the layer description the Geodatabase stand-in was made from, it
// holds no local edits or attachments, and nativeCheckIDs maps every id to itself.
package com.esri.core.geodatabase;

import com.esri.core.ags.LayerServiceInfo;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.map.AttachmentInfo;
import com.esri.core.map.CallbackListener;
import com.esri.core.map.Feature;
import com.esri.core.map.FeatureResult;
import com.esri.core.tasks.query.RelatedQueryParameters;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;

public abstract class GeodatabaseFeatureTable {

    protected Geodatabase geodatabase;
    protected int tableId;
    protected LayerServiceInfo layerServiceInfo;
    protected Map<String, Object> editFieldsInfo;
    protected List<Relationship> relationships;

    public abstract Envelope getExtent();

    public abstract Future<List<AttachmentInfo>> queryAttachmentInfos(long objectId, CallbackListener<List<AttachmentInfo>> listener);

    public abstract Future<InputStream> retrieveAttachment(long objectId, long attachmentId, CallbackListener<InputStream> listener);

    public abstract Future<Map<Long, FeatureResult>> queryRelated(RelatedQueryParameters params, CallbackListener<Map<Long, FeatureResult>> listener);

    /** The reference the geodatabase was made in, else the layer extent's. */
    public SpatialReference getSpatialReference() {
        if (geodatabase != null && geodatabase.spatialReference != null) return geodatabase.spatialReference;
        return layerServiceInfo == null || layerServiceInfo.getExtent() == null ? null : layerServiceInfo.getExtent().getSpatialReference();
    }

    public String getTableName() {
        return layerServiceInfo.getName();
    }

    public String getObjectIdField() {
        return layerServiceInfo.getObjectIdField();
    }

    /** The native geodatabase handle: none here. */
    protected long getHandle() {
        return 0;
    }

    protected List<Feature> getAddedFeatures() {
        return new ArrayList<Feature>();
    }

    protected List<Feature> getUpdatedFeatures() {
        return new ArrayList<Feature>();
    }

    protected List<Feature> getDeletedFeatures() {
        return new ArrayList<Feature>();
    }

    /** The locally stored attachment data, or null. */
    protected ByteArrayInputStream retrieveAttachment(long objectId, long attachmentId) throws IOException {
        return null;
    }

    /** The locally stored attachment infos, or null. */
    protected List<AttachmentInfo> queryAttachmentInfos(long objectId) {
        return null;
    }

    String nativeGetSchema(long handle, int tableId) {
        return geodatabase.serviceInfo;
    }

    long[] nativeCheckIDs(long handle, int tableId, long[] ids) {
        return ids;
    }
}
