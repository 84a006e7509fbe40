// Stand-in of the ArcGIS Android runtime interface; the stand-in MapView reports INITIALIZED once its
// first ArcGIS service layer is added; a tiled layer whose native initialization failed reports
// LAYER_LOADING_FAILED.
package com.esri.android.map.event;

public interface OnStatusChangedListener {

    void onStatusChanged(Object source, STATUS status);

    enum STATUS {
        /**
         * The runtime's enum also has LAYER_LOADED and INITIALIZATION_FAILED, which this stub
         * lacks.
         */
        INITIALIZED, LAYER_LOADING_FAILED;

        /** 0 is INITIALIZED; the runtime's error codes (e.g. -1001, -1005) are LAYER_LOADING_FAILED. */
        public static STATUS fromInt(int code) {
            return code == 0 ? INITIALIZED : LAYER_LOADING_FAILED;
        }
    }
}
