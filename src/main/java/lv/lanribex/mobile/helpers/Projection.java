/*
 * Projects Esri geometries between spatial references through proj4j. Envelopes and Points both
 * end in the coordinate overload. That overload builds a transform from two reference systems,
 * which crs looks up in a shared CRSCache by "EPSG:" name, preferring the latest wkid.
 */
package lv.lanribex.mobile.helpers;

import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.SpatialReference;

import org.locationtech.proj4j.CoordinateReferenceSystem;
import org.locationtech.proj4j.CoordinateTransformFactory;
import org.locationtech.proj4j.ProjCoordinate;
import org.locationtech.proj4j.util.CRSCache;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the map SDK's GeometryEngine.project, which esri-geometry-api lacks. Knows every
 * reference of proj4j's EPSG registry, and Esri's ids of those (102100 is EPSG 3857); projects
 * Points and the corners of Envelopes.
 */
public final class Projection {

    /**
     * Shared by all calls, so each reference system is parsed only once per name.
     */
    private static final CRSCache CRS = new CRSCache();
    /**
     * Captures the number after "latestWkid" in a spatial reference's JSON.
     */
    private static final Pattern LATEST_WKID = Pattern.compile("\"latestWkid\":(\\d+)");

    private Projection() {
    }

    public static Geometry project(Geometry geometry, SpatialReference from, SpatialReference to) {
        // Only the min and max corners are projected, so the result is the box they span in the
        // target reference.
        if (geometry instanceof Envelope) {
            Envelope e = (Envelope) geometry;
            Point min = project(e.getXMin(), e.getYMin(), from, to);
            Point max = project(e.getXMax(), e.getYMax(), from, to);
            return new Envelope(min.getX(), min.getY(), max.getX(), max.getY());
        }
        // Any geometry that is not an Envelope is cast to Point; other types throw
        // ClassCastException here.
        Point p = (Point) geometry;
        return project(p.getX(), p.getY(), from, to);
    }

    /** A WGS 84 longitude/latitude into the given reference. */
    public static Point project(double lon, double lat, SpatialReference to) {
        // Longitude goes in as x and latitude as y, the order proj4j uses for geographic
        // coordinates.
        return project(lon, lat, SpatialReference.create(4326), to);
    }

    static Point project(double x, double y, SpatialReference from, SpatialReference to) {
        // A new transform is built on every call; the reference systems come from the cache.
        ProjCoordinate out = new CoordinateTransformFactory().createTransform(crs(from), crs(to))
                .transform(new ProjCoordinate(x, y), new ProjCoordinate());
        return new Point(out.x, out.y);
    }

    /** The EPSG reference of the wkid; an Esri id by its latest id, which esri-geometry-api writes only to JSON. */
    private static CoordinateReferenceSystem crs(SpatialReference sr) {
        // For 102100 the JSON holds "latestWkid":3857, giving "EPSG:3857". Without a match the
        // wkid itself is used, so 4326 gives "EPSG:4326".
        Matcher latest = LATEST_WKID.matcher(GeometryEngine.geometryToJson(sr, new Point(0, 0)));
        return CRS.createFromName("EPSG:" + (latest.find() ? latest.group(1) : sr.getID()));
    }
}
