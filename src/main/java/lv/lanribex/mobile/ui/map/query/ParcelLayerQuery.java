/*
 * Finds features on the parcel layer service that intersect one map point. An empty where clause
 * leaves the geometry as the only filter, and CODE is the field alias handed to AsyncQuery.
 */
package lv.lanribex.mobile.ui.map.query;

import com.esri.core.geometry.Point;
import com.esri.core.tasks.SpatialRelationship;
import com.esri.core.tasks.ags.query.Query;

import lv.lanribex.mobile.helpers.UrlHelper;
import lv.lanribex.mobile.helpers.UrlHelper.WS;

public class ParcelLayerQuery extends AsyncQuery {
    /**
     * Must be non-null by the time onCreateQuery runs, since its coordinates are read there.
     */
    private Point mPoint;
    public ParcelLayerQuery(OnAsyncQueryResultListener queryResultListener, Point point) {
        super(queryResultListener);
        mPoint = point;
    }

    @Override
    protected String[] getFieldAliases() {
        return new String[]{ObjectQuery.FIELD};
    }

    @Override
    protected String getHost() {
        return UrlHelper.buildUrlByType(WS.ParcelLayerQuery);
    }

    @Override
    protected Query onCreateQuery() {
        Query query = new Query();
        query.setWhere("");
        // A fresh Point is built from x and y alone, so the query does not hold the caller's Point
        // object.
        query.setGeometry(new Point(mPoint.getX(), mPoint.getY()));
        query.setReturnGeometry(true);
        query.setInSpatialReference(SPATIAL_REFERENCE);
        query.setOutSpatialReference(SPATIAL_REFERENCE);
        query.setSpatialRelationship(SpatialRelationship.INTERSECTS);
        query.setReturnIdsOnly(false);
        query.setOutFields(new String[]{"*"});
        return query;
    }
}
