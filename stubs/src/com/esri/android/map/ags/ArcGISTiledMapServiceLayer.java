// Stand-in of the ArcGIS Android runtime class: a cached map service layer, a TiledServiceLayer whose
// tiles are GET <url>/tile/<level>/<row>/<col>. Its constructor starts a thread that reads the
// service's layer list (url?f=json); getLayers()/getAllLayers() are null until it has arrived (and
// for good if that failed). The stand-in MapView requests and draws no tiles.
package com.esri.android.map.ags;

import com.esri.android.map.TiledServiceLayer;
import com.esri.core.internal.io.handler.HttpRequestHandler;

import java.io.ByteArrayOutputStream;
import java.util.Collections;

public class ArcGISTiledMapServiceLayer extends TiledServiceLayer {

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

    @Override
    public byte[] getTile(int level, int col, int row) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        HttpRequestHandler.copy(HttpRequestHandler.request(url + "/tile/" + level + "/" + row + "/" + col,
                Collections.<String, String>emptyMap(), null), out);
        return out.toByteArray();
    }
}
