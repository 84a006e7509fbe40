/*
 * Exercises paid services, payment status polling and file screens against the local server. Tests
 * open screens with Launch, then wait with short real sleeps plus main-looper idling until a
 * condition holds. They inspect dialogs, started intents, scheduled alarms and notifications
 * through Robolectric shadows. payPage is the shared route for a public user's payment: it opens
 * the market, feeds the served payment page to the WebView client and its JavaScript interface,
 * and returns the page's link back to the app. poll then takes the place of AlarmManager, firing
 * the status alarm and running PaymentStatusService for each start. setUp starts the server, sets
 * the server timestamp to now and empties the download directory.
 */
package lv.lanribex.mobile.ui.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.ProgressDialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.Gson;

import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lv.lanribex.mobile.Launch;
import lv.lanribex.mobile.R;
import lv.lanribex.mobile.api.core.HttpUtils;
import lv.lanribex.mobile.helpers.UrlHelper;
import lv.lanribex.mobile.loaders.Downloader;
import lv.lanribex.mobile.models.PaymentStatusResponse;
import lv.lanribex.mobile.models.data.FileData;
import lv.lanribex.mobile.storage.AppSettings;
import lv.lanribex.mobile.ui.FileItem;
import lv.lanribex.mobile.ui.FilesActivity;
import lv.lanribex.mobile.ui.HistoryDetailsActivity;
import lv.lanribex.mobile.ui.MyFilesDialog;
import lv.lanribex.mobile.ui.OrderInSlsFilesActivity;
import lv.lanribex.mobile.ui.authorize.AuthPublic;
import lv.lanribex.mobile.ui.authorize.AuthorizeActivity;
import lv.lanribex.mobile.ui.orders.OrderInSlsDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.LocalServer;

/** Paid services, payments and files, against the local server and its payment stand-in pages. */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shadow of the app's AlarmManager, shared by payPage, poll and the tests that check the
     * status alarm.
     */
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(AlarmManager.class));

    @Before
    public void setUp() throws Exception {
        Launch.server();
        // The server timestamp is set to the current time before any screen is opened.
        HttpUtils.SERVER_TIMESTAMP = System.currentTimeMillis();
        // listFiles returns null when the directory does not exist, hence the empty array;
        // emptying it lets myFilesListsTheFileDownloadedAfterPayment treat the first file as the
        // one just downloaded.
        File[] old = new File(Downloader.STORAGE_PATH).listFiles();
        for (File f : old == null ? new File[0] : old)
            f.delete();
    }

    /**
     * Each step sleeps 20 ms of real time so background threads such as HTTP calls can progress,
     * then advances the main looper by 100 ms; idle(2) is 40 ms real and 200 ms of looper time.
     */
    static void idle(int steps) throws InterruptedException {
        for (int i = 0; i < steps; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Idles until the condition holds (at most 300 steps). */
    static void until(BooleanSupplier done) throws InterruptedException {
        // 300 steps are about 6 s real and 30 s of looper time; when the condition never holds it
        // simply returns and the following assertion fails.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++)
            idle(1);
    }

    static String get(String url) throws Exception {
        // Reads the whole body as UTF-8; an HTTP error status throws.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The link back to the app on a stand-in payment page. */
    static String link(String page) {
        // Takes the first href value in the page, or null when there is none.
        Matcher m = Pattern.compile("href=\"([^\"]*)\"").matcher(page);
        return m.find() ? m.group(1) : null;
    }

    static AlertDialog dialog() {
        // Robolectric's latest alert dialog, even if already dismissed; a ProgressDialog is also
        // an AlertDialog, which is why callers wait until the latest one is not a ProgressDialog.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Signs in on the Lanribex.lv tab of the login screen opened by the intent; returns the screen the app opens next. */
    private Intent login(Intent intent, String user, String password) throws InterruptedException {
        // Only the intent's class is replaced, so its action and extras, such as INTENT_TO_BUY
        // with a service code, reach the login screen.
        Activity auth = Launch.start(intent.setClass(app, AuthorizeActivity.class));
        auth.findViewById(R.id.tab_lanribex).performClick();
        ((EditText) auth.findViewById(R.id.editUsername)).setText(user);
        ((EditText) auth.findViewById(R.id.editPassword)).setText(password);
        auth.findViewById(R.id.btnSignIn).performClick();
        // Waits past the progress dialog to the sign-in result and accepts it.
        until(() -> dialog() != null && !(dialog() instanceof ProgressDialog));
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // peekNextStartedActivity leaves the intent queued; the next line then takes it.
        until(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    /** Waits until the market screen shows the price and its payment buttons. */
    static Activity priced(Activity market) throws InterruptedException {
        // The payment button becoming visible is the sign that the price has loaded.
        until(() -> market.findViewById(R.id.btnLatvija).getVisibility() == View.VISIBLE);
        return market;
    }

    /** The market screen for TXT_DATA of the object as "Buy more data" opens it, for a public session made as the app makes it. */
    private Activity publicMarket(String object) throws InterruptedException {
        // A public session is made on a throwaway activity; the market is opened only after rights
        // have arrived.
        new AuthPublic(Robolectric.buildActivity(FragmentActivity.class).setup().get(), null).generateSession();
        until(() -> !AppSettings.getInstance().getRights().isEmpty());
        return priced(Launch.start(new Intent(app, MarketActivity.class).putExtra("serviceCode", "TXT_DATA").putExtra("cadsrNum", object)));
    }

    /**
     * A public user buys TXT_DATA of a parcel via Latvija.lv: the market screen loads the stand-in payment page,
     * the app reads the transaction from it and the user follows its link back. Returns that link.
     */
    private String payPage() throws Exception {
        Activity market = publicMarket("01000011001");
        market.findViewById(R.id.btnLatvija).performClick();
        WebView web = market.findViewById(R.id.webViewPayments);
        // The shadow WebView renders nothing, so the test waits for the URL it was asked to load
        // and fetches that page itself.
        until(() -> shadowOf(web).getLastLoadedUrl() != null);
        String url = shadowOf(web).getLastLoadedUrl(), page = get(url);
        assertTrue(page, page.contains("Stand-in of the outside payment service") && page.contains("unpaid"));
        WebViewClient client = shadowOf(web).getWebViewClient();
        // The page-started and page-finished callbacks run first, then the page is handed to the
        // JavaScript interface wrapped in a head element.
        client.onPageStarted(web, url, null);
        client.onPageFinished(web, url);
        ((MarketActivity.MarketFragment.MyJavaScriptInterface) shadowOf(web).getJavascriptInterface("HTMLOUT"))
                .processHTML("<head>" + page + "</head>");
        // Handling the page schedules the status alarm with an interval of 5000 ms.
        assertEquals(5000, alarms.peekNextScheduledAlarm().interval);
        String back = link(page);
        // The client returns true for the link back, meaning the app handles it instead of the
        // WebView.
        assertTrue(client.shouldOverrideUrlLoading(web, back));
        idle(2);
        // After the link is followed, the dialog waiting for the payment is shown with the
        // my-files text.
        assertEquals(app.getString(R.string.dialog_waiting_for_paiment_text_my_files), shadowOf(dialog()).getMessage());
        return back;
    }

    /** Fires the status alarm every 5 s as AlarmManager does, until it is cancelled; returns the number of polls. */
    private int poll() throws InterruptedException {
        // One controller serves every poll, so mTransactionMap keeps its entries between starts.
        ServiceController<PaymentStatusService> service = Robolectric.buildService(PaymentStatusService.class).create();
        int polls = 0;
        while (alarms.peekNextScheduledAlarm() != null) {
            // Five seconds of looper time pass before each fire; an alarm cancelled in that time
            // ends the loop without another poll.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            if (alarms.peekNextScheduledAlarm() == null)
                break;
            alarms.fireAlarm(alarms.peekNextScheduledAlarm());
            Intent start = shadowOf(app).getNextStartedService();
            // Each start gets the next start id, 1, 2 and so on, which is also the count returned.
            service.withIntent(start).startCommand(0, ++polls);
            Map<String, PaymentStatusService.OrderStatus> pending = service.get().mTransactionMap;
            String id = start.getStringExtra("transaction_id");
            // Waits until the transaction has left the map or has a repeat count above zero.
            until(() -> !pending.containsKey(id) || pending.get(id).getRepeatCount() > 0);
        }
        return polls;
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(NotificationManager.class);
    }

    @Test
    public void freeServiceGivesFilesWithoutPayment() throws Exception {
        Activity market = priced(Launch.start(login(new Intent(AuthorizeActivity.INTENT_TO_BUY)
                .putExtra("serviceCode", "TXT_DATA").putExtra("cadsrNum", "01009001005"), "anna", "anna123")));
        assertTrue(Launch.texts(market), Launch.texts(market).contains("0.00 EUR"));
        market.findViewById(R.id.btnLatvija).performClick();
        // The zero-price payment button starts the file screen directly.
        until(() -> shadowOf(app).peekNextStartedActivity() != null);
        Activity files = Launch.settle(market, 10);
        assertTrue(files instanceof FilesActivity);
        assertTrue(Launch.texts(files), Launch.texts(files).contains("txt_data_"));
        // No status alarm is scheduled when nothing is paid.
        assertNull(alarms.peekNextScheduledAlarm());
    }

    @Test
    public void naturalPersonDataAsksToSignInInsteadOfPaying() throws Exception {
        publicMarket("13000031003").findViewById(R.id.btnLatvija).performClick();
        // The message asks the public user to sign in, and accepting it opens the login screen to
        // buy for the same object.
        until(() -> !(dialog() instanceof ProgressDialog));
        assertTrue(shadowOf(dialog()).getMessage().toString().startsWith("To protect natural person data,"));
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(1);
        Intent auth = shadowOf(app).getNextStartedActivity();
        assertEquals(AuthorizeActivity.INTENT_TO_BUY + " 13000031003", auth.getAction() + " " + auth.getStringExtra("cadsrNum"));
        // No payment is started, so no status alarm is scheduled.
        assertNull(alarms.peekNextScheduledAlarm());
    }

    @Test
    public void unpaidPaymentPollsAtMost15TimesAndSaysSo() throws Exception {
        String back = payPage();
        int polls = poll();
        // The polling stops by itself after at most 15 polls, and an unpaid payment posts no
        // notification.
        assertTrue("polls " + polls, polls > 0 && polls <= 15);
        assertEquals(0, shadowOf(notifications()).size());
        // replaceAll(".*=", "") keeps what follows the last '=', the transaction id: a link ending
        // in id=T7 gives T7; the page at that link reports the id, service and object as unpaid.
        assertTrue(get(back).contains(back.replaceAll(".*=", "") + " (TXT_DATA 01000011001): unpaid"));
    }

    @Test
    public void paidPaymentNotifiesAndOpensTheFiles() throws Exception {
        // The payment is marked paid before polling, so the first poll sees it and the alarm is
        // cancelled after exactly one poll.
        LocalServer.markPaid(payPage().replaceAll(".*=", ""));
        assertEquals(1, poll());
        Notification n = shadowOf(notifications()).getAllNotifications().get(0);
        assertEquals(app.getString(R.string.payment_success), shadowOf(n).getContentTitle());
        // Starting the intent saved in the notification leads, after settling, to the file screen.
        Activity files = Launch.settle(Launch.start(shadowOf(n.contentIntent).getSavedIntent()), 10);
        assertTrue(files instanceof FilesActivity);
        assertTrue(Launch.texts(files), Launch.texts(files).contains("---txt_data_"));
    }

    @Test
    public void myFilesListsTheFileDownloadedAfterPayment() throws Exception {
        LocalServer.markPaid(payPage().replaceAll(".*=", ""));
        poll();
        File dir = new File(Downloader.STORAGE_PATH), stored;
        // The file arrives on a background download, so the test waits for the directory to fill.
        until(() -> dir.list().length > 0);
        stored = dir.listFiles()[0];
        // The stored name must match pf, digits, ---txt_data_, digits and .pdf, for example
        // pf12---txt_data_3.pdf.
        assertTrue(stored.getName(), stored.getName().matches("pf\\d+---txt_data_\\d+\\.pdf"));
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Settling without an activity lets the dialog opened by the button show.
        Launch.settle(null, 5);
        Dialog my = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof MyFilesDialog).findFirst().get();
        ListView list = my.findViewById(R.id.lvFiles);
        // The stored file is the last item in the my-files list.
        assertEquals(stored, ((FileItem) list.getAdapter().getItem(list.getAdapter().getCount() - 1)).getFile());
    }

    @Test
    public void billOfAnOrderIsPaidOnThePaymentPage() throws Exception {
        // A second account signs in with an empty intent; the screen the app opens next is not
        // used.
        login(new Intent(), "demo", "demo123");
        Activity order = Launch.start(new Intent(app, OrderInSlsDetailActivity.class).putExtra("order_id", "SLS-2024-0002"));
        // The invoices button gets its listener only after the order has loaded.
        until(() -> order.findViewById(R.id.invoices_button).hasOnClickListeners());
        order.findViewById(R.id.invoices_button).performClick();
        Activity bills = Launch.settle(order, 10);
        assertTrue(bills instanceof OrderInSlsFilesActivity);
        ListView list = bills.findViewById(R.id.listview);
        // The first bill's row is built through the adapter and its pay button pressed.
        list.getAdapter().getView(0, null, list).findViewById(R.id.buttonPay).performClick();
        until(() -> shadowOf(app).peekNextStartedActivity() != null);
        Activity market = Launch.settle(bills, 10);
        WebView web = market.findViewById(R.id.webViewPayments);
        until(() -> shadowOf(web).getLastLoadedUrl() != null);
        String page = get(shadowOf(web).getLastLoadedUrl());
        assertTrue(page, page.contains("(bill b2): unpaid"));
        // The status alarm polls the same transaction id as the one in the page's link back.
        assertEquals(link(page).replaceAll(".*=", ""),
                shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent().getStringExtra("transaction_id"));
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link(page));
        idle(2);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(1);
        Intent back = shadowOf(app).getNextStartedActivity();
        // Accepting the dialog after the link returns to the same order's detail screen.
        assertEquals("SLS-2024-0002", back.getStringExtra("order_id"));
        assertEquals(OrderInSlsDetailActivity.class.getName(), back.getComponent().getClassName());
    }

    @Test
    public void fileIsDownloadedOpenedMailedAndSharedWithAudit() throws Exception {
        login(new Intent(), "demo", "demo123");
        Activity history = Launch.start(new Intent(app, HistoryDetailsActivity.class).putExtra("history_id", "5001"));
        // The related-files button gets its listener once the history entry has loaded.
        until(() -> history.findViewById(R.id.related_files).hasOnClickListeners());
        history.findViewById(R.id.related_files).performClick();
        Activity files = Launch.settle(history, 10);
        ListView list = files.findViewById(R.id.list);
        list.performItemClick(null, 0, 0);
        // The first menu item downloads the file and opens it; the open intent is wrapped as
        // EXTRA_INTENT of the started intent.
        shadowOf(dialog()).clickOnItem(0);
        until(() -> shadowOf(app).peekNextStartedActivity() != null);
        File pdf = new File(Downloader.STORAGE_PATH, "izzina_240001.pdf");
        assertTrue(pdf.exists());
        Intent open = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW + " " + pdf.getPath(), open.getAction() + " " + open.getData().getPath());
        list.performItemClick(null, 0, 0);
        // The second item asks for an address, and the server records the mail as the address and
        // the file id.
        shadowOf(dialog()).clickOnItem(1);
        idle(1);
        ((EditText) dialog().findViewById(R.id.email)).setText("janis@example.lv");
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(() -> !LocalServer.mails().isEmpty());
        assertEquals("[janis@example.lv f1]", LocalServer.mails().toString());
        list.performItemClick(null, 0, 0);
        // The third item starts a share intent, and the server records an audit with the action
        // and the file id.
        shadowOf(dialog()).clickOnItem(2);
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        until(() -> !LocalServer.audits().isEmpty());
        assertEquals("[ORDER_FILE_SHARE f1]", LocalServer.audits().toString());
    }

    /** The server keeps answering "processing" while the alarm restarts the service: the 16th reply ends the polling. */
    @Test
    public void processingPaymentPollingGivesUpAfter15Replies() throws Exception {
        String id = payPage().replaceAll(".*=", "");
        ServiceController<PaymentStatusService> service = Robolectric.buildService(PaymentStatusService.class).create();
        // Each round fires the alarm, starts the service and waits for that transaction's repeat
        // count to rise; after the sixteenth reply no alarm is left.
        for (int polls = 1; polls <= 16; polls++) {
            alarms.fireAlarm(alarms.peekNextScheduledAlarm());
            service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, polls);
            PaymentStatusService.OrderStatus status = service.get().mTransactionMap.get(id);
            int before = status.getRepeatCount();
            until(() -> status.getRepeatCount() > before);
        }
        assertNull(alarms.peekNextScheduledAlarm());
    }

    /** A paid payment's notification, then another payment the server rejects: its notification opens its own status. */
    @Test
    public void rejectedPaymentAfterAPaidOneOpensItsOwnStatus() throws Exception {
        LocalServer.markPaid(payPage().replaceAll(".*=", ""));
        // The first payment is paid and polled to its end before the second one is made.
        poll();
        String id = payPage().replaceAll(".*=", "");
        ServiceController<PaymentStatusService> service = Robolectric.buildService(PaymentStatusService.class).create();
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 1);
        // One poll of the second payment puts it in the map before the rejection is handed to the
        // service.
        until(() -> service.get().mTransactionMap.get(id).getRepeatCount() > 0);
        PaymentStatusResponse rejected = new PaymentStatusResponse(PaymentStatusService.REJECTED, null, null);
        rejected.setTransactionId(id);
        // A message with what 1 and a REJECTED response for that id is sent to the service's
        // handler.
        service.get().handler.obtainMessage(1, rejected).sendToTarget();
        idle(1);
        Intent open = shadowOf(shadowOf(notifications()).getAllNotifications().get(0).contentIntent).getSavedIntent();
        // The notification read at index 0 must open the status of the rejected payment.
        assertEquals(PaymentStatusService.REJECTED, open.getBundleExtra("Status").getString("PaymentStatus"));
    }

    /** The payment page of a bill does not load: the wait dialog goes and the screen says the payment failed. */
    @Test
    public void paymentPageThatFailsToLoadSaysSo() throws Exception {
        // Local port 1 is the address this test expects to fail to load.
        Launch.start(new Intent(app, MarketActivity.class).putExtra("fromBills", true)
                .putExtra("url", "http://127.0.0.1:1/service/pay").putExtra("transactionId", "T1"));
        until(() -> !(dialog() instanceof ProgressDialog));
        assertEquals(app.getString(R.string.payment_failed), shadowOf(dialog()).getMessage());
        // No progress dialog may be left showing after the failure.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
    }

    @Test
    public void fileTheServerRefusesToTheStatusServiceIsToldInAToast() throws Exception {
        // The downloader gets the service, not an Activity, as its context, with a session the
        // server refuses.
        PaymentStatusService service = Robolectric.buildService(PaymentStatusService.class).create().get();
        AppSettings.getInstance().setSessionId("expired");
        AppSettings.getInstance().setLanguage("lv");
        FileData file = new Gson().fromJson("{\"id\": \"f1\", \"filename\": \"izzina_240001.pdf\"}", FileData.class);
        new Downloader(service, file, Downloader.Target.download).execute(UrlHelper.getGisDownloadUrl());
        // Waits for a toast or a dialog, whichever comes first.
        until(() -> ShadowToast.getTextOfLatestToast() != null || dialog() != null);
        assertEquals(app.getString(R.string.no_such_file), ShadowToast.getTextOfLatestToast());
        assertNull("no dialog without an Activity window", dialog());
    }

    @Test
    public void paymentPageCutOffWhileLoadingIsNotShown() throws Exception {
        // Port 0 lets the system choose a free port.
        ServerSocket cut = new ServerSocket(0);
        Thread server = new Thread(() -> {
            try (Socket s = cut.accept()) {
                s.getInputStream().read(new byte[8192]);
                // The reply announces 5000 bytes of body but sends only a few before the
                // connection is dropped.
                s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 5000\r\n\r\n<html><body>Pay".getBytes(StandardCharsets.UTF_8));
                // A linger time of zero makes the socket's close reset the connection instead of
                // closing it normally.
                s.setSoLinger(true, 0); // the connection drops
            } catch (Exception ignored) {
            }
        });
        server.start();
        Activity market = Launch.start(new Intent(app, MarketActivity.class).putExtra("serviceCode", "TXT_DATA")
                .putExtra("url", "http://127.0.0.1:" + cut.getLocalPort() + "/pay").putExtra("transactionId", "t1"));
        // Waits up to 10 s for the server thread to finish.
        server.join(10000);
        idle(10);
        // A page cut off while loading leaves no loaded URL in the WebView.
        assertNull(shadowOf((WebView) market.findViewById(R.id.webViewPayments)).getLastLoadedUrl());
        cut.close();
    }
}
