/*
 * Exercises the signed-in account screens: the order history list with paging, filtering and
 * details, the SLS order list and its detail screen, and recovery from failed loads through the
 * Retry dialog. Every test signs in as demo through Jobs, then moves on by menu picks and clicks,
 * following started activities with Launch.settle. Filter screens are started by the test itself,
 * and their result is handed back to the account activity by hand. Page size and saved filters
 * change within a test and are restored afterwards. The server address is switched through a
 * system property to make requests fail.
 */
package lv.lanribex.mobile.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.Spinner;

import java.lang.reflect.Field;

import lv.lanribex.mobile.Launch;
import lv.lanribex.mobile.R;
import lv.lanribex.mobile.models.data.OrderData;
import lv.lanribex.mobile.models.data.OrderInSls;
import lv.lanribex.mobile.storage.AppSettings;
import lv.lanribex.mobile.ui.FilesActivity;
import lv.lanribex.mobile.ui.HistoryDetailsActivity;
import lv.lanribex.mobile.ui.MyOrdersInSLSActivity;
import lv.lanribex.mobile.ui.OrderInSlsFilesActivity;
import lv.lanribex.mobile.ui.core.BaseListFragment;
import lv.lanribex.mobile.ui.orders.HistoryFilterActivity;
import lv.lanribex.mobile.ui.orders.OrderInSlsDetailActivity;
import lv.lanribex.mobile.ui.orders.OrdersInSlsFilterActivity;
import lv.lanribex.mobile.widgets.LoadMoreListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @After
    public void reset() throws Exception {
        // PER_PAGE is static and the filters live in AppSettings, so without this reset both would
        // carry into the next test.
        perPage(25);
        AppSettings.getInstance().clearFilters();
    }

    /** The list's page size (the app's 25), small here so demo's two orders take two pages. */
    private static void perPage(int n) throws Exception {
        // Works only while PER_PAGE is a non-final static int. setInt with a null target writes a
        // static field, and a final or non-int field makes it throw.
        Field f = BaseListFragment.class.getDeclaredField("PER_PAGE");
        f.setAccessible(true);
        f.setInt(null, n);
    }

    private static int rows(Activity a) {
        ListView list = (ListView) a.findViewById(android.R.id.list);
        // The load-more footer counts as a list item, so it is subtracted. For example, one order
        // plus the footer gives getCount 2 and 1 row.
        return list.getCount() - list.getFooterViewsCount();
    }

    /** Opens the account's filter screen, lets it set, applies it and hands its result back. */
    private static Activity filter(Activity account, Class<?> screen, int spinner, int position) throws Exception {
        Jobs.pick(account, R.id.filter);
        // next returns the filter intent without starting it. The test therefore starts the screen
        // itself and must deliver its result through receiveResult, as the system would.
        Intent asked = Jobs.next();
        assertEquals(screen.getName(), asked.getComponent().getClassName());
        Activity f = Launch.start(asked);
        ((Spinner) f.findViewById(spinner)).setSelection(position);
        f.findViewById(android.R.id.button1).performClick();
        assertTrue(f.isFinishing());
        // receiveResult calls the account activity's onActivityResult with the filter's result
        // code and data, which is how the new filter reaches the list.
        shadowOf(account).receiveResult(asked, shadowOf(f).getResultCode(), shadowOf(f).getResultIntent());
        return Launch.settle(account, 20);
    }

    @Test
    public void clientOrderHistory() throws Exception {
        // One order per page, so demo's two orders need a second page before both show.
        perPage(1);
        Activity a = Jobs.menu(Jobs.demo(), R.id.menu_account);
        assertEquals(1, rows(a));
        // Scrolled to the end: the row and the list's footer, the footer the last visible.
        LoadMoreListView list = (LoadMoreListView) a.findViewById(android.R.id.list);
        // The arguments are first visible 1, visible count 1 and total 2. Since 1 + 1 reaches the
        // total of 2, the end of the list is in view, and the list asks for the next page.
        list.onScroll(list, 1, 1, 2);
        a = Launch.settle(a, 20);
        assertEquals(2, rows(a));
        // Filter by the service group "Kartes" (spinner: all, Kadastra informācija, Kartes).
        a = filter(a, HistoryFilterActivity.class, R.id.order_text_spinner, 2);
        assertEquals(1, rows(a));
        // Clicking the single remaining row opens its history details.
        shadowOf((ListView) a.findViewById(android.R.id.list)).performItemClick(0);
        a = Launch.settle(a, 20);
        assertTrue(a instanceof HistoryDetailsActivity);
        assertTrue(Launch.texts(a).contains("Zemes robežu plāns"));
        a.findViewById(R.id.related_files).performClick();
        Intent files = shadowOf(a).getNextStartedActivity();
        assertEquals(FilesActivity.class.getName(), files.getComponent().getClassName());
        // Related files get the whole order as a parcelable extra, and its first file must be f2,
        // the one belonging to the filtered order.
        assertEquals("f2", ((OrderData) files.getParcelableExtra(FilesActivity.EXTRA_FILES_DATA)).getFiles().get(0).getId());
        // Related orders opens the SLS orders tied to this history entry: exactly one,
        // SLS-2024-0002.
        a.findViewById(R.id.related_orders).performClick();
        a = Launch.settle(a, 20);
        assertTrue(a instanceof MyOrdersInSLSActivity);
        assertEquals(1, rows(a));
        assertTrue(Launch.texts(a).contains("SLS-2024-0002"));
    }

    @Test
    public void paisOrders() throws Exception {
        Activity a = Jobs.menu(Jobs.demo(), R.id.menu_account);
        // btnPaisOrder switches to the SLS order list, which shows both demo orders.
        a.findViewById(R.id.btnPaisOrder).performClick();
        a = Launch.settle(a, 20);
        assertEquals(2, rows(a));
        // Status "New": spinner entries are "-", then the statuses in OrdersInSlsFilterActivity's order.
        a = filter(a, OrdersInSlsFilterActivity.class, R.id.history_filter_order_status, 6);
        assertEquals(1, rows(a));
        shadowOf((ListView) a.findViewById(android.R.id.list)).performItemClick(0);
        a = Launch.settle(a, 20);
        assertTrue(Launch.texts(a).contains("SLS-2024-0002"));
        a.findViewById(R.id.files_button).performClick();
        Intent files = shadowOf(a).getNextStartedActivity();
        assertEquals(OrderInSlsFilesActivity.class.getName(), files.getComponent().getClassName());
        assertEquals(1, ((OrderInSls) files.getParcelableExtra(OrderInSlsFilesActivity.EXTRA_FILES_DATA)).getFiles().size());
        a.findViewById(R.id.invoices_button).performClick();
        Intent bills = shadowOf(a).getNextStartedActivity();
        assertEquals("b2", ((OrderInSls) bills.getParcelableExtra(OrderInSlsFilesActivity.EXTRA_BILLS_DATA)).getBills().get(0).getId());
        a.findViewById(R.id.related_service_button).performClick();
        assertEquals("5002", shadowOf(a).getNextStartedActivity().getStringExtra("history_id"));
    }

    /** The saved service group shows again on the filter screen, so applying the filter unchanged keeps it. */
    @Test
    public void historyFilterKeepsTheSavedServiceGroup() throws Exception {
        Activity a = filter(Jobs.menu(Jobs.demo(), R.id.menu_account), HistoryFilterActivity.class, R.id.order_text_spinner, 2);
        assertEquals(1, rows(a));
        Jobs.pick(a, R.id.filter);
        Intent asked = Jobs.next();
        Activity f = Launch.start(asked);
        assertEquals("Kartes", ((Spinner) f.findViewById(R.id.order_text_spinner)).getSelectedItem());
        f.findViewById(android.R.id.button1).performClick();
        shadowOf(a).receiveResult(asked, shadowOf(f).getResultCode(), shadowOf(f).getResultIntent());
        assertEquals(1, rows(Launch.settle(a, 20)));
    }

    /** Order details already showing, asked again for another order: they show that one. */
    @Test
    public void orderDetailsShowTheNewlyAskedOrder() throws Exception {
        Jobs.demo();
        Intent first = new Intent(RuntimeEnvironment.getApplication(), OrderInSlsDetailActivity.class).putExtra("order_id", "SLS-2024-0001");
        // Built under a controller rather than through Launch, so newIntent reaches the same
        // running instance.
        ActivityController<OrderInSlsDetailActivity> c = Robolectric.buildActivity(OrderInSlsDetailActivity.class, first).setup();
        assertTrue(Launch.texts(Launch.settle(c.get(), 20)).contains("SLS-2024-0001"));
        // Copies the first intent and replaces only order_id. The check below also requires the
        // old number to be gone, so the screen must replace its content rather than add to it.
        c.newIntent(new Intent(first).putExtra("order_id", "SLS-2024-0002"));
        String texts = Launch.texts(Launch.settle(c.get(), 20));
        assertTrue(texts, texts.contains("SLS-2024-0002") && !texts.contains("SLS-2024-0001"));
    }

    /** Points the app at a path of the server that answers 404, so every request fails with a retryable error. */
    private static String breakServer() {
        // The app takes its server address from this property, and the old base is returned so
        // that retry can restore it. Calling this twice without restoring in between would append
        // "/gone" twice.
        String base = System.getProperty("lanribex.server");
        System.setProperty("lanribex.server", base + "/gone");
        return base;
    }

    /** Restores the server and presses Retry on the error dialog. */
    private static Activity retry(Activity a, String base) {
        System.setProperty("lanribex.server", base);
        // The address is restored before Retry is pressed, so the repeated request reaches the
        // working server. The positive button must read R.string.retry.
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.retry), error.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return Launch.settle(a, 20);
    }

    @Test
    public void retryAfterAFailedLoadShowsTheListAndTheDetails() throws Exception {
        Activity map = Jobs.demo();
        String base = breakServer();
        Activity a = Jobs.menu(map, R.id.menu_account);
        // The failed load leaves the list empty.
        assertEquals(0, rows(a));
        assertEquals(2, rows(retry(a, base)));
        breakServer();
        // The details screen is started directly with history id 5002 while the address is broken,
        // so its own load fails and offers Retry too.
        a = Launch.settle(Launch.start(new Intent(a, HistoryDetailsActivity.class).putExtra("history_id", "5002")), 20);
        assertTrue(Launch.texts(retry(a, base)).contains("Zemes robežu plāns"));
    }
}
