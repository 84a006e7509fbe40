/*
 * Keeps a process-wide, ordered table of cadaster map services and puts them onto an ArcGIS map
 * view. Each start of the Android service first loads the profile rights, then fetches the service
 * list on a two-thread pool. handleServicesResponse rebuilds the shared table from that list,
 * hides services the user may not see, and queues a details request per service. The static map
 * helpers read that table to add, show or hide layers and sublayers, and an AlarmManager alarm
 * restarts the service every five minutes to refresh the list.
 */
package lv.lanribex.mobile.core;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.esri.android.map.Layer;
import com.esri.android.map.MapView;
import com.esri.android.map.ags.ArcGISDynamicMapServiceLayer;
import com.esri.android.map.ags.ArcGISLayerInfo;
import com.esri.android.map.ags.ArcGISTiledMapServiceLayer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import lv.lanribex.mobile.api.APIException;
import lv.lanribex.mobile.api.GetServiceDetailsCommand;
import lv.lanribex.mobile.api.GetServicesCommand;
import lv.lanribex.mobile.api.core.APICommand;
import lv.lanribex.mobile.helpers.UrlHelper;
import lv.lanribex.mobile.helpers.Utils;
import lv.lanribex.mobile.models.APIResponse;
import lv.lanribex.mobile.models.GetServicesResponse;
import lv.lanribex.mobile.models.RightsResponse;
import lv.lanribex.mobile.models.data.CadasterLayer;
import lv.lanribex.mobile.models.data.CadasterService;
import lv.lanribex.mobile.models.data.Right;
import lv.lanribex.mobile.models.data.ServiceDetails;
import lv.lanribex.mobile.storage.AppSettings;
import lv.lanribex.mobile.ui.authorize.GetProfileRights;
import lv.lanribex.mobile.ui.core.ApplicationNavigation;
import lv.lanribex.mobile.ui.map.MapFragment;

public class MapService extends Service {

    // Thread pool for API requests
    final ExecutorService mThreadService = Executors.newFixedThreadPool(2);

    static final String TAG = MapService.class.getSimpleName();

    // The router
    static Map<String, APICommand> sCommands = new HashMap<String, APICommand>();

    // Map of loaded services <servicekey, service>
    static Map<String, CadasterService> sServiceMap = Collections
            .synchronizedMap(new LinkedHashMap<String, CadasterService>());

    private static CadasterService reservedLayer = null;

    /**
     * Hands the reserved service over once: the field is reset to null, so a second call returns
     * null until it is set again.
     */
    public static CadasterService removeRservedLayer() {
        CadasterService rez = reservedLayer;
        reservedLayer = null;
        return rez;

    }

    /**
     * Servisa metodes
     */

    /**
     * <p>
     * Servisa tabula - key = servisa key, value = servisa objekts
     * </p>
     */
    public static List<CadasterService> getServices() {
        // A fresh list on each call, so callers can iterate it while handleServicesResponse swaps
        // in a new table.
        List<CadasterService> services = new ArrayList<CadasterService>();

        // The static field is read once into a local, so the lock taken below and the map iterated
        // are the same object even if the field is reassigned meanwhile.
        Map<String, CadasterService> servicesMap = sServiceMap;

        // Iterated under the map's own lock, which handleServicesResponse holds while it fills a
        // new map, so the list is never read from a map still being filled.
        synchronized (servicesMap) {
            Set<String> keys = servicesMap.keySet();

            for (String key : keys) {
                services.add(servicesMap.get(key));
            }
        }

        return services;
    }

    /**
     * <p>
     * Atgriez servisu pec servisa key.
     * </p>
     * 
     * @param servicekey
     * @return Servisa klase.
     */
    public static CadasterService getService(String servicekey) {
        return sServiceMap.get(servicekey);
    }

    /**
     * <p>
     * Metodes kas palidz strada ar layer uzlikamiem uz kartes view
     * </p>
     */

    /**
     * <p>
     * Uzstada visus load'otos servisus uz kartes view kludina
     * </p>
     */
    public static void toMapLayers(MapView view) {
        for (CadasterService service : getServices()) {
            // The segment after "/mob-auth/service/" is treated as a two-letter language code and
            // swapped for the current one. The marker is 18 characters long, so BODY ends just
            // after it and END starts two characters later. For example,
            // ".../mob-auth/service/lv/parcels" with language "en" becomes
            // ".../mob-auth/service/en/parcels".
            String url = service.getServiceUrl(UrlHelper.getBaseUrl());

            // Servisa URL valodas dala tiek aizstata ar aktualo valodu
            final String BODY = url.substring(0, url.lastIndexOf("/mob-auth/service/") + 18);
            final String LANG = AppSettings.getInstance().getLanguage();
            final String END = url.substring(url.lastIndexOf("/mob-auth/service/") + 18 + 2);

            url = BODY + LANG + END;

            // Karte vel nav layera ar doto URL
            if (view.getLayerByURL(url) == null) {

                if (service.getType() == CadasterService.ServiceType.TILED) {
                    ArcGISTiledMapServiceLayer l = new ArcGISTiledMapServiceLayer(url);
                    l.setVisible(service.getIsVisible());
                    view.addLayer(l);

                    continue;
                }

                // A dynamic layer that cannot be built is skipped; the trace is printed only in
                // DEBUG builds and the other services are still added.
                try {
                    ArcGISDynamicMapServiceLayer l = new ArcGISDynamicMapServiceLayer(url);
                    l.setVisible(service.getIsVisible());
                    view.addLayer(l);
                } catch (Exception e) {
                    if (App.DEBUG)
                        e.printStackTrace();
                }
            }
        }
    }

    /**
     * <p>
     * Updo visus uz kartes uzliktos layerus
     * </p>
     */
    public static void updateLayers(MapView view) {
        // Syncs each service's layer and its sublayers with the current state. The URL must be
        // rewritten exactly as in toMapLayers, or getLayerByURL finds nothing and the service is
        // skipped.
        ArcGISTiledMapServiceLayer cl;
        ArcGISDynamicMapServiceLayer dl;
        ArcGISLayerInfo[] layers = null;
        // Strads tikai ar uzliktajiem layeriem kas ir kataloga
        for (int i = 0; i < getServices().size(); i++) {
            CadasterService service = getServices().get(i);
            String url = service.getServiceUrl(UrlHelper.getBaseUrl());

            final String BODY = url.substring(0, url.lastIndexOf("/mob-auth/service/") + 18);
            final String LANG = AppSettings.getInstance().getLanguage();
            final String END = url.substring(url.lastIndexOf("/mob-auth/service/") + 18 + 2);

            url = BODY + LANG + END;

            Layer l = view.getLayerByURL(url);
            if (l == null)
                continue;

            l.setVisible(service.getIsVisible());
            // Only services marked expandable (set for DYNAMIC services in handleServicesResponse)
            // have their sublayers touched.
            if (!service.getCanExpand())
                continue;

            if (l instanceof ArcGISTiledMapServiceLayer) {
                cl = (ArcGISTiledMapServiceLayer) l;
                // Tiled and dynamic layers share no sublayer accessor, so each is cast. Any other
                // layer type leaves layers null and its sublayers untouched.
                layers = cl.getAllLayers();
            } else if (l instanceof ArcGISDynamicMapServiceLayer) {
                dl = (ArcGISDynamicMapServiceLayer) l;
                layers = dl.getAllLayers();
            } else {
                layers = null;
            }

            for (CadasterLayer ml : service.getDetails().getLayers()) {
                if (layers == null)
                    continue;

                for (ArcGISLayerInfo aml : layers) {
                    String key;
                    if (aml.getId() == ml.getId()) {
                        // The key joins the sublayer id, "id_" and the service key, e.g. id 3 of
                        // service "parcels" gives "3id_parcels". It must match the keys
                        // ApplicationNavigation stores for its sublayer switches.
                        key = String.valueOf(aml.getId() + "id_" + service.getKey());

                        if (ApplicationNavigation.getLayersItems().containsKey(key)) {
                            String value = ApplicationNavigation.getLayersItems().get(key);
                            // "on" in any case shows the sublayer; any other stored value hides
                            // it. Sublayers with no stored value keep their current visibility.
                            if (value.equalsIgnoreCase("on")) {
                                aml.setVisible(true);
                            } else {
                                aml.setVisible(false);
                            }

                            // Only dynamic layers are refreshed, so the server redraws the image
                            // with the new sublayer set.
                            if (l instanceof ArcGISDynamicMapServiceLayer) {
                                dl = (ArcGISDynamicMapServiceLayer) l;
                                dl.refresh();
                            }
                        }
                    }
                }
            }

        }
    }

    /**
     * <p>
     * Updo servisu statusu uz kartes
     * </p>
     */
    public static void updateOnMap(MapView view) {
        // Sets each sublayer's default visibility from the service state and the stored switches,
        // then copies it onto the map's layer infos. It finishes by running updateLayers on
        // MapFragment.mMapView, not on the view passed in.
        ArcGISTiledMapServiceLayer cl;
        ArcGISDynamicMapServiceLayer dl;
        ArcGISLayerInfo[] layers = null;

        // Strads tikai ar uzliktajiem layeriem kas ir kataloga
        for (int i = 0; i < getServices().size(); i++) {
            CadasterService service = getServices().get(i);
            String url = service.getServiceUrl(UrlHelper.getBaseUrl());

            // The same language swap as in toMapLayers, so getLayerByURL finds the layer added
            // there.
            final String BODY = url.substring(0, url.lastIndexOf("/mob-auth/service/") + 18);
            final String LANG = AppSettings.getInstance().getLanguage();
            final String END = url.substring(url.lastIndexOf("/mob-auth/service/") + 18 + 2);

            url = BODY + LANG + END;

            Layer l = view.getLayerByURL(url);
            if (l == null)
                continue;

            if (!service.getCanExpand())
                continue;

            if (l instanceof ArcGISTiledMapServiceLayer) {
                cl = (ArcGISTiledMapServiceLayer) l;
                layers = cl.getLayers();
            } else if (l instanceof ArcGISDynamicMapServiceLayer) {
                dl = (ArcGISDynamicMapServiceLayer) l;
                layers = dl.getLayers();
            } else {
                layers = null;
            }

            for (CadasterLayer ml : service.getDetails().getLayers()) {
                // The buildings sublayer is matched by its Latvian, Russian or English name. While
                // its service is hidden it defaults to off, unless a stored switch below turns it
                // back on.
                if (ml.getName().equalsIgnoreCase("Būves")
                        || ml.getName().equalsIgnoreCase("Строения")
                        || ml.getName().equalsIgnoreCase("Buildings")) {
                    if (!service.getIsVisible()) {
                        ml.setDefaultVisibility(false);
                    }
                }

                String key = String.valueOf(ml.getId() + "id_" + service.getKey());
                // A stored switch for this sublayer overrides the default set above.
                if (ApplicationNavigation.getLayersItems().containsKey(key)) {
                    String value = ApplicationNavigation.getLayersItems().get(key);
                    if (value.equalsIgnoreCase("on")) {
                        ml.setDefaultVisibility(true);
                    } else {
                        ml.setDefaultVisibility(false);
                    }
                }

                if (layers == null)
                    continue;

                // Matching is by id, and only the first layer info with that id is updated.
                for (ArcGISLayerInfo aml : layers) {
                    if (aml.getId() == ml.getId()) {
                        aml.setVisible(ml.getDefaultVisibility());
                        break;
                    }
                }
            }
        }
        updateLayers(MapFragment.mMapView);
    }

    /**
     * Service implementation
     */

    @Override
    public IBinder onBind(Intent arg0) {
        // Not bindable; callers get results through the Messenger passed in the start intent
        // instead.
        return null;
    }

    @Override
    public void onDestroy() {
        // Empties the shared table, so the static helpers find no services until the service is
        // started again.
        sServiceMap.clear();
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * <p>
     * Vispirms tiek ieladetas profila tiesibas, pec tam servisu saraksta
     * pieprasijums tiek palaists paralelaja thread
     * </p>
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Rights are requested first, and the service list request is queued only from this
        // callback. This way handleServicesResponse checks services against freshly stored rights.
        // A what of 1 means the rights arrived; otherwise the previously stored rights stay.
        GetProfileRights r = new GetProfileRights(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                RightsResponse response = (RightsResponse)msg.obj;
                    if (msg.what == 1) {
                        AppSettings.getInstance().setRights(response.getItems());
                    }
                    
                // A sticky restart delivers a null intent. With no intent or no action there is
                // nothing to fetch, so only the rights are refreshed.
                if (intent == null || intent.getAction() == null) {
                    return;
                }

                // The language defaults to "lv" and is replaced by the "language" extra whenever
                // the intent carries extras.
                String lang = "lv";
                final APICommand c;
                if (intent.getExtras() != null) {
                    lang = intent.getStringExtra("language");
                    // The GET_SERVICES entry is rebuilt for each start with extras, so it carries
                    // the current session id and language.
                    sCommands.clear();
                    sCommands.put("lv.lanribex.mobile.intent.action.GET_SERVICES",
                            new GetServicesCommand(AppSettings.getInstance().getSessionId(), lang));
                }

                c = new GetServicesCommand(AppSettings.getInstance().getSessionId(),
                        lang);

                /**
                 * Šī ir runnable instance, iekš tā tiek sagatavota api komanda kura pēc tam
                 * tiek palaista process.
                 */

                mThreadService.execute(new Runnable() {

                    @Override
                    public void run() {
                        // The Messenger is optional; without it the result only updates the shared
                        // table and sends the broadcasts.
                        Messenger messenger = intent.getParcelableExtra("messenger");
                        Message reply = Message.obtain();

                        try {
                            APIResponse response = c.execute(intent.getExtras());
                            if (response instanceof GetServicesResponse) {
                                handleServicesResponse((GetServicesResponse) response);
                            }

                            // The reply's what is 0 for a successful response and -1 for a failed
                            // response or an API exception. Its obj holds the response only when
                            // no exception occurred.
                            reply.what = response.isSuccess() ? 0 : -1;
                            reply.obj = response;

                        } catch (APIException e) {
                            reply.what = -1;
                            if (App.DEBUG)
                                e.printStackTrace();

                            // Notify about the failed request and stop the periodic updates
                            sendBroadcast(new Intent("lv.lanribex.mobile.intent.action.UNFORTUNATLY"));
                            cancelAlarm(getApplicationContext());
                        }

                        if (messenger != null) {
                            try {
                                messenger.send(reply);
                            } catch (RemoteException e) {
                                if (App.DEBUG)
                                    e.printStackTrace();
                            }
                        }
                    }
                });

            }
         });
        r.getRights(AppSettings.getInstance().getSessionId());
        // START_STICKY lets the system restart the service after it is killed, which is why a null
        // intent is handled above.
        return START_STICKY;
    }

    /**
     * <p>
     * <b>Servisu saraksta atbilde</b>
     * Ja servisa key jau ir v SERVICEMAP tad to nupdate vastarpus tam tiek
     * ipildits jauns servis.
     * </p>
     */
    final void handleServicesResponse(GetServicesResponse response) {
        // BEFORE upadate if there are services with expiretion date
        boolean had = false;
        // The entries are copied into a snapshot, so the scan for services with an expiry date
        // reads the old table even after it is replaced below.
        final Set<Map.Entry<String, CadasterService>> ss = new HashSet<Map.Entry<String, CadasterService>>(
                sServiceMap.entrySet());
        List<CadasterService> l = response.getItems();
        for (Map.Entry<String, CadasterService> s : ss) {
            CadasterService cs = s.getValue();

            if (cs.getRights() != null && cs.getRights().getExpires() != null) {
                had = true;
                break;
            }
        }

        // AFTER update if there are services that expire
        boolean has = false;
        // We have new services
        if (l != null) {

            // A new table is built from this response, so a null item list leaves the old table,
            // the expiry flag and the broadcast untouched.
            final Map<String, CadasterService> map = Collections
                    .synchronizedMap(new LinkedHashMap<String, CadasterService>());

            // The loop holds the new map's lock, so readers that sync on it wait until it is full.
            synchronized (map) {
                for (CadasterService service : l) {
                    final String key = service.getKey();
                    // DYNAMIC services are made expandable, which lets updateLayers and
                    // updateOnMap switch their sublayers.
                    if (CadasterService.ServiceType.DYNAMIC.equals(service.getType())) {
                        // Mapservices kuri maina savu stavoklis pec layeriem
                        service.setCanExpand(true);
                    }

                    if ((service.getRights()) != null) {
                        Date date = null;
                        if (service.getRights().getExpires() != null) {
                            try {
                                // An expiry date that fails to parse stays null, so a paid service
                                // with that date is hidden below.
                                date = Utils.dateString2Date(service.getRights().getExpires());
                            } catch (Exception e1) {
                                // Nederigs datums - paliek null
                            }
                        }

                        boolean hasRights = false;
                        try {
                            // Any exception from the rights check counts as no right.
                            hasRights = Utils.checkRight(AppSettings.getInstance().getRights(), service
                                    .getRights().getController(), service.getRights().getAction(),
                                    Right.RIGHT_IGNORE);
                        } catch (Exception e) {
                            hasRights = false;
                        }

                        // Bez tiesibam vai maksas serviss bez deriga termina netiek radits
                        if (!hasRights || !service.isFree()
                                && (date == null || date.getTime() <= new Date().getTime())) {
                            service.setVisible(false);
                        }
                        map.put(key, service);
                    } else {
                        // A service without a rights object is left out. If another entry with the
                        // same key was added earlier from this response, that entry is removed
                        // too.
                        map.remove(key);
                    }

                    // The whole map is replaced by the one built from this response, so services
                    // missing from the response drop out. Readers wait on the map's lock until this
                    // loop has filled it.
                    sServiceMap = map;

                    // Each service gets its own details request on the pool. It reads the table by
                    // key, so it waits for the filling lock and skips keys left out of the table.
                    // Details are set only when the call returns them; on an exception the service
                    // keeps its previous details.
                    mThreadService.execute(new Runnable() {

                        @Override
                        public void run() {
                            final CadasterService ss = sServiceMap.get(key);
                            APICommand c;
                            ServiceDetails sd = null;
                            if (ss != null) {
                                c = new GetServiceDetailsCommand(ss.getUrl());

                                try {
                                    sd = (ServiceDetails) c.execute(new Bundle());
                                } catch (APIException e) {
                                    if (App.DEBUG)
                                        e.printStackTrace();
                                }

                                if (sd != null) {
                                    ss.setDetails(sd);
                                }
                            }
                        }
                    });
                }
            }

            // Expiry is checked again on the new table. If services with an expiry date existed
            // before and none exist now, the expired flag is set.
            Set<Map.Entry<String, CadasterService>> s = sServiceMap.entrySet();
            for (Map.Entry<String, CadasterService> service : s) {
                CadasterService cs = service.getValue();

                if (cs.getRights() != null && cs.getRights().getExpires() != null) {
                    has = true;
                    break;
                }
            }

            if (had && !has) {
                AppSettings.getInstance().setServiceExpired(true);
            }

            // Notify that the service list was updated
            sendBroadcast(new Intent("lv.lanribex.mobile.intent.action.UPDATE_SERVICES"));
        }
    }

    /*
     * Notifications
     */

    // Schedule alarm to fetch services periodically
    public static void startAlarm(Context ctx) {
        // A stored pending intent means an alarm is already set, so it is replaced through
        // restartAlarm. This does not loop, because cancelAlarm clears the stored intent before
        // startAlarm runs again.
        if (ctx == null)
            return;
        if (App.getInstance().getPendingMapServiceIntent() != null) {
            restartAlarm(ctx);
        } else {
            if (ctx != null) {
                AlarmManager am = (AlarmManager) ctx.getSystemService(ALARM_SERVICE);

                Intent i = new Intent(ctx, MapService.class);
                i.setAction("lv.lanribex.mobile.intent.action.GET_SERVICES");
                i.putExtra("language", AppSettings.getInstance().getLanguage());
                // The service is started at once with the GET_SERVICES action, so the first fetch
                // does not wait for the alarm. The alarm's first run comes five minutes later.
                ctx.startService(i);
                PendingIntent pi = PendingIntent.getService(ctx, 0, i, 0);
                App.getInstance().setPendingMapServiceIntent(pi);

                // Start now and then repeat every 5 minutes
                Calendar c = Calendar.getInstance();
                c.add(Calendar.MINUTE, 5);

                // AlarmManager.RTC does not wake the device; the alarm repeats every 300000 ms
                // with the same intent.
                am.setRepeating(AlarmManager.RTC, c.getTimeInMillis(), 5 * 60 * 1000, pi);
            }
        }
    }

    public static void cancelAlarm(Context ctx) {
        if (ctx != null) {
            AlarmManager am = (AlarmManager) ctx.getSystemService(ALARM_SERVICE);
            Intent i = new Intent(ctx, MapService.class);
            i.setAction("lv.lanribex.mobile.intent.action.GET_SERVICES");
            i.putExtra("language", AppSettings.getInstance().getLanguage());
            // If no pending intent is stored, an equivalent one is built from the same component,
            // action and request code, so cancel still matches an alarm set in an earlier run.
            PendingIntent pi = App.getInstance().getPendingMapServiceIntent() != null ?
                    App.getInstance().getPendingMapServiceIntent() :
                    	PendingIntent.getService(ctx, 0, i, 0);
            App.getInstance().setPendingMapServiceIntent(null);
            am.cancel(pi);
        }
    }

    /**
     * Cancels then reschedules, which also starts the service immediately through startAlarm.
     */
    public static void restartAlarm(Context ctx) {
        if (ctx != null) {
            cancelAlarm(ctx);
            startAlarm(ctx);
        }
    }

}
