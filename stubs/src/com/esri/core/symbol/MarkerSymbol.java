// Stand-in of the ArcGIS Android runtime class com.esri.core.symbol.MarkerSymbol. Draws nothing; its
// JSON names only the type, as the stand-in symbols carry no drawing data.
package com.esri.core.symbol;

import android.graphics.drawable.Drawable;

public abstract class MarkerSymbol implements Symbol {

    public String toJson() {
        return "{\"type\":\"esriPMS\"}";
    }

    public static MarkerSymbol fromJson(String json) {
        return new PictureMarkerSymbol((Drawable) null);
    }
}
