/*
 * Covers the screens reached from the map's menu. These are my cadastral objects with their
 * details and map coordinates, the order search, settings with its language switch and location
 * tracking, and the about screen's call and mail actions. Tests sign in as demo or stay public
 * through Jobs, and mostly catch the started intent with Jobs.next instead of starting it,
 * checking its target and extras. Where the lifecycle matters, screens run under an
 * ActivityController so they can be paused, stopped, recreated or destroyed while a server reply
 * is pending.
 */
package lv.lanribex.mobile.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.MailTo;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import lv.lanribex.mobile.Launch;
import lv.lanribex.mobile.R;
import lv.lanribex.mobile.models.data.CadasterObject;
import lv.lanribex.mobile.models.data.Order;
import lv.lanribex.mobile.storage.AppSettings;
import lv.lanribex.mobile.ui.AboutActivity;
import lv.lanribex.mobile.ui.MyCadastralDataActivity;
import lv.lanribex.mobile.ui.ObjectDetailActivity;
import lv.lanribex.mobile.ui.SettingsActivity;
import lv.lanribex.mobile.ui.SplashActivity;
import lv.lanribex.mobile.ui.map.MapActivity;
import lv.lanribex.mobile.ui.orders.OrderDetailActivity;
import lv.lanribex.mobile.ui.orders.OrdersActivity;
import lv.lanribex.mobile.ui.orders.OrdersFilterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubserver.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class MenuScreensTest {

    @Test
    public void myCadastralObjectsAndTheirCoordinatesOnTheMap() throws Exception {
        Activity a = Jobs.menu(Jobs.demo(), R.id.menu_objects);
        assertTrue(Launch.texts(a).contains("01000011001"));
        assertTrue(Launch.texts(a).contains("01000012002"));
        // Position 1 is the second object, so the intent must carry 01000012002 as a parcelable,
        // with the myCadaster flag set.
        shadowOf((ListView) a.findViewById(android.R.id.list)).performItemClick(1);
        Intent details = Jobs.next();
        assertEquals(ObjectDetailActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("01000012002", ((CadasterObject) details.getParcelableExtra("cad_object")).getCadasterNumber());
        assertTrue(details.getBooleanExtra("myCadaster", false));
        Jobs.pick(a, R.id.mn_my_cadaster_coord);
        Intent map = Jobs.next();
        assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
        // The coordinates item sends the map one entry per listed object, which is two for demo.
        assertEquals(2, map.getParcelableArrayListExtra("coords").size());
    }

    /** Fills the order filter's number, applies it and returns the order list it opens (its load-more footer aside). */
    private static ListView searchOrders(Activity filter, String number) {
        ((TextView) filter.findViewById(R.id.ordersFilterText)).setText(number);
        // The same filter activity can be passed again for another search, as the test below does.
        filter.findViewById(android.R.id.button1).performClick();
        Activity orders = Launch.settle(filter, 30);
        assertTrue(orders instanceof OrdersActivity);
        return (ListView) orders.findViewById(android.R.id.list);
    }

    @Test
    public void orderSearchFromTheMenuFindsAndOpensAnOrder() throws Exception {
        // A public user's menu hides order search. After signing in as demo it shows and opens the
        // filter screen.
        assertFalse(Jobs.options(Jobs.map()).findItem(R.id.menu_order_search).isVisible());
        Activity filter = Jobs.menu(Jobs.demo(), R.id.menu_order_search);
        assertTrue(filter instanceof OrdersFilterActivity);
        ListView none = searchOrders(filter, "999999");
        // A number with no match yields zero rows once the footer is subtracted.
        assertEquals(0, none.getCount() - none.getFooterViewsCount());
        ListView orders = searchOrders(filter, "240002");
        assertEquals(1, orders.getCount() - orders.getFooterViewsCount());
        // getItemAtPosition returns the Order itself, and its number is compared as an int.
        assertEquals(240002, ((Order) orders.getItemAtPosition(0)).getOrderNumber());
        shadowOf(orders).performItemClick(0);
        assertEquals(OrderDetailActivity.class.getName(), Jobs.next().getComponent().getClassName());
    }

    @Test
    public void settingsLanguageRestartsTheAppAndLocationTrackingIsKept() throws Exception {
        // GPS is declared as a device feature before the settings screen opens.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION_GPS, true);
        Jobs.pick(Jobs.map(), R.id.menu_settings);
        Intent settings = Jobs.next();
        // Runs under a controller so the test can pause the screen itself after the screen asks to
        // finish.
        ActivityController<SettingsActivity> c = Robolectric.buildActivity(SettingsActivity.class, settings).setup();
        SettingsActivity s = c.get();
        ((CompoundButton) s.findViewById(R.id.current_location)).setChecked(true);
        ((CompoundButton) s.findViewById(R.id.ru_lang_rb)).setChecked(true);
        Intent restart = shadowOf(s).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue(s.isFinishing());
        // The tracking flag is read only after pause, so it must be stored by then.
        c.pause();
        assertTrue(AppSettings.getInstance().isTrackLocation());
        // Starting the captured splash intent runs the launcher again, which ends on the map with
        // the Russian locale applied.
        Activity a = Launch.settle(Launch.start(restart), 40);
        assertTrue(a instanceof MapActivity);
        assertEquals("ru", AppSettings.getInstance().getLanguage());
        assertEquals("ru", a.getResources().getConfiguration().locale.getLanguage());
    }

    @Test
    public void aboutCallsAndWrites() throws Exception {
        // Telephony is declared before the about screen opens; its call button is clicked below.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        Activity a = Jobs.menu(Jobs.map(), R.id.menu_about);
        assertTrue(a instanceof AboutActivity);
        a.findViewById(R.id.callNumberLatvia).performClick();
        Intent call = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The call uses ACTION_CALL with a tel: URI built from phone_number_check.
        assertEquals("tel:" + a.getString(R.string.phone_number_check), call.getDataString());
        a.findViewById(R.id.send_email).performClick();
        Intent mail = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // MailTo.parse pulls the recipient out of the mailto: data, and it must equal app_email.
        assertEquals(a.getString(R.string.app_email), MailTo.parse(mail.getDataString()).getTo());
    }

    /** An order search by the object's identifier alone, the order number and dates left empty. */
    @Test
    public void orderSearchByIdentifierAlone() throws Exception {
        Activity filter = Jobs.menu(Jobs.demo(), R.id.menu_order_search);
        ((TextView) filter.findViewById(R.id.ordersFilterIdentificatorText)).setText("01000020002");
        // With the order number empty, the identifier field alone must find order 240002.
        ListView orders = searchOrders(filter, "");
        assertEquals(1, orders.getCount() - orders.getFooterViewsCount());
        assertEquals(240002, ((Order) orders.getItemAtPosition(0)).getOrderNumber());
    }

    @Test
    public void languageChoiceRestartsTheAppOnce() {
        // Built without extras and without signing in, since only the language switch is used.
        SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ((CompoundButton) s.findViewById(R.id.en_lang_rb)).setChecked(true);
        assertEquals(SplashActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
        // A second call returns null, so one check starts exactly one restart.
        assertNull(shadowOf(s).getNextStartedActivity());
    }

    /** The screens my objects opens, each under its own controller; the list loaded. */
    private static ActivityController<?> myObjects(Activity map) throws Exception {
        Jobs.pick(map, R.id.menu_objects);
        // Building the list under a controller lets the caller drive its lifecycle; settle lets
        // the objects load first.
        ActivityController<MyCadastralDataActivity> c = Robolectric.buildActivity(MyCadastralDataActivity.class, Jobs.next()).setup();
        Launch.settle(c.get(), 10);
        return c;
    }

    @Test
    public void objectDetailsSurviveRotation() throws Exception {
        Activity list = myObjects(Jobs.demo()).get();
        shadowOf((ListView) list.findViewById(android.R.id.list)).performItemClick(1);
        ActivityController<ObjectDetailActivity> c = Robolectric.buildActivity(ObjectDetailActivity.class, Jobs.next()).setup();
        // recreate destroys and rebuilds the activity as a rotation would. The rebuilt one must
        // still show the object's number.
        c.recreate();
        assertTrue(Launch.texts(Launch.settle(c.get(), 10)).contains("01000012002"));
    }

    /** The coordinates reply comes after the screen stopped (shown on return), or after it was closed (dropped). */
    @Test
    public void coordinatesReplyAfterStopOrClose() throws Exception {
        ActivityController<?> c = myObjects(Jobs.demo());
        // With the server down, the coordinates request fails while the screen is stopped. The
        // settle without an activity runs that pending work.
        LocalServer.stop();
        Jobs.pick((Activity) c.get(), R.id.mn_my_cadaster_coord);
        c.pause().stop();
        Launch.settle(null, 10);
        c.start().resume();
        // After start and resume, the dialog held back while stopped is showing.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        Jobs.pick((Activity) c.get(), R.id.mn_my_cadaster_coord);
        Dialog progress = ShadowDialog.getLatestDialog();
        // Destroying the screen with a request pending must dismiss the progress dialog. The final
        // settle then delivers the late reply to the destroyed screen, which must not throw.
        c.pause().stop().destroy();
        assertFalse(progress.isShowing());
        Launch.settle(null, 10);
    }
}
