// Stand-in of the ArcGIS Android runtime class: a cached map service layer. Its constructor starts a
// thread that reads the service's layer list (url?f=json); getLayers()/getAllLayers() are null until
// it has arrived (and for good if that failed). It fetches and draws no tiles.
package com.esri.android.map.ags;

import com.esri.android.map.Layer;

public class ArcGISTiledMapServiceLayer extends Layer {

    private final ArcGISLayerInfo.Loader info;

    public ArcGISTiledMapServiceLayer(String url) {
        super(url);
        info = new ArcGISLayerInfo.Loader(url);
    }

    /** The top-level layers. */
    public ArcGISLayerInfo[] getLayers() {
        return info.top;
    }

    /** All layers and sublayers in service order. */
    public ArcGISLayerInfo[] getAllLayers() {
        return info.all;
    }
}
