// Stand-in of the ArcGIS Android runtime's internal parameters of a layer's applyEdits.
package com.esri.core.internal.tasks.ags;

import com.esri.core.geometry.SpatialReference;
import com.esri.core.map.Feature;

public class ApplyEditsParameters {

    public Feature[] adds, updates;
    public long[] deletes;
    SpatialReference sr;

    public void setSpatialReference(SpatialReference sr) {
        this.sr = sr;
    }
}
