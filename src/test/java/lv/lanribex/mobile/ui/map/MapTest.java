/*
 * Drives the map screen through Robolectric against the server whose base address Launch.server
 * returns. Each test starts from the launcher as a user who has read the tutorial and disclaimer
 * and holds location permissions. It then acts on the MapView held statically by MapFragment and
 * checks callouts, dialogs found by fragment tag, started intents and layer visibility. settle is
 * the shared loop that lets the activity and its MapService progress: every MapService start the
 * app requests becomes a real controller, kept in a list so teardown can destroy it. The helpers
 * read the map field, so a test that starts another activity must assign map again.
 */
package lv.lanribex.mobile.ui.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.esri.android.map.GraphicsLayer;
import com.esri.android.map.Layer;
import com.esri.android.map.MapView;
import com.esri.android.map.ags.ArcGISDynamicMapServiceLayer;
import com.esri.core.geometry.Point;
import com.esri.core.map.FeatureSet;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lv.lanribex.mobile.Launch;
import lv.lanribex.mobile.R;
import lv.lanribex.mobile.core.MapService;
import lv.lanribex.mobile.helpers.Projection;
import lv.lanribex.mobile.models.data.AddressObject;
import lv.lanribex.mobile.models.data.CadasterLayer;
import lv.lanribex.mobile.models.data.CadasterObject;
import lv.lanribex.mobile.models.data.CadasterService;
import lv.lanribex.mobile.models.data.CadastralCoords;
import lv.lanribex.mobile.models.data.ObjectType;
import lv.lanribex.mobile.storage.AppSettings;
import lv.lanribex.mobile.ui.ObjectDetailActivity;
import lv.lanribex.mobile.ui.authorize.AuthorizeActivity;
import lv.lanribex.mobile.ui.core.ApplicationNavigation;
import lv.lanribex.mobile.ui.core.BaseDialogFragment;
import lv.lanribex.mobile.ui.market.MarketActivity;
import lv.lanribex.mobile.widgets.CalloutView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLocationManager;

import stubserver.LocalServer;

/** The map jobs, from the program's start as a returning user, against the local server. */
@RunWith(RobolectricTestRunner.class)
public class MapTest {

    /** Inside parcel 01000010001, outside its building; inside building 01000020002001. */
    private static final Point PARCEL = new Point(506440, 311820), BUILDING = new Point(506880, 312540);
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Base address from Launch.server; only post builds URLs from it.
     */
    private String base;
    /**
     * The MapActivity the helpers look at; tests that start another MapActivity reassign it so
     * that dialog() searches that activity's fragment manager.
     */
    private MapActivity map;
    /**
     * Filled by settle and emptied by stopServices; a test that destroys these controllers itself
     * also clears the list so teardown does not destroy them again.
     */
    private final List<ServiceController<MapService>> services = new ArrayList<ServiceController<MapService>>();

    @Before
    public void openMap() throws Exception {
        base = Launch.server();
        // Both location features and both location permissions are set before the launch, so the
        // first start already sees them; opensWithTheServicesTheServerLists relies on this to find
        // the AllowUserLocation prompt.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION_GPS, true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION_NETWORK, true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // The tutorial flag and the disclaimer value 1.0f make the start that of a returning user,
        // as the class comment says.
        AppSettings.getInstance().setIsTutorialRead(true);
        AppSettings.getInstance().setDisclaimerRead(1.0f);
        // The cast throws ClassCastException if settling ends on any screen other than the map.
        map = (MapActivity) settle(Launch.start(Launch.launcher()));
    }

    @After
    public void stopServices() {
        // Destroys every MapService started during the test so none keeps running after it.
        for (ServiceController<MapService> s : services)
            s.destroy();
    }

    /** Launch.settle that also runs the map service each time the app starts it. */
    private Activity settle(Activity activity) {
        // Runs three rounds because settling can make the app request MapService again, for
        // example after an alarm or a broadcast; a start requested after the third round stays
        // queued and unstarted.
        for (int i = 0; i < 3; i++) {
            // Launch.settle can return a different activity than it was given, so the variable
            // follows screen changes.
            activity = Launch.settle(activity, 15);
            // Drains the queue of started services: only intents naming MapService become
            // controllers, run with create and then startCommand(0, 1); any other service intent
            // is consumed and dropped.
            for (Intent s; (s = shadowOf(app).getNextStartedService()) != null; )
                if (s.getComponent().getClassName().equals(MapService.class.getName()))
                    services.add(Robolectric.buildService(MapService.class, s).create().startCommand(0, 1));
        }
        return activity;
    }

    private static MapView view() {
        // Reads the static field rather than going through map, so after a test starts another
        // MapActivity it gives whatever view that field then holds.
        return MapFragment.mMapView;
    }

    /** Long-presses the map's centre after zooming to the point. */
    private void press(Point p) {
        // Zooming centred on p at scale 1000 puts p under the screen centre, which is where the
        // long press lands; for PARCEL that is (506440, 311820).
        view().zoomToScale(p, 1000);
        view().fireLongPress(view().getWidth() / 2f, view().getHeight() / 2f);
        // Settling lets the press's query answer and any MapService start run before the test
        // asserts.
        settle(map);
    }

    /** The dialog of the dialog fragment shown under the tag, or null. */
    private AlertDialog dialog(String tag) {
        DialogFragment f = (DialogFragment) map.getSupportFragmentManager().findFragmentByTag(tag);
        // Returns null when the tag has no fragment, the fragment has no dialog, or the dialog is
        // hidden, so assertNull means nothing shows under that tag; the cast throws if the dialog
        // is not an AlertDialog.
        return f == null || f.getDialog() == null || !f.getDialog().isShowing() ? null : (AlertDialog) f.getDialog();
    }

    /** Clicks the button of the dialog shown under the tag and returns the activity it starts. */
    private Intent click(String tag, int button) {
        // Throws NullPointerException when nothing shows under the tag, so callers call it only
        // after the dialog should be up.
        dialog(tag).getButton(button).performClick();
        // Idling the main looper runs work the click posted before the queue of started activities
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Consumes the intent from the queue; returns null if the button started no activity.
        return shadowOf(app).getNextStartedActivity();
    }

    private static Layer layer(String service) {
        // Layers without a URL, such as graphics layers, are skipped; the slashes around the key
        // match a whole path segment, so "service_cadastre" does not match a URL containing
        // "/service_public_cadastre/".
        for (Layer l : view().getLayers())
            if (l.getUrl() != null && l.getUrl().contains("/" + service + "/"))
                return l;
        // Null when no layer has that service in its URL; callers then fail with
        // NullPointerException.
        return null;
    }

    @Test
    public void opensWithTheServicesTheServerLists() {
        ArrayList<String> keys = new ArrayList<String>();
        for (CadasterService s : MapService.getServices())
            keys.add(s.getKey());
        // The order is the order MapService keeps, and the test expects it to equal the server's
        // listing.
        assertEquals(Arrays.asList("orto", "service_public_cadastre", "service_cadastre", "address"), keys);
        // One drawer group for each of the four services.
        assertEquals(4, map.layersAdapter.getGroupCount());
        assertTrue(view().isLoaded());
        assertTrue(layer("orto").isVisible() && layer("service_public_cadastre").isVisible());
        assertFalse("paid service hidden without rights", layer("service_cadastre").isVisible());
        assertNotNull("first start asks about location", dialog("AllowUserLocation"));
    }

    @Test
    public void longPressOnABuildingOrABareParcelShowsItsNumberAndOpensItsDetails() {
        // Each row holds the point to press, the number expected in the callout and on the detail
        // object, and its type; the building comes first.
        for (Object[] c : new Object[][]{{BUILDING, "01000020002001", ObjectType.BUILDING}, {PARCEL, "01000010001", ObjectType.PARCEL}}) {
            press((Point) c[0]);
            assertTrue(view().getCallout().isShowing());
            assertTrue(Launch.texts(map).contains((String) c[1]));
            CalloutView callout = (CalloutView) view().getChildAt(view().getChildCount() - 1);
            callout.getChildAt(callout.getChildCount() - 1).performClick(); // its "more" button
            // The callout's button starts the detail screen, whose intent is taken off the queue
            // here.
            Intent details = shadowOf(app).getNextStartedActivity();
            assertEquals(ObjectDetailActivity.class.getName(), details.getComponent().getClassName());
            // The detail screen receives the pressed object as a parcelable extra, checked by
            // number and type.
            CadasterObject o = details.getParcelableExtra(ObjectDetailActivity.EXTRA_CAD_OBJECT);
            assertEquals(c[1], o.getCadasterNumber());
            assertEquals(c[2], o.getObjectType());
        }
    }

    @Test
    public void longPressWhereNothingIsOrOutsideLatvia() {
        // The test uses (520000, 300000) as a place with no object, and (500000, 100000) as one
        // outside the country.
        press(new Point(520000, 300000));
        assertNotNull(dialog("NothingFoundDialog"));
        // When nothing is found, no callout is shown beside the dialog.
        assertFalse(view().getCallout().isShowing());
        press(new Point(500000, 100000));
        assertNotNull(dialog("NotInLatvia"));
    }

    /** A fix from the location manager, as the device reports it. */
    private void fix(double lon, double lat, long time) {
        // Every fix is a GPS fix with accuracy 10; simulateLocation passes it to the listeners
        // registered with the shadow location manager.
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLongitude(lon);
        l.setLatitude(lat);
        l.setAccuracy(10);
        l.setTime(time);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
    }

    @Test
    public void myLocationInLatviaCentresTheMapElseWarns() {
        // Both providers are enabled before the prompt is accepted;
        // locationOffOrNoNetworkAskToEnableThem disables both and gets the enable dialog instead.
        ShadowLocationManager lm = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        lm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        click("AllowUserLocation", DialogInterface.BUTTON_POSITIVE);
        settle(map);
        long now = System.currentTimeMillis();
        // Arguments go longitude first, so this fix is at longitude 24.1052, latitude 56.9496.
        fix(24.1052, 56.9496, now);
        settle(map);
        // The same longitude and latitude are projected with the app's Projection helper into the
        // map's spatial reference; the centre must match within one map unit on each axis.
        Point centre = view().getCenter(), riga = Projection.project(24.1052, 56.9496, view().getSpatialReference());
        assertEquals(riga.getX(), centre.getX(), 1);
        assertEquals(riga.getY(), centre.getY(), 1);
        assertTrue(Launch.texts(map).contains("01000010001"));

        map.findViewById(android.R.id.button1).performClick();
        settle(map);
        // The second fix is timed one second after the first, and its position is expected to give
        // the not-in-Latvia dialog for the current location.
        fix(24.75, 59.44, now + 1000);
        settle(map);
        assertNotNull(dialog("NotInLatviaCurrentLocation"));
    }

    @Test
    public void showsAnObjectSentFromItsDetails() {
        // The four corners form a 100 by 100 square from (506350, 311730) to (506450, 311830),
        // whose middle (506400, 311780) is the centre checked below.
        ArrayList<Point> corners = new ArrayList<Point>(Arrays.asList(new Point(506350, 311730), new Point(506450, 311730),
                new Point(506450, 311830), new Point(506350, 311830)));
        // The object comes with its points, an empty FeatureSet and fromDetails set, so the map
        // shows it from these extras.
        map = (MapActivity) settle(Launch.start(new Intent(app, MapActivity.class)
                .putExtra("object", CadasterObject.create("01000010001", ObjectType.PARCEL)).putExtra("fromDetails", true)
                .putExtra("points", corners).putExtra("graphics", new FeatureSet())));
        assertTrue(view().getCallout().isShowing());
        assertTrue(Launch.texts(map).contains("01000010001"));
        assertEquals(506400, view().getCenter().getX(), 1);
        assertEquals(311780, view().getCenter().getY(), 1);
    }

    @Test
    public void queriesAnObjectOrAddressSentWithoutItsShape() {
        for (CadasterObject o : new CadasterObject[]{CadasterObject.create("05000040004", ObjectType.PARCEL),
                CadasterObject.create("05000040004001", ObjectType.BUILDING)}) {
            // Each object is sent without its shape and opens in a fresh MapActivity, and map is
            // reassigned so the checks look at it.
            map = (MapActivity) settle(Launch.start(new Intent(app, MapActivity.class).putExtra("object", o)));
            assertTrue(Launch.texts(map).contains(o.getCadasterNumber()));
        }
        // Only the x of the last object, the building, is checked: 658665 within one unit.
        assertEquals(658665, view().getCenter().getX(), 1);

        // The address is built from JSON with the fields address_code, object_type and
        // full_address.
        AddressObject address = new Gson().fromJson("{\"address_code\":\"100000003\",\"object_type\":\"house\","
                + "\"full_address\":\"Elizabetes iela 20, Rīga, LV-1050\"}", AddressObject.class);
        ApplicationNavigation.openAddressOnMap(map, address);
        // openAddressOnMap may start another screen, so the settled activity is assigned to map.
        map = (MapActivity) settle(map);
        assertTrue(Launch.texts(map).contains("Elizabetes iela 20"));
        assertEquals(506875, view().getCenter().getX(), 1);
        assertEquals(312545, view().getCenter().getY(), 1);
    }

    @Test
    public void showsMyPropertiesCoordinates() {
        ArrayList<CadastralCoords> coords = new ArrayList<CadastralCoords>();
        // The coordinates are given as JSON strings with string values for x and y.
        for (String c : new String[]{"{\"x\":\"506400\",\"y\":\"311780\"}", "{\"x\":\"658670\",\"y\":\"195045\"}"})
            coords.add(new Gson().fromJson(c, CadastralCoords.class));
        map = (MapActivity) settle(Launch.start(new Intent(app, MapActivity.class).putParcelableArrayListExtra("coords", coords)));
        // The pins are taken as the last layer; the cast throws if that layer is not a
        // GraphicsLayer.
        GraphicsLayer pins = (GraphicsLayer) view().getLayers()[view().getLayers().length - 1];
        assertEquals(2, pins.getNumberOfGraphics());
        // The expected x is the middle of the two pins: (506400 + 658670) / 2 = 582535.
        assertEquals((506400 + 658670) / 2.0, view().getCenter().getX(), 1);
    }

    @Test
    public void drawerListsServicesAndTogglesLayers() {
        assertTrue("home opens the drawer", map.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        ExpandableListView list = (ExpandableListView) map.findViewById(R.id.map_expandable_list);
        String names = "";
        // Only rows currently laid out as list children are read, each name followed by a
        // semicolon.
        for (int i = 0; i < list.getChildCount(); i++)
            names += ((TextView) list.getChildAt(i).findViewById(R.id.cadaster_service_name)).getText() + ";";
        assertEquals("Ortofoto;Kadastra karte;Kadastra karte (pilna);Adreses;", names);
        // Child 1 is the second group, the public cadastre; one click hides its layer and the next
        // shows it again.
        View box = list.getChildAt(1).findViewById(R.id.cadaster_service_checkbox);
        box.performClick();
        assertFalse(layer("service_public_cadastre").isVisible());
        box.performClick();
        assertTrue(layer("service_public_cadastre").isVisible());

        // After expanding group 1 the children are Ortofoto, the cadastre group, its first
        // sublayer and its second sublayer, so child 3 is the sublayer at index 1 of the cadastre
        // layer.
        list.expandGroup(1);
        shadowOf(Looper.getMainLooper()).idle();
        list.getChildAt(3).findViewById(R.id.cadaster_layer_checkbox).performClick();
        ArcGISDynamicMapServiceLayer cadastre = (ArcGISDynamicMapServiceLayer) layer("service_public_cadastre");
        assertFalse(cadastre.getAllLayers()[1].isVisible());
        assertTrue(cadastre.getAllLayers()[0].isVisible());
    }

    @Test
    public void layersRebuiltInANewLanguageTakeTheStoredSublayerChoice() {
        // First sublayer of the public cadastre service, whose default visibility is checked after
        // the rebuild.
        CadasterLayer buildings = MapService.getService("service_public_cadastre").getLayers().get(0);
        // The stored choice is keyed by the layer id followed by "id_service_public_cadastre".
        String key = buildings.getId() + "id_service_public_cadastre";
        ApplicationNavigation.getLayersItems().put(key, "off");
        AppSettings.getInstance().setLanguage("en"); // the services stay as fetched in Latvian
        // With the language switched to English, the CLEAR_MAPS broadcast makes the map rebuild
        // its layers.
        map.sendBroadcast(new Intent("lv.lanribex.mobile.intent.action.CLEAR_MAPS"));
        shadowOf(Looper.getMainLooper()).idle();
        // The entry is removed straight after the rebuild so the static map keeps no choice from
        // this test.
        ApplicationNavigation.getLayersItems().remove(key);
        assertTrue(layer("service_public_cadastre").getUrl().contains("/en/"));
        // The "off" stored for the sublayer becomes its default visibility in the rebuilt service.
        assertFalse(buildings.getDefaultVisibility());
    }

    @Test
    public void paidServiceWithoutRightsLeadsToPurchase() {
        // Child 2 is the paid service group: its checkbox is disabled and its lock icon opens the
        // buy dialog.
        View group = ((ExpandableListView) map.findViewById(R.id.map_expandable_list)).getChildAt(2);
        assertFalse(group.findViewById(R.id.cadaster_service_checkbox).isEnabled());
        group.findViewById(R.id.imgLocked).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent buy = click("BuyGisServiceDialog", DialogInterface.BUTTON_POSITIVE);
        assertEquals(AuthorizeActivity.class.getName(), buy.getComponent().getClassName());
        assertEquals(AuthorizeActivity.INTENT_TO_BUY, buy.getAction());
        assertEquals("NIVKIS", buy.getStringExtra("serviceCode"));
        // The purchase intent carries the service code and a usage time of 3600, and the service
        // is recorded as reserved.
        assertEquals(3600, buy.getIntExtra("usageTime", 0));
        assertEquals("service_cadastre", AppSettings.getInstance().getReservedService());
    }

    private JsonObject post(String path, String body) throws Exception {
        // The request is sent when the output stream is opened; getInputStream throws IOException
        // on an HTTP error status, so a failed call fails the test.
        HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        // The body is parsed as one JSON object; a non-object reply throws IllegalStateException.
        return JsonParser.parseReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    @Test
    public void boughtServiceShowsAndItsExpiryAsksToBuyAgain() throws Exception {
        String sid = AppSettings.getInstance().getSessionId();
        // Creates a payment for the current session and marks its transaction as paid on the
        // server.
        LocalServer.markPaid(post("/mob/service/payment/create", "session_id=" + sid + "&service_code=NIVKIS&payment_method=viss")
                .get("transaction_id").getAsString());
        // Restarting the alarm makes MapService check the rights again; settling runs the
        // MapService the app starts.
        MapService.restartAlarm(map);
        settle(map);
        // While the right is held, no expiry dialog is shown.
        assertNull(dialog("GisServiceExpireDialog"));

        // the server no longer reports the bought right (a session without it)
        AppSettings.getInstance().setSessionId(post("/mob/service/auth/login", "username=anna&password=anna123")
                .get("session_id").getAsString());
        MapService.restartAlarm(map);
        settle(map);
        // After the right is gone, the paid layer is hidden and the expiry dialog leads to the
        // market for the same service code.
        assertFalse(layer("service_cadastre").isVisible());
        Intent market = click("GisServiceExpireDialog", DialogInterface.BUTTON_POSITIVE);
        assertEquals(MarketActivity.class.getName(), market.getComponent().getClassName());
        assertEquals("NIVKIS", market.getStringExtra("serviceCode"));
    }

    @Test
    public void locationOffOrNoNetworkAskToEnableThem() {
        ShadowLocationManager lm = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        lm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        click("AllowUserLocation", DialogInterface.BUTTON_POSITIVE);
        settle(map);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, click("EnableGpsWifiDialog", DialogInterface.BUTTON_POSITIVE).getAction());

        // A null active network means no connection, so the next long press shows the internet
        // dialog.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        press(new Point(520000, 300000));
        assertEquals(Settings.ACTION_WIFI_SETTINGS, click("EnableInternetDialog", DialogInterface.BUTTON_POSITIVE).getAction());
    }

    @Test
    public void addressPutAsideWhileTheServicesAreMissingIsShownWhenTheyCome() {
        for (ServiceController<MapService> s : services)
            s.destroy(); // the map service stopped: no services listed
        // Cleared so stopServices does not destroy the same controllers again.
        services.clear();
        ApplicationNavigation.openAddressOnMap(map, new Gson().fromJson("{\"address_code\":\"100000003\",\"object_type\":\"house\","
                + "\"full_address\":\"Elizabetes iela 20, Rīga, LV-1050\"}", AddressObject.class));
        // The screen opened for the address is started without settling, so no MapService runs
        // before the broadcast.
        map = (MapActivity) Launch.start(shadowOf(app).getNextStartedActivity());
        map.sendBroadcast(new Intent("lv.lanribex.mobile.intent.action.UPDATE_SERVICES")); // an update still without them
        // Settling lets the app start MapService again; once it lists the services, the address
        // set aside is shown.
        map = (MapActivity) settle(map);
        assertTrue(Launch.texts(map).contains("Elizabetes iela 20"));
        assertEquals(506875, view().getCenter().getX(), 1);
    }

    @Test
    public void mapGoneWhileAnObjectIsSoughtLeavesNoProgressNorCrash() {
        // Only create runs, so the object's query is still pending with the static progress dialog
        // showing.
        ActivityController<MapActivity> c = Robolectric.buildActivity(MapActivity.class, new Intent(app, MapActivity.class)
                .putExtra("object", CadasterObject.create("05000040004", ObjectType.PARCEL))).create();
        assertTrue(MapActivity.mProgressDialog.isShowing());
        c.destroy();
        // Destroying the activity sets the static progress dialog to null.
        assertNull(MapActivity.mProgressDialog);
        settle(map); // the object's query ends after the map has gone
    }

    @Test
    public void mapGoneWhileALongPressIsAnsweredDoesNotCrash() {
        // A second map is fully set up and settled, so the long press is answered by a live
        // MapService.
        ActivityController<MapActivity> c = Robolectric.buildActivity(MapActivity.class, new Intent(app, MapActivity.class)).setup();
        settle(c.get());
        view().zoomToScale(new Point(520000, 300000), 1000); // nothing there
        view().fireLongPress(view().getWidth() / 2f, view().getHeight() / 2f);
        // The map goes through pause, stop and destroy before the press's answer has been handled.
        c.pause().stop().destroy();
        // Settling the first map lets the answer arrive after the pressed map has gone; the test
        // passes if nothing throws.
        settle(map);
    }

    @Test
    public void networkLossBeforeAnyLocationTrackingAsksForTheNetwork() {
        MapFragment.mLocationService = null; // as in a process that has tracked no location yet
        settle(Launch.start(new Intent(app, MapActivity.class))); // a map opened since then
        map.sendBroadcast(new Intent("lv.lanribex.mobile.intent.action.NETWORK_CHANGE"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, click("EnableInternetDialog", DialogInterface.BUTTON_POSITIVE).getAction());
        // blockDialog is static, so the value is reset here rather than left for whatever runs
        // next.
        BaseDialogFragment.blockDialog = false; // as on the return from the settings
    }
}
