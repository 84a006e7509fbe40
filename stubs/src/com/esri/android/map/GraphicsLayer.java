// Stand-in of the ArcGIS Android runtime class com.esri.android.map.GraphicsLayer: keeps a list of
// graphics under ids. Draws nothing.
package com.esri.android.map;

import com.esri.core.map.Graphic;

import java.util.LinkedHashMap;
import java.util.Map;

public class GraphicsLayer extends Layer {

    private final Map<Integer, Graphic> graphics = new LinkedHashMap<Integer, Graphic>();
    private int nextId;

    /** Returns the id of the added graphic. */
    public int addGraphic(Graphic graphic) {
        graphics.put(++nextId, graphic);
        return nextId;
    }

    public void removeAll() {
        graphics.clear();
    }

    public int getNumberOfGraphics() {
        return graphics.size();
    }
}
