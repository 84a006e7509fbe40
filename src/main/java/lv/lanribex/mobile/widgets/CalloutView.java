/*
 * Builds the map callout for a cadastre object or an address, with optional labelled rows and a
 * details button that appears only when there is an object to open. It can also draw a red outline
 * of the found object on a GraphicsLayer before showing the callout. polygonCenterOfMass computes
 * an area centroid of a point ring, and Marker places the location pin and checks a point against
 * the border geometries from App.
 */
package lv.lanribex.mobile.widgets;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.esri.android.map.Callout;
import com.esri.android.map.GraphicsLayer;
import com.esri.android.map.MapView;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.MultiPath;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polygon;
import com.esri.core.geometry.Polyline;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.map.FeatureSet;
import com.esri.core.map.Graphic;
import com.esri.core.symbol.PictureMarkerSymbol;
import com.esri.core.symbol.SimpleFillSymbol;
import com.esri.core.symbol.SimpleLineSymbol;
import com.esri.core.symbol.Symbol;

import java.util.Collection;
import java.util.Iterator;

import lv.lanribex.mobile.R;
import lv.lanribex.mobile.core.App;
import lv.lanribex.mobile.models.data.AddressObject;
import lv.lanribex.mobile.models.data.CadasterObject;
import lv.lanribex.mobile.models.data.CadasterObjectSummary;
import lv.lanribex.mobile.ui.core.ApplicationNavigation;

/**
 * Map callout content: cadastre number, address, marks and area of the object under a point, and
 * a "more" button that opens the object's details. Empty values are hidden.
 */
public class CalloutView extends LinearLayout {

    /**
     * The same colour is used for polygon borders and for polyline strokes.
     */
    private static final int OUTLINE = Color.RED;
    /**
     * The rows are added in this order, and the details button comes after them.
     */
    private final TextView mNumber, mAddress, mMarks, mArea;
    private final ImageButton mMore;
    /**
     * This object is opened by the details button. The address overload sets it to null.
     */
    private CadasterObject mObject;

    public CalloutView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        mNumber = addText();
        mAddress = addText();
        mMarks = addText();
        mArea = addText();
        mMore = new ImageButton(context);
        mMore.setImageResource(android.R.drawable.ic_menu_info_details);
        // The button stays hidden until setSummary receives a non-null object.
        mMore.setVisibility(GONE);
        mMore.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // mObject is read at click time, so the button opens whatever the last setSummary
                // stored.
                ApplicationNavigation.openCadasterObjectDetails(getContext(), mObject, true, false);
            }
        });
        addView(mMore, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    private TextView addText() {
        TextView t = new TextView(getContext());
        addView(t);
        return t;
    }

    /**
     * A null label shows the value alone, and visibility depends only on the value. For example, a
     * label "A" with a null value gives the text "A: null", but the row is GONE.
     */
    private static void set(TextView view, String label, String value) {
        view.setText(label == null ? value : label + ": " + value);
        view.setVisibility(TextUtils.isEmpty(value) ? GONE : VISIBLE);
    }

    public void setSummary(CadasterObjectSummary summary, CadasterObject object) {
        mObject = object;
        set(mNumber, getContext().getString(R.string.object_cadaster), summary.getCadasterNumber());
        set(mAddress, getContext().getString(R.string.full_address), summary.getFullAddress());
        set(mMarks, null, summary.getMarks());
        set(mArea, null, summary.getArea());
        // The details button is shown only when there is an object to open.
        mMore.setVisibility(object != null ? VISIBLE : GONE);
    }

    public void setSummary(AddressObject address) {
        mObject = null;
        set(mNumber, null, null);
        set(mAddress, getContext().getString(R.string.full_address), address.getFullAddress());
        set(mMarks, null, address.getMarks());
        set(mArea, null, null);
        mMore.setVisibility(GONE);
    }

    /** Shows the callout at the identified point; dpi and screen size are not needed here. */
    public void show2(Callout callout, MapView map, Point point, int dpi, int width, int height) {
        // Only the point is used: the callout is anchored there with this view as its content.
        callout.show(point, this);
    }

    /**
     * Outlines the found object on the layer (its FeatureSet geometries, else a polygon for
     * "object" or a line for other types through the vertices) and shows the callout.
     */
    public void show3(Callout callout, MapView map, Point position, Collection<Point> vertices, String type,
                      GraphicsLayer layer, boolean outline, FeatureSet featureSet) {
        if (outline) {
            // FeatureSet geometries take precedence. The vertices are used only when the set is
            // null or has no graphics.
            if (featureSet != null && featureSet.getGraphics() != null && featureSet.getGraphics().length > 0) {
                for (Graphic graphic : featureSet.getGraphics()) {
                    drawOutline(layer, graphic.getGeometry());
                }
            } else if (vertices != null && vertices.size() > 1) {
                // "object" builds a closed Polygon, and any other type, including null, builds an
                // open Polyline.
                MultiPath path = "object".equals(type) ? new Polygon() : new Polyline();
                Iterator<Point> it = vertices.iterator();
                // The first vertex starts the path, and each later one adds a segment to it.
                path.startPath(it.next());
                while (it.hasNext()) {
                    path.lineTo(it.next());
                }
                drawOutline(layer, path);
            }
        }
        // The callout is shown whether or not an outline was drawn.
        callout.show(position, this);
    }

    /**
     * Only Polygon and Polyline geometries get a graphic. Any other geometry type is skipped.
     */
    private static void drawOutline(GraphicsLayer layer, Geometry geometry) {
        if (geometry instanceof Polygon) {
            // The fill is red with alpha 40 of 255 under a 2-wide red outline. A polyline gets a
            // 3-wide red line.
            layer.addGraphic(new Graphic(geometry, new SimpleFillSymbol(Color.argb(40, 255, 0, 0))
                    .setOutline(new SimpleLineSymbol(OUTLINE, 2))));
        } else if (geometry instanceof Polyline) {
            layer.addGraphic(new Graphic(geometry, new SimpleLineSymbol(OUTLINE, 3)));
        }
    }

    /**
     * Area centroid of the ring through the points; the mean of the points when the ring has no
     * area (one point or a line).
     */
    public static Point polygonCenterOfMass(Collection<Point> points, MapView map) {
        // At least one point is required, because p[0] is read at once.
        Point[] p = points.toArray(new Point[points.size()]);
        // Coordinates are shifted by the first point so that the cross products use small numbers
        // even when the map coordinates are large.
        double x0 = p[0].getX(), y0 = p[0].getY();
        double a = 0, cx = 0, cy = 0, sx = 0, sy = 0;
        for (int i = 0; i < p.length; i++) {
            double xi = p[i].getX() - x0, yi = p[i].getY() - y0;
            // The modulo closes the ring, so the last point is paired with the first.
            double xj = p[(i + 1) % p.length].getX() - x0, yj = p[(i + 1) % p.length].getY() - y0;
            double f = xi * yj - xj * yi;
            // a sums the cross products and so equals twice the signed area. Either winding works,
            // because the sign cancels in cx/(3a).
            a += f;
            cx += (xi + xj) * f;
            cy += (yi + yj) * f;
            sx += xi;
            sy += yi;
        }
        // With zero area, such as the points (0,0) and (4,0), the result is the mean point (2,0).
        if (a == 0) {
            return new Point(x0 + sx / p.length, y0 + sy / p.length);
        }
        // Trace for the square (0,0),(2,0),(2,2),(0,2): a is 8, cx and cy are 24, so the result is
        // (24/24, 24/24) = (1,1).
        return new Point(x0 + cx / (3 * a), y0 + cy / (3 * a));
    }

    /** The map pin. */
    public static class Marker {

        /**
         * This is the spatial reference passed to every contains test.
         */
        private static final SpatialReference SR = SpatialReference.create(3059);

        /** True when the map point (3059) lies inside Latvia's land or sea borders. */
        public static boolean isPointInLatvia(Point point) {
            Geometry land = App.getCurrent().returnLatviaBorders();
            Geometry sea = App.getCurrent().returnSeaBorders();
            // && binds tighter than ||. A null border is skipped, and the result is false when
            // both borders are null.
            return land != null && GeometryEngine.contains(land, point, SR)
                    || sea != null && GeometryEngine.contains(sea, point, SR);
        }

        public static void show(GraphicsLayer layer, Point point, Symbol symbol) {
            layer.addGraphic(new Graphic(point, symbol));
        }

        public static Symbol create(Context context) {
            return new PictureMarkerSymbol(context, context.getResources().getDrawable(R.drawable.marker));
        }

        /** Pins the location and centres the map on it (400 m square); returns it, or null. */
        public static Point trackLocation(GraphicsLayer layer, MapView map, Symbol symbol, Activity activity,
                                          Point location) {
            if (location != null) {
                show(layer, location, symbol);
                // The Envelope is centred on the location with width and height 400 in map units.
                // A null location changes nothing and is returned as null.
                map.setExtent(new Envelope(location, 400, 400));
            }
            return location;
        }
    }
}
