// Stand-in of the ArcGIS Android runtime class com.esri.android.runtime.ArcGISRuntime: records the
// client id and unlocks nothing.
package com.esri.android.runtime;

public class ArcGISRuntime {

    private static String clientId;

    public static void setClientId(String id) {
        clientId = id;
    }

    public static String getClientId() {
        return clientId;
    }
}
