// Stand-in of the ArcGIS Android runtime enum; toString gives the REST name.
package com.esri.core.tasks.geodatabase;

import java.util.Locale;

public enum SyncDirection {
    DOWNLOAD, UPLOAD, BIDIRECTIONAL;

    @Override
    public String toString() {
        return name().toLowerCase(Locale.US);
    }
}
