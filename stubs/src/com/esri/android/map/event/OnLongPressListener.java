// Stand-in of the ArcGIS Android runtime interface; the stand-in MapView calls it from fireLongPress.
package com.esri.android.map.event;

public interface OnLongPressListener {

    boolean onLongPress(float x, float y);
}
