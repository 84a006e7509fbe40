// Stand-in of the ArcGIS Android runtime class: the parameters IdentifyTask sends to /identify.
package com.esri.core.tasks.identify;

import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.SpatialReference;

public class IdentifyParameters {

    int tolerance, dpi, layerMode, width, height;
    Geometry geometry;
    boolean returnGeometry;
    SpatialReference sr;
    Envelope extent;

    public void setTolerance(int tolerance) {
        this.tolerance = tolerance;
    }

    public void setDPI(int dpi) {
        this.dpi = dpi;
    }

    /** Stored only: the stand-in task always asks for all layers. */
    public void setLayerMode(int layerMode) {
        this.layerMode = layerMode;
    }

    public void setGeometry(Geometry geometry) {
        this.geometry = geometry;
    }

    public void setReturnGeometry(boolean b) {
        returnGeometry = b;
    }

    public void setSpatialReference(SpatialReference sr) {
        this.sr = sr;
    }

    public void setMapWidth(int width) {
        this.width = width;
    }

    public void setMapHeight(int height) {
        this.height = height;
    }

    public void setMapExtent(Envelope extent) {
        this.extent = extent;
    }
}
