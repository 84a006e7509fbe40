// Stand-in of the ArcGIS Android runtime class com.esri.core.portal.WebMapLayer (a type only).
package com.esri.core.portal;

public class WebMapLayer {
}
