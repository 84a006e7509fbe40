/*
 * Stand-in of the outside payment service's pages (Latvija.lv bank link "viss", "mobilly", and
 * bills paid by "viss"), served by LocalServer under /service/pay (the "url" of payment/create and
 * payment/bill). It takes no payment: each page says it is a stand-in and shows the transaction
 * as unpaid; only a test's LocalServer.markPaid(id) marks it paid. The page links back to the
 * app's return address as the app's WebView flow expects: the posted REDIRECT_URL for "mobilly"
 * (lv.lanribex.mobapp://service/payment?transaction_id=T), else
 * http://<host>/service/payment?transaction_id=T, whose page here only shows the status.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Map;

final class PaymentPages {
    private PaymentPages() {
    }

    static void handle(HttpExchange ex, String path, Map<String, String> p) throws IOException {
        String id = p.containsKey("TRANS_ID") ? p.get("TRANS_ID") : p.get("transaction_id");
        LocalServer.Tx t = id == null ? null : LocalServer.TRANSACTIONS.get(id);
        if (t == null) {
            LocalServer.send(ex, 404, "text/html; charset=utf-8", "<!DOCTYPE html><html><body><p>Unknown transaction.</p></body></html>");
            return;
        }
        String back = p.containsKey("REDIRECT_URL") ? p.get("REDIRECT_URL")
                : "http://" + ex.getRequestHeaders().getFirst("Host") + "/service/payment?transaction_id=" + t.id;
        String what = t.billId != null ? "bill " + t.billId : t.service + (t.objects != null ? " " + t.objects : "");
        LocalServer.send(ex, 200, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><title>Payment</title></head><body>"
                + "<h1>" + ("mobilly".equals(t.method) ? "Mobilly" : "Latvija.lv") + " payment</h1>"
                + "<p>Stand-in of the outside payment service (local test server). No payment is taken here.</p>"
                + "<p>Transaction " + t.id + " (" + what + "): " + (t.paid ? "paid" : "unpaid") + ".</p>"
                + (path.equals("/service/payment") ? "" : "<p><a href=\"" + back + "\">Return to Lanribex.lv</a></p>")
                + "</body></html>");
    }
}
