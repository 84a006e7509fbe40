// Stand-in of the ArcGIS Android runtime's internal query parameters: the same as the public Query.
package com.esri.core.internal.tasks.ags.query;

import com.esri.core.tasks.ags.query.Query;

public class FeatureQueryParameters extends Query {
}
