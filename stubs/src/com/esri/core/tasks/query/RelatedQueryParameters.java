// Stand-in of the ArcGIS Android runtime class com.esri.core.tasks.query.RelatedQueryParameters (a type only).
package com.esri.core.tasks.query;

public class RelatedQueryParameters {
}
