// Stand-in of the ArcGIS Android runtime interface; the stand-in MapView calls it from fireSingleTap.
package com.esri.android.map.event;

import java.io.Serializable;

public interface OnSingleTapListener extends Serializable {

    void onSingleTap(float x, float y);
}
