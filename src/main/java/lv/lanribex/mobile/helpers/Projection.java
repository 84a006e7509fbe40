package lv.lanribex.mobile.helpers;

import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.SpatialReference;

import org.locationtech.proj4j.CRSFactory;
import org.locationtech.proj4j.CoordinateReferenceSystem;
import org.locationtech.proj4j.CoordinateTransformFactory;
import org.locationtech.proj4j.ProjCoordinate;

/**
 * Stands in for the map SDK's GeometryEngine.project, which esri-geometry-api lacks. Knows WGS 84
 * (4326) and LKS-92 / Latvia TM (3059); projects Points and the corners of Envelopes.
 */
public final class Projection {

    private static final CRSFactory CRS = new CRSFactory();
    private static final CoordinateReferenceSystem WGS84 = CRS.createFromParameters("WGS84",
            "+proj=longlat +datum=WGS84 +no_defs");
    private static final CoordinateReferenceSystem LKS92 = CRS.createFromParameters("LKS92",
            "+proj=tmerc +lat_0=0 +lon_0=24 +k=0.9996 +x_0=500000 +y_0=-6000000 +ellps=GRS80 +towgs84=0,0,0,0,0,0,0 +units=m +no_defs");

    private Projection() {
    }

    public static Geometry project(Geometry geometry, SpatialReference from, SpatialReference to) {
        if (geometry instanceof Envelope) {
            Envelope e = (Envelope) geometry;
            Point min = project(e.getXMin(), e.getYMin(), from, to);
            Point max = project(e.getXMax(), e.getYMax(), from, to);
            return new Envelope(min.getX(), min.getY(), max.getX(), max.getY());
        }
        Point p = (Point) geometry;
        return project(p.getX(), p.getY(), from, to);
    }

    /** A WGS 84 longitude/latitude into the given reference. */
    public static Point project(double lon, double lat, SpatialReference to) {
        return project(lon, lat, SpatialReference.create(4326), to);
    }

    static Point project(double x, double y, SpatialReference from, SpatialReference to) {
        ProjCoordinate out = new CoordinateTransformFactory().createTransform(crs(from), crs(to))
                .transform(new ProjCoordinate(x, y), new ProjCoordinate());
        return new Point(out.x, out.y);
    }

    private static CoordinateReferenceSystem crs(SpatialReference sr) {
        if (sr.getID() == 4326) {
            return WGS84;
        }
        if (sr.getID() == 3059) {
            return LKS92;
        }
        throw new IllegalArgumentException("Unsupported wkid " + sr.getID());
    }
}
