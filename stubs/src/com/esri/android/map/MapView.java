// Stand-in of the ArcGIS Android runtime class com.esri.android.map.MapView. It draws nothing: it holds
// the layers, extent, scale, spatial reference (3059), one Callout, one LocationService and the
// listeners. Adding the first ArcGIS service layer posts STATUS.INITIALIZED on the main looper.
// fireSingleTap / fireLongPress / fireStatus are test hooks standing in for touches and map events.
package com.esri.android.map;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

import com.esri.android.map.ags.ArcGISDynamicMapServiceLayer;
import com.esri.android.map.ags.ArcGISTiledMapServiceLayer;
import com.esri.android.map.event.OnLongPressListener;
import com.esri.android.map.event.OnSingleTapListener;
import com.esri.android.map.event.OnStatusChangedListener;
import com.esri.android.map.event.OnZoomListener;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.SpatialReference;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {

    private final List<Layer> layers = new ArrayList<Layer>();
    private final Envelope extent = new Envelope();
    private double scale, maxScale;
    private boolean loaded, initPosted;
    private Callout callout;
    private LocationService locationService;
    private OnSingleTapListener singleTapListener;
    private OnLongPressListener longPressListener;
    private OnZoomListener zoomListener;
    private OnStatusChangedListener statusListener;
    /** The runtime's native map; its handle stays 0 here. */
    final Impl mapViewImpl = new Impl();
    /** Set when a LocationDisplayManager is started before the map has loaded. */
    boolean startPending;

    static class Impl {
        long nativeHandle;
    }

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int addLayer(Layer layer) {
        layers.add(layer);
        if (!initPosted && (layer instanceof ArcGISTiledMapServiceLayer || layer instanceof ArcGISDynamicMapServiceLayer)) {
            initPosted = true;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    loaded = true;
                    fireStatus(MapView.this, OnStatusChangedListener.STATUS.INITIALIZED);
                }
            });
        }
        return layers.size() - 1;
    }

    public Layer[] getLayers() {
        return layers.toArray(new Layer[0]);
    }

    public Layer getLayerByURL(String url) {
        for (Layer l : layers)
            if (url != null && url.equals(l.getUrl())) return l;
        return null;
    }

    public void removeAll() {
        layers.clear();
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** Never: the stand-in holds no native map to release. */
    public boolean isRecycled() {
        return false;
    }

    /** The runtime reports a layer's load error to the map's listeners; here it is only logged. */
    void reportError(Exception e) {
        Log.e("MapView", "Load error", e);
    }

    /**
     * Always 3059 in this stub, whereas the ArcGIS runtime takes the map's spatial reference from
     * its first layer.
     */
    public SpatialReference getSpatialReference() {
        return SpatialReference.create(3059);
    }

    public void setExtent(Geometry geometry) {
        setExtent(geometry, 0, false);
    }

    public void setExtent(Geometry geometry, int padding) {
        setExtent(geometry, padding, false);
    }

    /** Takes the geometry's envelope (padding and animation are ignored); a null or empty one is ignored. */
    public void setExtent(Geometry geometry, int padding, boolean animated) {
        if (geometry == null) return;
        Envelope e = new Envelope();
        geometry.queryEnvelope(e);
        if (e.isEmpty()) return;
        extent.setCoords(e.getXMin(), e.getYMin(), e.getXMax(), e.getYMax());
        scale = e.getWidth() * dpi() / 0.0254 / widthPx();
    }

    public Point getCenter() {
        return extent.isEmpty() ? null : extent.getCenter();
    }

    public double getScale() {
        return scale;
    }

    public void setMaxScale(double maxScale) {
        this.maxScale = maxScale;
    }

    public void zoomToScale(Point centre, double scale) {
        this.scale = Math.max(scale, maxScale);
        double w = this.scale * 0.0254 / dpi() * widthPx(), h = w * heightPx() / widthPx();
        extent.setCoords(centre.getX() - w / 2, centre.getY() - h / 2, centre.getX() + w / 2, centre.getY() + h / 2);
    }

    public void zoomin() {
        zoom(2);
    }

    public void zoomout() {
        zoom(0.5);
    }

    private void zoom(double factor) {
        float px = getWidth() / 2f, py = getHeight() / 2f;
        if (zoomListener != null) zoomListener.preAction(px, py, factor);
        Point c = getCenter();
        if (c != null) zoomToScale(c, scale / factor);
        else scale = Math.max(scale / factor, maxScale);
        if (zoomListener != null) zoomListener.postAction(px, py, factor);
    }

    /** Maps screen pixels linearly onto the extent; identity while the view has no size or extent. */
    public Point toMapPoint(Point screen) {
        if (getWidth() == 0 || getHeight() == 0 || extent.isEmpty()) return new Point(screen.getX(), screen.getY());
        return new Point(extent.getXMin() + screen.getX() / getWidth() * extent.getWidth(),
                extent.getYMax() - screen.getY() / getHeight() * extent.getHeight());
    }

    private double dpi() {
        return getResources().getDisplayMetrics().densityDpi;
    }

    private double widthPx() {
        return getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
    }

    private double heightPx() {
        return getHeight() > 0 ? getHeight() : getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Does nothing in this stub, whereas the ArcGIS runtime sets the background colour and grid
     * drawn behind the layers.
     */
    public void setMapBackground(int bkColor, int gridColor, float gridSize, float gridLineSize) {
    }

    public Callout getCallout() {
        if (callout == null) callout = new Callout(this);
        return callout;
    }

    public LocationService getLocationService() {
        if (locationService == null) locationService = new LocationService(getContext());
        return locationService;
    }

    /**
     * Does nothing in this stub, whereas the ArcGIS runtime pauses the map's drawing here and
     * resumes it in unpause.
     */
    public void pause() {
    }

    public void unpause() {
    }

    public void setOnSingleTapListener(OnSingleTapListener l) {
        singleTapListener = l;
    }

    public void setOnLongPressListener(OnLongPressListener l) {
        longPressListener = l;
    }

    public void setOnZoomListener(OnZoomListener l) {
        zoomListener = l;
    }

    public void setOnStatusChangedListener(OnStatusChangedListener l) {
        statusListener = l;
    }

    /** Test hook: a single tap at screen (x, y). */
    public void fireSingleTap(float x, float y) {
        if (singleTapListener != null) singleTapListener.onSingleTap(x, y);
    }

    /** Test hook: a long press at screen (x, y). */
    public boolean fireLongPress(float x, float y) {
        return longPressListener != null && longPressListener.onLongPress(x, y);
    }

    /** Test hook: reports a status change to the listener. */
    public void fireStatus(Object source, OnStatusChangedListener.STATUS status) {
        if (statusListener != null) statusListener.onStatusChanged(source, status);
    }
}
