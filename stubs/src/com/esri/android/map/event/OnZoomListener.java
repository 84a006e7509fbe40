// Stand-in of the ArcGIS Android runtime interface: MapView.zoomin/zoomout call it before and after
// changing the scale.
package com.esri.android.map.event;

public interface OnZoomListener {

    void preAction(float pivotX, float pivotY, double factor);

    void postAction(float pivotX, float pivotY, double factor);
}
