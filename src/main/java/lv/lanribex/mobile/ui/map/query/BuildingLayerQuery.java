/*
 * Queries the building layer for features whose CODE equals the given code. The host URL comes
 * from UrlHelper for BuildingLayerQuery at the given index. Ids are read from the CODE attribute
 * of each returned feature, and AsyncQuery performs the run and the parsing.
 */
package lv.lanribex.mobile.ui.map.query;

import com.esri.core.tasks.SpatialRelationship;
import com.esri.core.tasks.ags.query.Query;

import lv.lanribex.mobile.core.App;
import lv.lanribex.mobile.helpers.UrlHelper;

public class BuildingLayerQuery extends AsyncQuery {

  private static final String TAG = ObjectQuery.class.getSimpleName();
  private String mCode 				= 		null;

  public static final String FIELD = "CODE";

  /**
   * Passed to UrlHelper to choose which building layer URL is queried.
   */
  private int index = 0;

  public BuildingLayerQuery(OnAsyncQueryResultListener listener, String code, int index) {
    super(listener);
    this.index = index;
    mCode = code;
    if (App.DEBUG) {
      String.format("query object by %s = %s", FIELD, mCode);
    }
  }

  @Override
  protected String[] getFieldAliases() {
    return new String[] { FIELD };
  }

  @Override
  protected String getHost() {
    return UrlHelper.buildUrlByType(UrlHelper.WS.BuildingLayerQuery, index);
  }

  @Override
  protected com.esri.core.tasks.ags.query.Query onCreateQuery() {
    Query query = new Query();
    // Quotes inside the code are doubled so the value stays one string literal.
    String code = mCode == null ? null : mCode.replace("'", "''");
    // The value is always quoted as a string: "a'b" gives CODE='a''b', and a null code gives
    // CODE='null'.
    query.setWhere(String.format("%s='%s'", FIELD, code));
    query.setReturnGeometry(true);
    query.setInSpatialReference(SPATIAL_REFERENCE);
    query.setOutSpatialReference(SPATIAL_REFERENCE);
    query.setSpatialRelationship(SpatialRelationship.INTERSECTS);
    query.setReturnIdsOnly(false);
    query.setOutFields(new String[] { "*" });
    return query;
  }
}
