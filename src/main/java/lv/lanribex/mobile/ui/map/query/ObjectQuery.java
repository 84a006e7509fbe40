/*
 * Looks up a single cadaster object by its code with an attribute query against the object
 * service. It supplies AsyncQuery with the service URL, the field alias list and a query that
 * returns all fields and geometry in the shared spatial reference.
 */
package lv.lanribex.mobile.ui.map.query;

import com.esri.core.tasks.SpatialRelationship;
import com.esri.core.tasks.ags.query.Query;

import lv.lanribex.mobile.core.App;
import lv.lanribex.mobile.helpers.UrlHelper;
import lv.lanribex.mobile.helpers.UrlHelper.WS;

public class ObjectQuery extends AsyncQuery {
    public static final String FIELD = "CODE";
    private static final String TAG = ObjectQuery.class.getSimpleName();
    private String mCode = null;

    public ObjectQuery(OnAsyncQueryResultListener queryResultListener, String code) {
        super(queryResultListener);
        mCode = code;
        if (App.DEBUG) String.format("query object by %s = %s", FIELD, mCode);
    }

    @Override
    protected String[] getFieldAliases() {
        return new String[]{FIELD};
    }

    @Override
    protected String getHost() {
        return UrlHelper.buildUrlByType(WS.ObjectQuery);
    }

    @Override
    protected Query onCreateQuery() {
        Query query = new Query();
        // quotes in the code are doubled so they stay inside the literal
        query.setWhere(FIELD + "='" + (mCode == null ? null : mCode.replace("'", "''")) + "'");
        query.setReturnGeometry(true);
        query.setInSpatialReference(SPATIAL_REFERENCE);
        query.setOutSpatialReference(SPATIAL_REFERENCE);
        query.setSpatialRelationship(SpatialRelationship.INTERSECTS);
        query.setReturnIdsOnly(false);
        // "*" asks the service for every attribute field of the matching feature.
        query.setOutFields(new String[]{"*"});
        return query;
    }


}
