// Stand-in of the ArcGIS Android runtime class com.esri.android.map.TiledLayer, the base of the tiled
// layers. In the runtime the MapView creates the native layer (create()) and initializes it
// (initLayer()); this stand-in's MapView draws nothing and calls neither, so nativeHandle stays 0.
// Tile requests run on the shared request pool.
package com.esri.android.map;

import com.esri.android.map.event.OnStatusChangedListener;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.internal.tasks.TaskExecutors;

import java.util.concurrent.ExecutorService;

public abstract class TiledLayer extends Layer {

    protected long nativeHandle;
    protected SpatialReference defaultSpatialReference;
    protected Envelope fullExtent;

    public TiledLayer(String url, boolean initialize) {
        super(url);
    }

    public TiledLayer(boolean initialize) {
    }

    /** Creates the native layer and returns its handle. */
    public long create() {
        // Always 0 here and nothing native is made, so getID keeps returning 0; in the runtime
        // this call creates the native layer.
        return 0;
    }

    public abstract void initLayer();

    public void recycle() {
    }

    public long getID() {
        return nativeHandle;
    }

    public SpatialReference getDefaultSpatialReference() {
        return defaultSpatialReference;
    }

    public Envelope getFullExtent() {
        return fullExtent;
    }

    /** The runtime passes the status to the MapView's listener; nothing listens here. */
    protected void changeStatus(OnStatusChangedListener.STATUS status) {
    }

    public int getUrlHashCode() {
        return url == null ? 0 : url.hashCode();
    }

    protected ExecutorService getPoolExecutor() {
        return TaskExecutors.requestPool;
    }
}
