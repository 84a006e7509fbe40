// Stand-in of the ArcGIS Android runtime class com.esri.android.map.Layer: holds the service URL and
// the visibility flag. A plain class that subclasses extend; it loads and draws nothing itself.
package com.esri.android.map;

public class Layer {

    protected String url;
    protected boolean visible = true;

    public Layer() {
    }

    public Layer(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /** Always true: the stand-in has nothing to initialize. */
    public boolean isInitialized() {
        return true;
    }
}
