// Stand-in of the ArcGIS Android runtime class: a line colour and width. Draws nothing.
package com.esri.core.symbol;

public class SimpleLineSymbol implements Symbol {

    private final int color;
    private final float width;

    public SimpleLineSymbol(int color, float width) {
        this.color = color;
        this.width = width;
    }
}
