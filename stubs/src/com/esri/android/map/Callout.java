// Stand-in of the ArcGIS Android runtime class com.esri.android.map.Callout: remembers its content
// and whether it is showing. It draws nothing; while showing, the content view is
// a child of the MapView so that tests can find and click it.
package com.esri.android.map;

import android.view.View;

import com.esri.core.geometry.Point;

public class Callout {

    private final MapView map;
    private View content;
    private boolean showing;

    Callout(MapView map) {
        this.map = map;
    }

    public boolean isShowing() {
        return showing;
    }

    public void hide() {
        if (content != null) map.removeView(content);
        showing = false;
    }

    public void setOffset(int x, int y) {
    }

    public void setContent(View view) {
        if (showing) hide();
        content = view;
    }

    /**
     * Ignored in this stub; the ArcGIS runtime places the callout at this anchor point.
     */
    public void show(Point anchor) {
        if (content != null && content.getParent() == null) map.addView(content);
        showing = true;
    }

    public void show(Point anchor, View view) {
        setContent(view);
        show(anchor);
    }
}
