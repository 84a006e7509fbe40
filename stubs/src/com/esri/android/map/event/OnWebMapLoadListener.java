// Stand-in of the ArcGIS Android runtime interface: asked how to go on when a web map layer fails to load.
package com.esri.android.map.event;

import com.esri.android.map.Layer;
import com.esri.android.map.MapView;
import com.esri.core.io.UserCredentials;
import com.esri.core.portal.WebMap;
import com.esri.core.portal.WebMapLayer;

public interface OnWebMapLoadListener {

    MapLoadAction<UserCredentials> onWebMapLoadError(MapView source, WebMap webMap, WebMapLayer webMapLayer, Layer layer,
            Throwable error, UserCredentials credentials);
}
