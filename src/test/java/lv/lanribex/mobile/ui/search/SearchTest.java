/*
 * Robolectric tests that drive the search screen and the screens it leads to against the local
 * server that Launch.server starts. setUp opens a fresh SearchActivity, sets
 * HttpUtils.SERVER_TIMESTAMP, creates a public session through AuthPublic and polls until the
 * rights have been stored. Each test types a query through the same editor action the keyboard
 * fires, then follows result screens with Launch.settle. Screens that are only started are read
 * from the application's started-activity queue, so their intents can be checked without opening
 * them. Background loads run on real threads, so idle and await combine short real sleeps with
 * advancing the main looper.
 */
package lv.lanribex.mobile.ui.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import lv.lanribex.mobile.Launch;
import lv.lanribex.mobile.R;
import lv.lanribex.mobile.api.LoginCommand;
import lv.lanribex.mobile.api.GetRightsCommand;
import lv.lanribex.mobile.api.core.HttpUtils;
import lv.lanribex.mobile.models.LoginResponse;
import lv.lanribex.mobile.models.data.AddressObject;
import lv.lanribex.mobile.models.data.CadasterObject;
import lv.lanribex.mobile.models.data.Order;
import lv.lanribex.mobile.storage.AppSettings;
import lv.lanribex.mobile.ui.ObjectDetailActivity;
import lv.lanribex.mobile.ui.adapters.SearchAddressAdapter;
import lv.lanribex.mobile.ui.authorize.AuthPublic;
import lv.lanribex.mobile.ui.authorize.AuthorizeActivity;
import lv.lanribex.mobile.ui.core.BaseListFragment;
import lv.lanribex.mobile.ui.map.MapActivity;
import lv.lanribex.mobile.ui.market.MarketActivity;
import lv.lanribex.mobile.ui.orders.OrderDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs of search and object details, from the search screen the map's menu opens. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /**
     * Opened again in setUp for every test; type, search and details always act on this instance.
     */
    private Activity search;

    /** The search screen as the menu opens it, with a public session made as the app makes it. */
    @Before
    public void setUp() throws Exception {
        Launch.server();
        search = Launch.start(new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class));
        HttpUtils.SERVER_TIMESTAMP = System.currentTimeMillis();
        new AuthPublic(search, null).generateSession();
        // generateSession works in the background, so the stored rights are polled until the list
        // is non-empty; if it stays empty, await gives up after 100 rounds without failing.
        await(() -> !AppSettings.getInstance().getRights().isEmpty());
    }

    /** Signs in as a user with the app's commands and stores what its login screen stores. */
    static void login(String user) {
        // The commands run synchronously on the test thread; the password is the user name plus
        // "123", so login("demo") sends "demo123".
        LoginResponse r = new LoginCommand().execute(new LoginCommand.Params(user, user + "123").build());
        AppSettings.setPrefsName(user);
        AppSettings.getInstance().setSessionId(r.getSessionId());
        AppSettings.getInstance().setRights(new GetRightsCommand().execute(
                new GetRightsCommand.Params(r.getSessionId()).build()).getItems());
    }

    /** Idles the main looper while background loads run, without following started screens. */
    static void idle(int steps) throws InterruptedException {
        for (int i = 0; i < steps; i++) {
            // The real sleep gives background threads time to finish, because advancing the paused
            // looper's clock does not run them; idleFor then runs main-thread tasks posted within
            // the next 100 ms of looper time.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Idles until done, at most 10 s. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // The condition is checked before every round, so an already true condition costs no
        // idling. A timeout of 100 rounds is 10 s of looper time but only about 2 s of real sleep;
        // it returns silently, and callers assert afterwards.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++)
            idle(1);
    }

    static Intent started() {
        // getNextStartedActivity removes the intent it returns, so repeated calls walk through
        // started screens in order, and it gives null when nothing was started.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The next screen started, waiting for background work. */
    static Intent awaitStarted() throws InterruptedException {
        // peekNextStartedActivity does not remove the intent, so the one waited for is the one
        // that started() then takes.
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return started();
    }

    /** Types the query with the given type checked and presses the search key. */
    void type(int type, String query) {
        // The type view is clicked before the text is set, so the search key is handled under the
        // chosen type.
        search.findViewById(type).performClick();
        TextView field = (TextView) search.findViewById(R.id.query);
        field.setText(query);
        // Nothing is awaited after the search key, so wrongQueriesAreRefused can check toasts and
        // the started queue right away.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** Searches and returns the results screen. */
    Activity search(int type, String query) {
        type(type, query);
        return Launch.settle(search, 20);
    }

    static ListView list(Activity activity) {
        return (ListView) activity.findViewById(android.R.id.list);
    }

    static int count(Activity activity) {
        // The adapter's count includes footer rows, such as a loading row, so these are
        // subtracted; header rows are not subtracted, so the count assumes there are none.
        return list(activity).getAdapter().getCount() - list(activity).getFooterViewsCount();
    }

    static void tap(Activity activity, int position) {
        ListView list = list(activity);
        // Passing a null view and the list's own item id fires the item click listener as a tap
        // would; positions are adapter positions.
        list.performItemClick(null, position, list.getItemIdAtPosition(position));
    }

    /** Details of the object the cadastral number search finds first. */
    Activity details(String number) {
        Activity results = search(R.id.by_cadnum, number);
        tap(results, 0);
        return Launch.settle(results, 20);
    }

    @Test
    public void cadastralNumberOpensDetailsAndRelatedObjects() {
        Activity details = details("01000011001");
        assertTrue(details instanceof ObjectDetailActivity);
        String texts = Launch.texts(details);
        assertTrue(texts, texts.contains("Brīvības iela 1, Rīga, LV-1010") && texts.contains("1250 m2"));
        ExpandableListView related = (ExpandableListView) details.findViewById(R.id.object_detail_infoq);
        assertEquals(2, related.getExpandableListAdapter().getGroupCount());
        related.expandGroup(0);
        // expandGroup must come first, because a child of a collapsed group has no flat position;
        // child 0 of group 0 then sits just below its group row.
        int flat = related.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0));
        related.performItemClick(null, flat, 0);
        Intent next = started();
        // The related object's screen is started with FLAG_ACTIVITY_NO_HISTORY. The test then
        // starts that screen itself, because started() only takes the intent.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY) != 0);
        Activity part = Launch.settle(Launch.start(next), 10);
        String partTexts = Launch.texts(part);
        assertTrue(partTexts, partTexts.contains("01000010001"));
    }

    @Test
    public void addressOpensDetailsOfHouseOrMap() throws Exception {
        Activity results = search(R.id.by_address, "Brīvības");
        assertEquals(3, count(results));
        tap(results, 0);
        Activity details = Launch.settle(results, 10);
        assertTrue(details instanceof ObjectDetailActivity);
        assertTrue(Launch.texts(details).contains("Brīvības iela 1, Rīga, LV-1010"));
        // The results screen is still usable after the details screen has settled, so a second row
        // can be tapped. This row leads to MapActivity instead, which is checked by intent only.
        tap(results, 2);
        Intent map = started();
        assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("100000010", ((AddressObject) map.getParcelableExtra("address")).getAddressCode());
    }

    @Test
    public void orderNumberOpensOrderDetails() {
        // Signing in comes before the search, so the order-number search runs with demo's session
        // instead of the public one.
        login("demo");
        Activity results = search(R.id.exclusive, "240001");
        assertEquals(1, count(results));
        tap(results, 0);
        Intent order = started();
        assertEquals(OrderDetailActivity.class.getName(), order.getComponent().getClassName());
        assertEquals(240001, ((Order) order.getParcelableExtra("order")).getOrderNumber());
    }

    @Test
    public void scrollLoadsNextPageAndPullReloadsFirst() throws Exception {
        // PER_PAGE is a static field, so it is changed by reflection to 5. The "Rīga" results then
        // arrive as pages of 5 and 2, and the list grows from 5 to 7.
        Field perPage = BaseListFragment.class.getDeclaredField("PER_PAGE");
        perPage.setAccessible(true);
        perPage.set(null, 5);
        try {
            Activity results = search(R.id.by_address, "Rīga");
            ListView list = list(results);
            assertEquals(5, count(results));
            // Scrolling by a full list height reaches the last row, which makes the fragment
            // request the next page.
            list.scrollListBy(list.getHeight());
            await(() -> count(results) == 7);
            assertEquals(7, count(results));
            list.setSelection(0);
            idle(2);
            long t = SystemClock.uptimeMillis();
            // Arguments are downTime, eventTime, action, x, y and metaState. A move from y=10 to
            // the list height while at the top is a pull gesture, which reloads the first page and
            // leaves only 5 rows.
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, list.getHeight(), 0));
            await(() -> count(results) == 5);
            assertEquals(5, count(results));
        } finally {
            // The static value outlives this test, so 25 is written back even when an assertion
            // fails.
            perPage.set(null, 25);
        }
    }

    @Test
    public void noResultsOffersAdvancedSearch() {
        Activity results = search(R.id.by_address, "Neesoša iela");
        assertEquals(0, count(results));
        View offer = results.findViewById(R.id.not_found_title);
        assertEquals(View.VISIBLE, offer.getVisibility());
        // button1 of the not-found view opens the advanced search form; the cadastral number field
        // in that form finds "Jomas iela 3".
        results.findViewById(android.R.id.button1).performClick();
        Activity advanced = Launch.settle(results, 10);
        View form = advanced.findViewById(R.id.adv_properties);
        ((TextView) form.findViewById(R.id.adv_cadnum)).setText("13000031003");
        form.findViewById(android.R.id.button1).performClick();
        Activity found = Launch.settle(advanced, 10);
        assertEquals(1, count(found));
        assertTrue(Launch.texts(found).contains("Jomas iela 3"));
    }

    @Test
    public void wrongQueriesAreRefused() {
        // An empty query starts nothing; no toast is checked for it.
        type(R.id.by_cadnum, "");
        assertNull(started());
        // A four-digit cadastral number is refused with the wrong_cadnum toast, and "24a" is
        // refused as an order number; the final check shows that neither started a screen.
        type(R.id.by_cadnum, "1234");
        assertEquals(search.getString(R.string.wrong_cadnum), ShadowToast.getTextOfLatestToast());
        type(R.id.exclusive, "24a");
        assertEquals(search.getString(R.string.wrong_orders_number), ShadowToast.getTextOfLatestToast());
        assertNull(started());
    }

    @Test
    public void detailsShowOnMap() throws Exception {
        Activity details = details("01000010001");
        details.findViewById(android.R.id.button1).performClick();
        Intent map = awaitStarted();
        assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("01000010001", ((CadasterObject) map.getParcelableExtra("object")).getCadasterNumber());
        assertTrue(map.hasExtra("points") && map.hasExtra("graphics"));
    }

    @Test
    public void moreDataAsksLoginForNaturalPersonElseMarket() throws Exception {
        Activity details = details("01009001005");
        details.findViewById(android.R.id.button2).performClick();
        await(() -> ShadowDialog.getLatestDialog() != null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent auth = awaitStarted();
        assertEquals(AuthorizeActivity.class.getName(), auth.getComponent().getClassName());
        assertEquals(AuthorizeActivity.INTENT_TO_BUY, auth.getAction());
        assertEquals("TXT_DATA", auth.getStringExtra("serviceCode"));
        assertEquals("01009001005", auth.getStringExtra("cadsrNum"));
        details = details("01000011001");
        // This object goes straight to MarketActivity, with no dialog in between.
        details.findViewById(android.R.id.button2).performClick();
        Intent market = awaitStarted();
        assertEquals(MarketActivity.class.getName(), market.getComponent().getClassName());
        assertEquals("01000011001", market.getStringExtra("cadsrNum"));
    }

    @Test
    public void printoutsAsRightsAllow() throws Exception {
        // Under the public session from setUp, the printouts button is hidden.
        assertEquals(View.GONE, details("01000010001").findViewById(android.R.id.button3).getVisibility());
        login("demo");
        Activity details = details("01000010001");
        details.findViewById(android.R.id.button3).performClick();
        // Five rounds give the printout dialog about 500 ms of looper time, plus the background
        // load it waits on.
        idle(5);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(4, dialog.getListView().getAdapter().getCount());
        shadowOf(dialog).clickOnItem(0);
        Intent market = started();
        assertEquals(MarketActivity.class.getName(), market.getComponent().getClassName());
        assertEquals("01000010001", market.getStringExtra("cadsrNum"));
        // Only the prefix of the service code of the first printout is fixed by this test.
        assertTrue(market.getStringExtra("serviceCode").startsWith("TYPICAL_INFO_"));
    }

    /** A result without a full address, bound to a row that showed another result: the row shows no old address. */
    @Test
    public void recycledAddressRowShowsNoOldAddress() {
        ListView list = list(search(R.id.by_address, "Brīvības"));
        SearchAddressAdapter adapter = (SearchAddressAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // A row is built for the first result, then passed back as the convertView for the added
        // result, as list recycling would do.
        View row = adapter.getView(0, null, list);
        // The added result has only an address code and an object type, so it lacks the fields
        // behind the full address text.
        adapter.add(new Gson().fromJson("{\"address_code\": \"100000300\", \"object_type\": \"house\"}", AddressObject.class));
        row = adapter.getView(adapter.getCount() - 1, row, list);
        assertEquals("", ((TextView) row.findViewById(R.id.address_upperText)).getText().toString());
    }
}
