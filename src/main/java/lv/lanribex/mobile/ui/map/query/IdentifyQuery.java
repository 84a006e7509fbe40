/*
 * Runs an ArcGIS identify request at a map point on a background thread and turns the first hit
 * from an accepted layer into a CadasterObject. The constructor fixes every request parameter up
 * front. doInBackground chooses the accepted layer list from the user's rights, executes the task
 * and maps the hit's layer id to parcel or building. onPostExecute then reports either the object
 * or an empty result to the listener on the UI thread. Any exception during the request leaves the
 * result null, so the listener sees it as empty.
 */
package lv.lanribex.mobile.ui.map.query;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Point;
import com.esri.core.tasks.identify.IdentifyParameters;
import com.esri.core.tasks.identify.IdentifyResult;
import com.esri.core.tasks.identify.IdentifyTask;

import java.util.ArrayList;
import java.util.List;

import lv.lanribex.mobile.UrlSettings;
import lv.lanribex.mobile.UrlSettings.QueryType;
import lv.lanribex.mobile.core.App;
import lv.lanribex.mobile.helpers.UrlHelper;
import lv.lanribex.mobile.helpers.UrlHelper.WS;
import lv.lanribex.mobile.helpers.Utils;
import lv.lanribex.mobile.models.data.CadasterObject;
import lv.lanribex.mobile.models.data.ObjectType;
import lv.lanribex.mobile.storage.AppSettings;

public class IdentifyQuery extends AsyncTask<Object, Object, CadasterObject> {
    /**
     * Built once in the constructor and only read by doInBackground, so every run of this instance
     * sends the same request.
     */
    private IdentifyParameters mParameters;
    private final OnIdentifyQueryResultListener mQueryResultListener;


    /**
     * dimen is read as width at index 0, height at index 1 and DPI at index 2, so it must hold at
     * least three values.
     */
    public IdentifyQuery(OnIdentifyQueryResultListener queryResultListener, Point mapPoint, int[] dimen) {
        mQueryResultListener = queryResultListener;

        mParameters = new IdentifyParameters();
        mParameters.setTolerance(3);
        mParameters.setDPI(dimen[2]);
        mParameters.setLayerMode(0);
        mParameters.setGeometry(mapPoint);
        mParameters.setReturnGeometry(true);
        mParameters.setSpatialReference(AsyncQuery.SPATIAL_REFERENCE);
        mParameters.setMapHeight(dimen[1]);
        mParameters.setMapWidth(dimen[0]);
        Envelope env = new Envelope();


        // The map extent is a square 200 map units wide centred on the point; for example, a point
        // at (500000, 300000) gives (499900, 299900) to (500100, 300100).
        env.setCoords(mapPoint.getX() - 100, mapPoint.getY() - 100, mapPoint.getX() + 100, mapPoint.getY() + 100);

        mParameters.setMapExtent(env);
    }

    @Override
    protected CadasterObject doInBackground(Object... params) {
        CadasterObject result = null;
        IdentifyTask task = new IdentifyTask(UrlHelper.buildUrlByType(WS.IdentifyQuery));
        try {
            IdentifyResult[] responce = null;
            List<Integer> ids = new ArrayList<Integer>();
            // This rights check decides both which layer id list is accepted and which query type
            // counts as a parcel further down.
            boolean isAuth = Utils.isServiceFree(
                    AppSettings.getInstance().getRights(), "service_cadastre");
            // only results from these layers are taken as objects
            if (isAuth) {
                for (int i : UrlSettings.BUILDINGI_AUTH) {
                    ids.add(i);
                }
            } else {
                for (int i : UrlSettings.BUILDINGI) {
                    ids.add(i);
                }
            }
            // execute blocks this worker thread until the service answers or throws.
            responce = task.execute(mParameters);
            if (responce != null && responce.length > 0) {
                String code = "";
                ObjectType type = null;
                // Results are scanned in the order returned and the loop stops at the first hit
                // from an accepted layer, so later matches are ignored; if none matches, code
                // stays empty and the result stays null.
                for (IdentifyResult idResult : responce) {
                    if (ids.contains(idResult.getLayerId())) {
                        code = idResult.getValue().toString();
                        int typeCode = idResult.getLayerId();
                        if (isAuth) {
                            // Only the layer id equal to the parcel query type is mapped to
                            // PARCEL; every other accepted layer id is treated as a building.
                            if (typeCode == QueryType.OBJECT_AUTH.getIntType()) {
                                type = ObjectType.PARCEL;
                            } else {
                                type = ObjectType.BUILDING;
                            }

                        } else {
                            if (typeCode == QueryType.OBJECT.getIntType()) {
                                type = ObjectType.PARCEL;
                            } else {
                                type = ObjectType.BUILDING;
                            }

                        }
                        break;
                    }

                }

                if (!TextUtils.isEmpty(code)) {
                    result = CadasterObject.create(code, type);
                }
                return result;
            }
        } catch (Exception e) {
            // The exception is printed only in debug builds; the null result is reported to the
            // listener as empty.
            if (App.DEBUG) e.printStackTrace();
        }
        return result;
    }

    /**
     * When the task has been cancelled, for example by TimeOut, AsyncTask calls onCancelled
     * instead, so neither listener method runs.
     */
    @Override
    protected void onPostExecute(CadasterObject result) {
        if (result != null) {
            if (mQueryResultListener != null) {
                mQueryResultListener.onObjectResult(result);
            }
        } else {
            if (mQueryResultListener != null) {
                mQueryResultListener.onFoundEmpty();
            }
        }
    }

    /**
     * For each run that completes without cancellation, exactly one of these methods is called, on
     * the UI thread.
     */
    public interface OnIdentifyQueryResultListener {
        void onObjectResult(CadasterObject object);

        void onFoundEmpty();
    }
}
