// Stand-in of the ArcGIS Android runtime class: the edit errors of one table after a sync.
package com.esri.core.geodatabase;

import java.util.ArrayList;
import java.util.List;

public class GeodatabaseFeatureTableEditErrors {

    private final List<GeodatabaseEditError> featureErrors = new ArrayList<GeodatabaseEditError>();
    private final List<GeodatabaseEditError> attachmentErrors = new ArrayList<GeodatabaseEditError>();

    public void addFeatureError(GeodatabaseEditError error) {
        featureErrors.add(error);
    }

    public void addAttachmentError(GeodatabaseEditError error) {
        attachmentErrors.add(error);
    }
}
