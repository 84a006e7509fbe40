// Stand-in of the ArcGIS Android runtime interface; the stand-in MapView reports INITIALIZED once its
// first ArcGIS service layer is added.
package com.esri.android.map.event;

public interface OnStatusChangedListener {

    void onStatusChanged(Object source, STATUS status);

    enum STATUS {
        INITIALIZED
    }
}
