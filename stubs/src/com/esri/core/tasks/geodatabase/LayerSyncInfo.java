// Stand-in of the ArcGIS Android runtime class: one layer's sync direction and server generation.
package com.esri.core.tasks.geodatabase;

public class LayerSyncInfo {

    private final int layerId;
    private final SyncDirection direction;
    long serverGen;

    public LayerSyncInfo(int layerId, SyncDirection direction) {
        this.layerId = layerId;
        this.direction = direction;
    }

    public int getLayerId() {
        return layerId;
    }

    public SyncDirection getSyncDirection() {
        return direction;
    }

    public void setServerGen(long serverGen) {
        this.serverGen = serverGen;
    }
}
