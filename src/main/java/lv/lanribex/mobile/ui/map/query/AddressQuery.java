/*
 * Builds an ArcGIS attribute query for one code. The URL is the CadasterService's service URL plus
 * the Type's query path, and the ids are read from the service's field aliases. AsyncQuery calls
 * onCreateQuery before running the task against getHost and then parses the features. House, flat
 * and street types filter on CODE, and every other type filters on the service's field code.
 */
package lv.lanribex.mobile.ui.map.query;

import com.esri.core.tasks.SpatialRelationship;
import com.esri.core.tasks.ags.query.Query;

import lv.lanribex.mobile.UrlSettings.Type;
import lv.lanribex.mobile.core.App;
import lv.lanribex.mobile.helpers.UrlHelper;
import lv.lanribex.mobile.models.data.CadasterService;

public class AddressQuery extends AsyncQuery {

  private String mCode 				= 		null;
  private String mFieldCode, mUrl;
  private String[] mFieldAliases;
  private Type mType;

  public AddressQuery(OnAsyncQueryResultListener listener,
                      String code, CadasterService service,Type type) {
    super(listener);
    mCode = code;
    mType = type;
    // Without a service, the field code falls back to the code itself and the alias list is empty.
    mFieldCode = service != null ? service.getFieldCode() : mCode;
    mFieldAliases = service != null ? new String[service.getFieldAliases().length] : new String[0];
    for (int i = 0; i < mFieldAliases.length; i++) {
      mFieldAliases[i] = service.getFieldAliases()[i];
    }

    // For example, service URL "…/Cadaster" and query path "3/query" give "…/Cadaster/3/query".
    mUrl = service.getServiceUrl(UrlHelper.getBaseUrl()) +"/"+ type.getQuery();


  }

  public String getService() {
    return mUrl;
  }

  @Override
  protected String[] getFieldAliases() {

    return this.mFieldAliases;
  }

  @Override
  protected String getHost() {
    return mUrl;
  }

  @Override
  protected Query onCreateQuery() {
    Query query = new Query();
    // Example: type "flat" with code "123" gives the where clause CODE=123, while other types give
    // <fieldCode>=123.
    if (mType.getType().equalsIgnoreCase("house") || mType.getType().equalsIgnoreCase("flat")
        || mType.getType().equalsIgnoreCase("street")) {
      query.setWhere(String.format("CODE=%s", toLiteral(mCode)));
    } else query.setWhere(String.format("%s=%s", mFieldCode, toLiteral(mCode)));

    query.setReturnGeometry(true);
    query.setInSpatialReference(SPATIAL_REFERENCE);

    query.setOutSpatialReference(SPATIAL_REFERENCE);
    query.setSpatialRelationship(SpatialRelationship.INTERSECTS);
    query.setReturnIdsOnly(false);
    query.setOutFields(new String[] { "*" });
    if (App.DEBUG) {
      String.format(" %s/%s", getService(), query.getWhere());
    }

    return query;
  }

  /**
   * Digits-only values stay unquoted, and anything else is single-quoted with inner quotes
   * doubled: "12A" becomes '12A', "a'b" becomes 'a''b', "" becomes '' and null becomes the word
   * null.
   */
  private static String toLiteral(String value) {
    if (value == null) return "null";
    if (value.matches("\\d+")) return value;
    return "'" + value.replace("'", "''") + "'";
  }
}
