// Stand-in of the ArcGIS Android runtime class com.esri.core.map.Graphic: a geometry with a symbol and
// attributes. Draws nothing.
package com.esri.core.map;

import com.esri.core.geometry.Geometry;
import com.esri.core.symbol.Symbol;

import java.io.Serializable;
import java.util.Map;

public class Graphic implements Serializable {

    private final Geometry geometry;
    private final Symbol symbol;
    private final Map<String, Object> attributes;

    public Graphic(Geometry geometry, Symbol symbol) {
        this(geometry, symbol, null);
    }

    public Graphic(Geometry geometry, Symbol symbol, Map<String, Object> attributes) {
        this.geometry = geometry;
        this.symbol = symbol;
        this.attributes = attributes;
    }

    public Geometry getGeometry() {
        return geometry;
    }

    public Symbol getSymbol() {
        return symbol;
    }

    public Map<String, Object> getAttributes() {
        return attributes;
    }
}
