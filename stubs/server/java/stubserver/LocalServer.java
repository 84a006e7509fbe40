/*
 * Local stand-in of the app's server, for tests and the start command. A small HTTP server on
 * 127.0.0.1 that answers every path the app's commands call (api/**, loaders/Downloader), working
 * from its own data file stubserver/data.json. Point the app at it by setting the system property
 * "lanribex.server" to the URL start() returns.
 *
 * Paths (all answers are JSON with "success" and "message", except download and the MapServer JSON):
 *   POST /mob/service/<method>                 GIS methods (auth/login, search, cadinfo, payment/..., ...)
 *   POST /mob/service/download                 raw file or bill bytes; 403 for unknown ones
 *   POST /mob-auth/service/<lang>/<sid>        map services list (FMS)
 *   GET|POST /mob-auth/service/<lang>/<sid>/<service>/MapServer?f=json   MapServer description
 *   GET /mob-auth/service/<lang>/<sid>/<service>/MapServer/...  query, identify, tiles: GisServer
 *   GET|POST /mob-auth/service/auth/latvija     Latvija.lv sign-in stand-in page (LatvijaSignIn)
 *   GET|POST /service/pay, /service/payment     payment stand-in pages (PaymentPages)
 *   /arcgis/rest/services/Parcels/FeatureServer/...  feature service of the map SDK's geodatabase tasks: FeatureService
 * Payments stay unpaid ("P") until a test calls markPaid(transactionId).
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public final class LocalServer {
    private static final String GIS = "/mob/service/", FMS = "/mob-auth/service/";
    static final String SESSION_NOT_FOUND = "Session not found!", NOT_FOUND = "Object not found!",
            DENIED = "Permission denied!";
    /** Token parts as ui/authorize/AuthPublic builds them. */
    private static final String APP = "lv.lanribex.mobapp", SECRET = "SESSION_SECRET_PLACEHOLDER";
    /** Request keys that are never search filters. */
    private static final List<String> RESERVED = Arrays.asList("session_id", "language", "page", "per_page");
    /** Filters of the order lists: request key, record field, kind (eq, in, from, to, has). */
    private static final String[][] ORDER_FILTERS = {
            {"search[order_number]", "order_number", "eq"}, {"search[order_out_date_from]", "order_out_date", "from"},
            {"search[order_out_date_to]", "order_out_date", "to"}, {"search[user_order_id]", "user_order_id", "eq"},
            {"search[service_object_identificator]", "service_object_identificator", "has"},
            {"search[status]", "status", "in"}};
    private static final String[][] HISTORY_FILTERS = {
            {"search[id]", "id", "eq"}, {"search[person_name]", "user_name", "has"},
            {"search[client_identificator]", "client_identificator", "has"}, {"search[created_at][from]", "date", "from"},
            {"search[created_at][to]", "date", "to"}, {"search[pais_order_nr]", "pais_order_number", "eq"},
            {"search[services_group_id]", "services_group_id", "eq"}};

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Map<String, Session> SESSIONS = new ConcurrentHashMap<>();
    static final Map<String, Tx> TRANSACTIONS = new ConcurrentHashMap<>();
    private static final List<String> AUDIT = Collections.synchronizedList(new ArrayList<String>());
    private static final List<String> MAILS = Collections.synchronizedList(new ArrayList<String>());
    private static HttpServer server;
    private static String base;
    private static JsonObject data;
    private static int counter;

    static final class Session {
        String id, login, number;
        final List<JsonObject> rights = new ArrayList<>();
    }

    static final class Tx {
        String id, service, objects, method, billId;
        Session session;
        boolean paid;
        JsonObject order;
    }

    private LocalServer() {
    }

    /** Starts the server on a free port with fresh data and returns its base URL. */
    public static synchronized String start() throws IOException {
        stop();
        try (InputStream in = LocalServer.class.getResourceAsStream("/stubserver/data.json")) {
            data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        for (String list : new String[]{"files", "bills"})
            for (JsonElement e : data.getAsJsonArray(list))
                e.getAsJsonObject().addProperty(list.equals("files") ? "size" : "file_size",
                        str(e.getAsJsonObject(), "content").getBytes(StandardCharsets.UTF_8).length);
        SESSIONS.clear();
        TRANSACTIONS.clear();
        AUDIT.clear();
        MAILS.clear();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", LocalServer::handle);
        server.createContext("/arcgis/rest/services/Parcels/FeatureServer", new FeatureService());
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        return base;
    }

    public static synchronized void stop() {
        if (server != null)
            server.stop(0);
        server = null;
    }

    /** The only way a payment becomes paid: a test's own call. Delivers what was bought. */
    public static void markPaid(String transactionId) {
        Tx t = TRANSACTIONS.get(transactionId);
        if (t != null && !t.paid) {
            t.paid = true;
            fulfil(t);
        }
    }

    /** Audit events received, as "EVENT comment". */
    public static List<String> audits() {
        return new ArrayList<>(AUDIT);
    }

    /** Files sent by e-mail, as "address fileId". */
    public static List<String> mails() {
        return new ArrayList<>(MAILS);
    }

    public static void main(String[] args) throws IOException {
        System.out.println(start());
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> p = params(ex);
            if (path.equals(GIS + "download"))
                download(ex, p);
            else if (path.startsWith(GIS))
                send(ex, 200, "application/json; charset=utf-8", GSON.toJson(gis(path.substring(GIS.length()), p)));
            else if (path.equals(FMS + "auth/latvija"))
                LatvijaSignIn.handle(ex, p);
            else if (path.startsWith(FMS))
                fms(ex, path.substring(FMS.length()).split("/"), p);
            else if (path.startsWith("/service/pay"))
                PaymentPages.handle(ex, path, p);
            else
                send(ex, 404, "text/plain", "Not found");
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    private static JsonObject gis(String method, Map<String, String> p) {
        if (method.equals("auth/login"))
            return login(p);
        Session s = SESSIONS.get(String.valueOf(p.get("session_id")));
        if (s == null)
            return fail(SESSION_NOT_FOUND);
        String lang = p.get("language");
        switch (method) {
            case "auth/logout":
                SESSIONS.remove(s.id);
                return ok();
            case "auth/rights":
                return ok("data", rights(s));
            case "disclaimer":
                JsonObject d = data.getAsJsonObject("disclaimer");
                JsonObject r = ok();
                r.addProperty("message", str(d, d.has(lang) ? lang : "lv"));
                r.add("version", d.get("version"));
                return r;
            case "service_groups":
                return ok("data", data.get("service_groups"));
            case "payment/price":
                return price(s, p);
            case "payment/create":
                return pay(s, p, lang);
            case "payment/bill":
                return payBill(s, p, lang);
            case "payment/status":
                return status(p);
            case "cadinfo":
                return info(p, lang);
            case "cadsummary":
                return summary(p);
            case "search":
                return search(s, p);
            case "user_orders":
                return page(filter(mine(s, "history"), p, HISTORY_FILTERS), p, "orders");
            case "user_orders/item":
                return one(find(mine(s, "history"), "id", p.get("id")));
            case "orders":
                return page(filter(mine(s, "orders"), p, ORDER_FILTERS), p, "objects");
            case "sls_orders":
                return page(filter(mine(s, "orders"), p, ORDER_FILTERS), p, "orders");
            case "sls_orders/item":
                JsonObject o = find(mine(s, "orders"), "identificator", p.get("order_id"));
                return one(o != null ? o : find(mine(s, "orders"), "order_number", p.get("order_id")));
            case "properties":
            case "my_properties":
                return page(myProperties(s), p, "objects");
            case "my_properties/coords":
                return coords(s);
            case "file/email":
                return email(s, p);
            case "audit":
                AUDIT.add(p.get("event") + " " + p.get("comment"));
                return ok();
            default:
                if (method.startsWith("search/advanced/"))
                    return advanced(method.substring("search/advanced/".length()), p);
                return fail("Unknown method: " + method);
        }
    }

    // ---- sessions and rights

    private static JsonObject login(Map<String, String> p) {
        Session s;
        if (p.get("token") != null) {
            if (!tokenOk(p.get("token")))
                return fail("Wrong token!");
            s = newSession(null);
        } else if (p.get("username") != null) {
            JsonObject u = find(list("users"), "login", p.get("username").trim());
            String password = p.get("password") == null ? "" : p.get("password").trim();
            if (u == null || !str(u, "password").equals(password))
                return fail("Wrong username or password!");
            s = newSession(str(u, "login"));
        } else {
            s = SESSIONS.get(String.valueOf(p.get("session_id")));
            if (s == null)
                return fail(SESSION_NOT_FOUND);
        }
        JsonObject r = ok();
        r.addProperty("session_id", s.id);
        r.addProperty("session_number", s.number);
        JsonObject u = user(s), d = new JsonObject();
        d.addProperty("single_payments", u == null || u.get("single_payments").getAsBoolean());
        if (u != null) {
            d.add("email", u.get("email"));
            d.add("person_name", u.get("person_name"));
            d.add("login", u.get("login"));
        }
        r.add("data", d);
        return r;
    }

    /** Same formula as AuthPublic; the current and the previous five-minute window pass. */
    private static boolean tokenOk(String token) {
        long window = System.currentTimeMillis() / 1000 / 300;
        String prefix = md5(APP) + SECRET;
        return token.equals(md5(prefix + window)) || token.equals(md5(prefix + (window - 1)));
    }

    static synchronized Session newSession(String login) {
        Session s = new Session();
        s.id = UUID.randomUUID().toString().replace("-", "");
        s.login = login;
        s.number = String.valueOf(++counter);
        SESSIONS.put(s.id, s);
        return s;
    }

    private static JsonObject user(Session s) {
        return s.login == null ? null : find(list("users"), "login", s.login);
    }

    /** Owner mark of records a session creates: the login, or the session id for a public user. */
    private static String who(Session s) {
        return s.login != null ? s.login : s.id;
    }

    private static JsonArray rights(Session s) {
        JsonObject u = user(s);
        JsonArray r = new JsonArray();
        for (JsonElement e : u != null ? u.getAsJsonArray("rights") : data.getAsJsonArray("public_rights")) {
            String[] ca = e.getAsString().split("/");
            JsonObject right = new JsonObject();
            right.addProperty("controller", ca[0]);
            right.addProperty("action", ca[1]);
            right.addProperty("free", true);
            r.add(right);
        }
        synchronized (s.rights) {
            for (JsonObject right : s.rights)
                try { // a bought right is dropped once it has expired
                    if (new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ROOT).parse(str(right, "expires")).after(new Date()))
                        r.add(right);
                } catch (java.text.ParseException e) {
                    r.add(right);
                }
        }
        return r;
    }

    private static JsonObject right(Session s, String action) {
        JsonObject found = null;
        for (JsonElement e : rights(s))
            if (action.equals(str(e.getAsJsonObject(), "action")))
                found = e.getAsJsonObject();
        return found;
    }

    // ---- map services (FMS)

    private static void fms(HttpExchange ex, String[] parts, Map<String, String> p) throws IOException {
        Session s = parts.length > 1 ? SESSIONS.get(parts[1]) : null;
        if (parts.length == 2) {
            if (s == null) {
                send(ex, 200, "application/json; charset=utf-8", GSON.toJson(fail(SESSION_NOT_FOUND)));
                return;
            }
            JsonArray services = new JsonArray();
            for (JsonObject svc : list("services")) {
                JsonObject c = svc.deepCopy();
                c.addProperty("url", FMS + parts[0] + "/" + s.id + "/" + str(svc, "path"));
                JsonObject own = right(s, str(svc.getAsJsonObject("right"), "action"));
                if (own != null)
                    c.add("right", own);
                c.remove("path");
                c.remove("layers");
                services.add(c);
            }
            send(ex, 200, "application/json; charset=utf-8", GSON.toJson(ok("data", services)));
            return;
        }
        String path = parts.length > 3 ? parts[2] + "/" + parts[3] : "";
        JsonObject svc = find(list("services"), "path", path);
        if (svc == null) {
            send(ex, 404, "application/json", "{\"error\":{\"code\":404,\"message\":\"Not found\"}}");
            return;
        }
        if (s == null || !svc.getAsJsonObject("right").get("free").getAsBoolean()
                && right(s, str(svc.getAsJsonObject("right"), "action")) == null) {
            send(ex, 403, "application/json", "{\"error\":{\"code\":403,\"message\":\"" + DENIED + "\"}}");
            return;
        }
        if (parts.length == 4) {
            JsonObject d = new JsonObject();
            // The version, layer scales and full extent are the same fixed values for every
            // service, whereas an ArcGIS MapServer reports its own version and the extent of its
            // own data.
            d.addProperty("currentVersion", 10.51);
            d.addProperty("supportsDynamicLayers", "dynamic".equals(str(svc, "serviceType")));
            JsonArray layers = new JsonArray();
            JsonArray names = svc.getAsJsonArray("layers");
            for (int i = 0; i < names.size(); i++) {
                JsonObject l = new JsonObject();
                l.addProperty("id", i);
                l.add("name", names.get(i));
                l.addProperty("parentLayerId", -1);
                l.addProperty("defaultVisibility", true);
                l.add("subLayerIds", null);
                l.addProperty("minScale", 0);
                l.addProperty("maxScale", 0);
                layers.add(l);
            }
            d.add("layers", layers);
            d.addProperty("minScale", 0);
            d.addProperty("maxScale", 0);
            d.add("spatialReference", JsonParser.parseString("{\"wkid\":3059}"));
            d.add("fullExtent", JsonParser.parseString(
                    "{\"xmin\":300000,\"ymin\":160000,\"xmax\":770000,\"ymax\":450000,\"spatialReference\":{\"wkid\":3059}}"));
            send(ex, 200, "application/json; charset=utf-8", GSON.toJson(d));
            return;
        }
        GisServer.serve(ex, svc, Arrays.copyOfRange(parts, 4, parts.length), p, data);
    }

    // ---- objects, addresses, search

    private static JsonObject info(Map<String, String> p, String lang) {
        JsonObject labels = data.getAsJsonObject("labels");
        labels = labels.getAsJsonObject(labels.has(lang) ? lang : "lv");
        JsonObject d = new JsonObject(), objs = new JsonObject();
        String code = p.get("code");
        if ("address".equals(p.get("object_type"))) {
            JsonObject a = find(list("addresses"), "address_code", code);
            if (a == null)
                return fail(NOT_FOUND);
            d.add(str(labels, "address"), a.get("full_address"));
            if (a.has("building"))
                objs.add("buildings", array(str(a, "building")));
            d.add("objects", objs);
            return ok("data", d);
        }
        JsonObject o = find(list("objects"), "cad_num", code);
        if (o == null)
            return fail(NOT_FOUND);
        String type = str(o, "object_type");
        d.add(str(labels, type.equals("property") ? "number" : "designation"), o.get("cad_num"));
        d.add(str(labels, "address"), o.get("full_address"));
        d.add(str(labels, "territory"), o.get("administrative_territory"));
        d.add(str(labels, "area"), o.get("area"));
        d.add(str(labels, "status"), o.get("possession_status"));
        for (JsonObject part : list("objects")) {
            boolean related = code.equals(str(part, "property")) && type.equals("property")
                    || code.equals(str(part, "parcel")) || code.equals(str(part, "building"))
                    || part.get("cad_num").getAsString().equals(str(o, "parcel"))
                    || part.get("cad_num").getAsString().equals(str(o, "building"));
            if (related) {
                String key = str(part, "object_type") + "s";
                if (!objs.has(key))
                    objs.add(key, new JsonArray());
                objs.getAsJsonArray(key).add(str(part, "cad_num"));
            }
        }
        JsonObject property = find(list("objects"), "cad_num", str(o, "property"));
        if (property != null) {
            JsonObject prop = new JsonObject();
            prop.add(str(property, "cad_num"), property.get("full_address"));
            objs.add("property", prop);
        }
        d.add("objects", objs);
        return ok("data", d);
    }

    private static JsonObject summary(Map<String, String> p) {
        JsonObject o = find(list("objects"), "cad_num", p.get("code"));
        if (o == null)
            return fail(NOT_FOUND);
        JsonObject d = new JsonObject();
        d.add("cadaster_number", o.get("cad_num"));
        for (String key : new String[]{"full_address", "possession_status", "marks", "area"})
            d.add(key, o.get(key));
        return ok("data", d);
    }

    private static JsonObject search(Session s, Map<String, String> p) {
        String type = p.get("object_type"), q = norm(p.get("search_string"));
        List<JsonObject> found = new ArrayList<>();
        if ("order".equals(type)) {
            for (JsonObject o : mine(s, "orders"))
                if (str(o, "order_number").contains(q))
                    found.add(o);
        } else {
            boolean address = "address".equals(type);
            for (JsonObject o : list(address ? "addresses" : "objects"))
                if (norm(str(o, "full_address")).contains(q) || (address ? str(o, "address_code").equals(q)
                        : !q.isEmpty() && str(o, "cad_num").startsWith(q)))
                    found.add(o);
        }
        return page(found, p, "objects");
    }

    /** Each filled field, whatever its name, must occur in the record's text. */
    private static JsonObject advanced(String kind, Map<String, String> p) {
        boolean address = kind.equals("addresses");
        String type = kind.equals("properties") ? "property" : kind.replaceAll("s$", "");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject o : list(address ? "addresses" : "objects")) {
            if (!address && !type.equals(str(o, "object_type")))
                continue;
            StringBuilder text = new StringBuilder();
            for (Map.Entry<String, JsonElement> e : o.entrySet())
                if (e.getValue().isJsonPrimitive())
                    text.append(e.getValue().getAsString()).append(' ');
            boolean match = true;
            for (Map.Entry<String, String> e : p.entrySet())
                if (!RESERVED.contains(e.getKey()) && !e.getValue().isEmpty() && !e.getValue().equals("null"))
                    match &= norm(text.toString()).contains(norm(e.getValue()));
            if (match)
                found.add(o);
        }
        return page(found, p, "objects");
    }

    private static List<JsonObject> myProperties(Session s) {
        List<JsonObject> r = new ArrayList<>();
        for (JsonObject o : list("objects"))
            if (s.login != null && s.login.equals(str(o, "owner")))
                r.add(o);
        return r;
    }

    private static JsonObject coords(Session s) {
        JsonArray r = new JsonArray();
        for (JsonObject o : myProperties(s)) {
            JsonArray polygon = polygon(o);
            if (polygon == null)
                continue;
            double x = 0, y = 0;
            for (JsonElement pt : polygon) {
                x += pt.getAsJsonArray().get(0).getAsDouble() / polygon.size();
                y += pt.getAsJsonArray().get(1).getAsDouble() / polygon.size();
            }
            JsonObject c = new JsonObject();
            c.addProperty("x", String.valueOf(Math.round(x)));
            c.addProperty("y", String.valueOf(Math.round(y)));
            c.add("cad_num", o.get("cad_num"));
            r.add(c);
        }
        return ok("data", r);
    }

    /** An object's own outline, else that of its building or of its first part that has one. */
    static JsonArray polygon(JsonObject o) {
        if (o.has("polygon"))
            return o.getAsJsonArray("polygon");
        JsonObject building = find(list("objects"), "cad_num", str(o, "building"));
        if (building != null)
            return polygon(building);
        for (JsonObject part : list("objects"))
            if (str(o, "cad_num").equals(str(part, "property")))
                return polygon(part);
        return null;
    }

    // ---- payments

    private static double amount(Session s, String code, List<JsonObject> objects) {
        for (JsonObject o : objects) {
            JsonObject property = find(list("objects"), "cad_num", str(o, "property"));
            if ("TXT_DATA".equals(code) && s.login != null
                    && (s.login.equals(str(o, "owner")) || property != null && s.login.equals(str(property, "owner"))))
                return 0;
        }
        JsonObject prices = data.getAsJsonObject("prices");
        return (prices.has(code) ? prices.get(code) : data.get("default_price")).getAsDouble();
    }

    /** The objects named in "objects" (split on , or ;); null when one is unknown. */
    private static List<JsonObject> objects(String codes) {
        List<JsonObject> r = new ArrayList<>();
        for (String code : codes == null ? new String[0] : codes.split("[,;]")) {
            JsonObject o = find(list("objects"), "cad_num", code.trim());
            if (o == null)
                return null;
            r.add(o);
        }
        return r;
    }

    private static boolean naturalPerson(List<JsonObject> objects) {
        for (JsonObject o : objects) {
            JsonObject property = find(list("objects"), "cad_num", str(o, "property"));
            if (o.has("natural_person") || property != null && property.has("natural_person"))
                return true;
        }
        return false;
    }

    private static JsonObject price(Session s, Map<String, String> p) {
        List<JsonObject> objects = objects(p.get("objects"));
        if (objects == null)
            return fail(NOT_FOUND);
        double amount = amount(s, p.get("service_code"), objects);
        JsonObject d = new JsonObject();
        d.addProperty("price_amount", amount);
        d.addProperty("price_currency", "EUR");
        d.addProperty("price_text", String.format(Locale.ROOT, "%.2f EUR", amount));
        d.addProperty("info", "Cena ar PVN");
        JsonObject r = ok("data", d);
        r.addProperty("login_required", s.login == null && naturalPerson(objects));
        return r;
    }

    private static JsonObject pay(Session s, Map<String, String> p, String lang) {
        String code = p.get("service_code"), method = p.get("payment_method");
        List<JsonObject> objects = objects(p.get("objects"));
        if (objects == null)
            return fail(NOT_FOUND);
        if (s.login == null && "TXT_DATA".equals(code) && naturalPerson(objects))
            return fail("To protect natural person data, please sign in to order this information.");
        double amount = amount(s, code, objects);
        JsonObject u = user(s);
        if ("bill".equals(method) && (u == null || u.get("single_payments").getAsBoolean()))
            return fail(DENIED);
        Tx t = newTx(s, code, p.get("objects"), method, null);
        if ("bill".equals(method) || amount == 0) {
            t.paid = true;
            fulfil(t);
            return ok("data", t.order);
        }
        return payment(t, amount, lang);
    }

    private static JsonObject payBill(Session s, Map<String, String> p, String lang) {
        JsonObject bill = find(list("bills"), "id", p.get("bill_id"));
        if (bill == null || !str(bill, "order_id").equals(p.get("order_id")))
            return fail(NOT_FOUND);
        if (!who(s).equals(str(bill, "owner")))
            return fail(DENIED);
        if ("paid".equals(str(bill, "paid_status")))
            return fail("The bill is already paid.");
        bill.addProperty("paid_status", "pending");
        return payment(newTx(s, "BILL", null, p.get("payment_method"), str(bill, "id")), bill.get("amount").getAsDouble(), lang);
    }

    private static synchronized Tx newTx(Session s, String code, String objects, String method, String billId) {
        Tx t = new Tx();
        t.id = "T" + System.currentTimeMillis() + "-" + (++counter);
        t.session = s;
        t.service = code;
        t.objects = objects;
        t.method = method;
        t.billId = billId;
        TRANSACTIONS.put(t.id, t);
        return t;
    }

    /** Payment page URL and transaction id, with the fields the "mobilly" form posts. */
    private static JsonObject payment(Tx t, double amount, String lang) {
        JsonObject r = ok(), d = new JsonObject();
        r.addProperty("url", base + "/service/pay?transaction_id=" + t.id + "&method=" + t.method);
        r.addProperty("transaction_id", t.id);
        d.addProperty("AMOUNT", String.format(Locale.ROOT, "%.2f", amount));
        d.addProperty("DESCRIPTION", t.service + (t.objects != null ? " " + t.objects : ""));
        d.addProperty("REDIRECT_URL", APP + "://service/payment?transaction_id=" + t.id);
        d.addProperty("RESPONSE_URL", base + "/service/pay/response");
        d.addProperty("SERVICE_ID", t.service);
        d.addProperty("SIGNATURE", md5(t.id + amount + SECRET));
        d.addProperty("TRANS_ID", t.id);
        d.addProperty("LANG", lang);
        r.add("data", d);
        return r;
    }

    /** Delivers a paid transaction: map service time, a paid bill, or an order with its file. */
    private static synchronized void fulfil(Tx t) {
        Session s = t.session;
        JsonObject order = new JsonObject();
        order.addProperty("id", String.valueOf(5000 + (++counter)));
        order.addProperty("date", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ROOT).format(new Date()));
        order.addProperty("service_name", t.service);
        order.addProperty("service_object", t.objects);
        order.addProperty("service_status", "Izpildīts");
        JsonObject u = user(s);
        order.add("user_name", u != null ? u.get("person_name") : null);
        order.addProperty("owner", who(s));
        order.add("files", new JsonArray());
        if ("NIVKIS".equals(t.service)) {
            JsonObject right = find(list("services"), "key", "service_cadastre").getAsJsonObject("right").deepCopy();
            right.addProperty("expires", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ROOT)
                    .format(new Date(System.currentTimeMillis() + right.get("usage_time").getAsLong() * 1000)));
            synchronized (s.rights) {
                s.rights.add(right);
            }
        } else if (t.billId != null) {
            find(list("bills"), "id", t.billId).addProperty("paid_status", "paid");
        } else {
            JsonObject f = new JsonObject();
            f.addProperty("id", "pf" + counter);
            f.addProperty("type", "pdf");
            f.addProperty("filename", t.service.toLowerCase(Locale.ROOT) + "_" + counter + ".pdf");
            f.addProperty("description", t.service + " " + t.objects);
            f.add("created_at", order.get("date"));
            f.addProperty("owner", who(s));
            f.addProperty("content", "%PDF-1.4 stand-in file pf" + counter);
            f.addProperty("size", str(f, "content").length());
            data.getAsJsonArray("files").add(f);
            order.getAsJsonArray("files").add(str(f, "id"));
            data.getAsJsonArray("history").add(order);
        }
        t.order = expand(order);
    }

    private static JsonObject status(Map<String, String> p) {
        Tx t = TRANSACTIONS.get(String.valueOf(p.get("transaction_id")));
        if (t == null)
            return fail("Transaction not found!");
        JsonObject r = ok();
        r.addProperty("status", t.paid ? "E" : "P");
        if (t.paid) {
            r.add("data", t.order);
            r.add("files", t.order.get("files"));
        }
        return r;
    }

    // ---- files

    private static JsonObject email(Session s, Map<String, String> p) {
        JsonObject f = find(list("files"), "id", p.get("file_id"));
        if (f == null)
            return fail(NOT_FOUND);
        if (!who(s).equals(str(f, "owner")))
            return fail(DENIED);
        if (p.get("email") == null || !p.get("email").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
            return fail("Wrong e-mail address!");
        MAILS.add(p.get("email") + " " + str(f, "id"));
        JsonObject r = ok();
        r.addProperty("message", "The file has been sent.");
        return r;
    }

    private static void download(HttpExchange ex, Map<String, String> p) throws IOException {
        Session s = SESSIONS.get(String.valueOf(p.get("session_id")));
        String fileId = p.get("file_id") != null ? p.get("file_id") : p.get("attachment_id");
        JsonObject f = p.get("bill_id") != null ? find(list("bills"), "id", p.get("bill_id")) : find(list("files"), "id", fileId);
        if (s == null || f == null || !who(s).equals(str(f, "owner"))) {
            send(ex, 403, "text/plain", "Forbidden");
            return;
        }
        ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\""
                + (f.has("filename") ? str(f, "filename") : str(f, "file")) + "\"");
        send(ex, 200, "application/pdf", str(f, "content"));
    }

    // ---- helpers

    static List<JsonObject> list(String name) {
        List<JsonObject> r = new ArrayList<>();
        synchronized (LocalServer.class) {
            for (JsonElement e : data.getAsJsonArray(name))
                r.add(e.getAsJsonObject());
        }
        return r;
    }

    private static List<JsonObject> mine(Session s, String name) {
        List<JsonObject> r = new ArrayList<>();
        for (JsonObject o : list(name))
            if (who(s).equals(str(o, "owner")))
                r.add(o);
        return r;
    }

    static JsonObject find(List<JsonObject> list, String field, String value) {
        for (JsonObject o : list)
            if (value != null && value.equals(str(o, field)))
                return o;
        return null;
    }

    private static List<JsonObject> filter(List<JsonObject> list, Map<String, String> p, String[][] filters) {
        List<JsonObject> r = new ArrayList<>();
        for (JsonObject o : list) {
            boolean match = true;
            for (String[] f : filters) {
                String want = p.get(f[0]), have = str(o, f[1]);
                if (want == null || want.isEmpty())
                    continue;
                if (want.matches("\\d\\d\\.\\d\\d\\.\\d{4}"))
                    want = want.substring(6) + "-" + want.substring(3, 5) + "-" + want.substring(0, 2);
                String day = have.length() >= 10 ? have.substring(0, 10) : have;
                switch (f[2]) {
                    case "eq": match &= have.equals(want); break;
                    case "in": match &= Arrays.asList(want.split(",")).contains(have); break;
                    case "from": match &= day.compareTo(want) >= 0; break;
                    case "to": match &= day.compareTo(want) <= 0; break;
                    default: match &= norm(have).contains(norm(want));
                }
            }
            if (match)
                r.add(o);
        }
        return r;
    }

    /** One page ("page" from 1, "per_page" 25 by default) under data.key, with data.total_count. */
    private static JsonObject page(List<JsonObject> list, Map<String, String> p, String key) {
        int page = Math.max(1, number(p.get("page"), 1)), perPage = Math.max(1, number(p.get("per_page"), 25));
        JsonArray items = new JsonArray();
        for (int i = (page - 1) * perPage; i < Math.min(list.size(), page * perPage); i++)
            items.add(expand(list.get(i)));
        JsonObject d = new JsonObject();
        d.add(key, items);
        d.addProperty("total_count", list.size());
        return ok("data", d);
    }

    private static JsonObject one(JsonObject o) {
        return o == null ? fail(NOT_FOUND) : page(Collections.singletonList(o), new HashMap<String, String>(), "orders");
    }

    /** A copy for the app: file and bill ids become their records; owner marks, contents and shapes go. */
    private static JsonObject expand(JsonObject o) {
        JsonObject c = o.deepCopy();
        for (String key : new String[]{"files", "bills"})
            if (c.has(key)) {
                JsonArray full = new JsonArray();
                for (JsonElement id : c.getAsJsonArray(key)) {
                    JsonObject f = find(list(key), "id", id.getAsString());
                    if (f != null)
                        full.add(expand(f));
                }
                c.add(key, full);
            }
        for (String key : new String[]{"owner", "content", "natural_person", "polygon", "point", "path"})
            c.remove(key);
        return c;
    }

    private static JsonArray array(String... values) {
        JsonArray a = new JsonArray();
        for (String v : values)
            a.add(v);
        return a;
    }

    static String str(JsonObject o, String field) {
        JsonElement e = o.get(field);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static int number(String s, int fallback) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** Lower case without diacritics, so "riga" finds "Rīga". */
    private static String norm(String s) {
        return s == null ? "" : Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT).trim();
    }

    private static JsonObject ok() {
        JsonObject r = new JsonObject();
        r.addProperty("success", true);
        return r;
    }

    private static JsonObject ok(String key, JsonElement value) {
        JsonObject r = ok();
        r.add(key, value);
        return r;
    }

    private static JsonObject fail(String message) {
        JsonObject r = new JsonObject();
        r.addProperty("success", false);
        r.addProperty("message", message);
        return r;
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
                sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Query string and form body together; the body wins. */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        byte[] body = ex.getRequestBody().readAllBytes();
        for (String part : new String[]{ex.getRequestURI().getRawQuery(), new String(body, StandardCharsets.UTF_8)}) {
            if (part == null || part.isEmpty())
                continue;
            for (String pair : part.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0)
                    p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return p;
    }

    /** Every answer carries the Date header: the app takes the server time from it. */
    static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Date", DateTimeFormatter.RFC_1123_DATE_TIME.format(ZonedDateTime.now(ZoneOffset.UTC)));
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        ex.getResponseBody().write(bytes);
    }
}
