/*
 * Places a single marker pin on an Esri MapView. It can pin a given point in its own graphics
 * layer, or start a LocationService that draws the same marker symbol. getGraphicLayer creates
 * that layer and adds it to the map on its first call, and clears it on every later call, so both
 * makePin variants begin from an empty layer.
 */
package lv.lanribex.mobile.ui.map;

import android.content.Context;

import com.esri.android.map.GraphicsLayer;
import com.esri.android.map.LocationService;
import com.esri.android.map.MapView;
import com.esri.core.geometry.Point;
import com.esri.core.map.Graphic;
import com.esri.core.symbol.PictureMarkerSymbol;

import lv.lanribex.mobile.R;

public class PinDrawer {

  private final PictureMarkerSymbol mMarkerSymbol;
  public static final float OFFSET_Y = 20;

  private MapView mMapView;

  private GraphicsLayer mLayer;

  public PinDrawer(Context context, MapView mapView) {
    mMapView = mapView;
    // The marker symbol is built once from R.drawable.marker and shared by both makePin variants.
    mMarkerSymbol = new PictureMarkerSymbol(context, mapView.getResources().getDrawable(R.drawable.marker));
  }

  /**
   * Make a pin for this point.
   *
   * @param point Где на карте поставить pin
   */
  public boolean makePin(Point point) {
    GraphicsLayer layer = getGraphicLayer();

    // Returns false and draws nothing while the layer is not initialized or is hidden.
    if (layer == null || !layer.isInitialized() || !layer.isVisible())
      return false;

    Graphic graphic = new Graphic(point, mMarkerSymbol);
    // Clearing first keeps at most one pin in the layer.
    layer.removeAll();
    layer.addGraphic(graphic);
    return true;
  }

  public Point makePin(LocationService ls) {
    GraphicsLayer layer = getGraphicLayer();
    // Returns null without restarting when the service is already started, so repeated calls do
    // not reconfigure a running service.
    if (layer == null || !layer.isInitialized() || !layer.isVisible() || ls.isStarted())
      return null;

    ls.setSymbol(mMarkerSymbol);
    ls.setAutoPan(false);
    ls.setBearing(false);
    ls.setAccuracyCircleOn(false);
    ls.start();
    // The returned point is whatever the service reports immediately after start.
    return ls.getPoint();
  }

  /**
   * Because later calls clear the layer, calling this from makePin(LocationService) also removes a
   * pin placed by makePin(Point).
   */
  public GraphicsLayer getGraphicLayer() {
    if (mLayer == null) {
      mLayer = new GraphicsLayer();
      mMapView.addLayer(mLayer);
    } else {
      mLayer.removeAll();
    }
    return mLayer;
  }
}
