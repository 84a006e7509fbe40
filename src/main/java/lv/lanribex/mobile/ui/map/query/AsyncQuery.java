/*
 * Runs an ArcGIS QueryTask off the main thread and turns the returned features into object ids and
 * map points for a listener. Subclasses supply the query, the host URL and the attribute fields
 * holding ids. onPreExecute builds the query on the UI thread, and doInBackground executes it and
 * converts the FeatureSet to JSON. onPostExecute then parses that JSON and calls the listener. Any
 * failure leaves the shared EMPTY object, which is detected by reference and reported as
 * onFoundEmpty.
 */
package lv.lanribex.mobile.ui.map.query;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.esri.core.geometry.Point;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.map.FeatureSet;
import com.esri.core.tasks.ags.query.Query;
import com.esri.core.tasks.ags.query.QueryTask;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import lv.lanribex.mobile.core.App;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AsyncQuery extends AsyncTask<Object, Object, JSONObject> {

  /**
   * Sentinel compared by identity, so a genuine but empty response is a different object and still
   * goes through parsing.
   */
  private static final JSONObject EMPTY = new JSONObject();
  /**
   * Used by subclasses as both the input and output spatial reference of their queries.
   */
  protected static final SpatialReference SPATIAL_REFERENCE = SpatialReference.create(3059);

  private Query mQuery;
  private OnAsyncQueryResultListener mQueryResultListener;

  protected AsyncQuery(OnAsyncQueryResultListener listener) {
    mQueryResultListener = listener;
  }

  @Override
  protected void onPreExecute() {
    // onPreExecute runs before doInBackground, so mQuery is set before the task executes.
    mQuery = onCreateQuery();
  }

  /**
   * Holds the raw FeatureSet from the background step so onPostExecute can pass it to
   * onPointResult.
   */
  private FeatureSet mGraphic;


  /**
   * Default reads an attribute literally named "*"; subclasses override this with real id fields.
   */
  protected String[] getFieldAliases() {
    return new String[] {"*"};
  }

  @Override
  protected JSONObject doInBackground(Object... params) {
    QueryTask queryTask = new QueryTask(getHost());
    // If execute throws, result stays EMPTY and mGraphic gets the freshly created empty
    // FeatureSet; if only the JSON conversion fails, mGraphic keeps the returned set.
    JSONObject result = EMPTY;
    FeatureSet set = new FeatureSet();
    try {
      set =  queryTask.execute(mQuery);
      result = new JSONObject(FeatureSet.toJson(set));
    } catch (Exception e) {
      if (App.DEBUG) {
        e.printStackTrace();
      }
    }
    if (App.DEBUG) {
      result.toString();
    }
    mGraphic = set;
    return result;
  }

  @Override
  protected void onPostExecute(JSONObject result) {
    // Reference comparison against the sentinel, so only a failed query or conversion lands in the
    // last else branch.
    if (result != EMPTY) {
      JSONArray features = result.optJSONArray("features");
      if (features != null) {
        // Parse fields as object ids.
        Set<String> ids = new HashSet<String>();
        List<Point> points = new ArrayList<Point>();


        // Ids go into a HashSet, so duplicates across features collapse, while points keep every
        // vertex in order.
        for (int i = 0; i < features.length(); i++)
          parseFeature(features, ids, points, i);

        // Callbacks fire in order: ids first, then points. Example: features with CODE values but
        // no geometry trigger only onObjectResult.
        if (!ids.isEmpty() && mQueryResultListener != null)
          mQueryResultListener.onObjectResult(ids);
        if (!points.isEmpty() && mQueryResultListener != null)
          mQueryResultListener.onPointResult(points, ids, mGraphic);
        // Only when both ids and points are empty is onFoundEmpty called, so a non-empty result
        // never gets it.
        if (points.isEmpty() && ids.isEmpty() && mQueryResultListener != null)
          mQueryResultListener.onFoundEmpty();
      } else {
        if (mQueryResultListener != null)
          mQueryResultListener.onFoundEmpty();
      }
    } else {
      if (mQueryResultListener != null)
        mQueryResultListener.onFoundEmpty();
    }
  }

  private void parseFeature(JSONArray features, Set<String> ids,
      List<Point> points, int i) {
    JSONObject feature = features.optJSONObject(i);
    if (feature != null) {
      JSONObject attributes = feature.optJSONObject("attributes");
      if (attributes != null) {
        String[] fieldAliases = getFieldAliases();
        for (String fieldAlias : fieldAliases) {
          // optString returns "" for a missing field, and isEmpty skips it.
          String oId = attributes.optString(fieldAlias);
          if (!TextUtils.isEmpty(oId)) ids.add(oId);
        }
      }
      // Parse points.
      JSONObject geometry = feature.optJSONObject("geometry");
      if (geometry != null) {
        JSONArray rings = geometry.optJSONArray("rings");
        JSONArray paths = geometry.optJSONArray("paths");
        // Rings take precedence over paths, and the vertices of all rings are flattened into one
        // point list.
        if (rings != null) {
          for (int j = 0; j < rings.length(); j++) {
            JSONArray ring = rings.optJSONArray(j);
            if (ring != null) {
              for (int k = 0; k < ring.length(); k++) {
                JSONArray point = ring.optJSONArray(k);
                points.add(new Point(point.optDouble(0), point.optDouble(1)));
              }
            }
          }
        } else if (paths != null) {
          for (int l = 0; l < paths.length(); l++) {
            JSONArray path = paths.optJSONArray(l);
            if (path != null) {
              for (int k = 0; k < path.length(); k++) {
                JSONArray point = path.optJSONArray(k);
                points.add(new Point(point.optDouble(0), point.optDouble(1)));
              }
            }
          }
        } else {
          // Point geometry: getDouble throws when x or y is missing, and the exception is caught
          // so the feature adds no point.
          try {
            double x = geometry.getDouble("x");
            double y = geometry.getDouble("y");
            // Points with x or y equal to 0 are dropped; for example, (5, 0) is skipped.
            if (x != 0 && y != 0) {
              points.add(new Point(x, y));
            }
          } catch (JSONException e) {
            if (App.DEBUG) {
              e.printStackTrace();
            }
          }
        }
      }
    }
  }

  protected abstract Query onCreateQuery();

  protected abstract String getHost();

  public interface OnAsyncQueryResultListener {

    /**
     * Called if some objects were found.
     *
     * @param ids collection of object ids
     */
    void onObjectResult(Collection<String> ids);

    /**
     * Called if some objects were found.
     *
     * @param points collection of points on map for polygon(region)
     */
    void onPointResult(Collection<Point> points, Set<String> objects,
        FeatureSet featureSet);

    /** Called if nothing was found. */
    void onFoundEmpty();
  }

  /**
   * onObjectResult is a final no-op here, so subclasses handle only point results and empty
   * results.
   */
  public static abstract class PointQueryResultListener
      implements OnAsyncQueryResultListener {

    @Override
    public final void onObjectResult(Collection<String> ids) {
    }
  }
}
