// Stand-in of the ArcGIS Android runtime class: a fill colour with an outline. Draws nothing.
package com.esri.core.symbol;

public class SimpleFillSymbol extends FillSymbol {

    private final int color;
    private SimpleLineSymbol outline;

    public SimpleFillSymbol(int color) {
        this.color = color;
    }

    public SimpleFillSymbol setOutline(SimpleLineSymbol outline) {
        this.outline = outline;
        return this;
    }
}
