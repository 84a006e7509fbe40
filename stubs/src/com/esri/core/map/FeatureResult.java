// Stand-in of the ArcGIS Android runtime type com.esri.core.map.FeatureResult (a type only).
package com.esri.core.map;

public interface FeatureResult {
}
