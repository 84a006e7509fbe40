// Stand-in of the ArcGIS Android runtime class com.esri.core.symbol.PictureMarkerSymbol: holds the
// picture (not serialized) and draws nothing.
package com.esri.core.symbol;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class PictureMarkerSymbol extends MarkerSymbol {

    private transient Drawable drawable;

    public PictureMarkerSymbol(Context context, Drawable drawable) {
        this.drawable = drawable;
    }

    public PictureMarkerSymbol(Drawable drawable) {
        this.drawable = drawable;
    }

    public Drawable getDrawable() {
        return drawable;
    }
}
