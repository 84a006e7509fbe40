// Stand-in of the ArcGIS Android runtime class com.esri.core.symbol.FillSymbol. Draws nothing; its
// JSON names only the type, as the stand-in symbols carry no drawing data.
package com.esri.core.symbol;

import android.graphics.Color;

public abstract class FillSymbol implements Symbol {

    public String toJson() {
        return "{\"type\":\"esriSFS\"}";
    }

    public static FillSymbol fromJson(String json) {
        return new SimpleFillSymbol(Color.TRANSPARENT);
    }
}
