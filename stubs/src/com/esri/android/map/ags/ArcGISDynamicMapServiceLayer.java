// Stand-in of the ArcGIS Android runtime class: a dynamic map service layer. Its constructor starts a
// thread that reads the service's layer list (url?f=json); getLayers()/getAllLayers() are null until
// it has arrived (and for good if that failed). It requests and draws no map images; refresh() does
// nothing.
package com.esri.android.map.ags;

import com.esri.android.map.Layer;

public class ArcGISDynamicMapServiceLayer extends Layer {

    private final ArcGISLayerInfo.Loader info;

    public ArcGISDynamicMapServiceLayer(String url) {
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

    public void refresh() {
    }
}
