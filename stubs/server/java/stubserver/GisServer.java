/*
 * GIS part of the local stand-in server (LocalServer routes here once it has found the map service
 * and checked the session's rights): the ArcGIS REST operations below a service's MapServer path,
 * answered from the records of data.json that have a shape ("polygon", "path" or "point", EPSG:3059):
 * "objects" (parcels, buildings) for the cadastre services, "addresses" for the address service.
 * Layer i of a service holds the records whose object_type is its i-th layer name in the singular
 * (Parcels -> parcel, Cities -> city); features carry the string attributes CODE (cadastre number or
 * address code) and ADDRESS. Geometry is tested with esri-geometry-api.
 *   GET .../MapServer/<layer>/query  where (FIELD='text' or FIELD=number, joined by AND; empty or 1=1
 *                                    is all), geometry + spatialRel (intersects), outFields,
 *                                    returnGeometry -> features [{attributes, geometry}]
 *   GET .../MapServer/identify       geometry, tolerance (pixels: mapExtent width / imageDisplay
 *                                    width each), layers (all|top|visible[:ids]), returnGeometry
 *                                    -> results [{layerId, layerName, value = CODE, ...}]
 *   GET .../MapServer/tile/<level>/<row>/<col>  a plain grey 256 x 256 PNG (tiled services only)
 * Bad requests get ArcGIS's {"error":{...}} with HTTP 400.
 */
package stubserver;

import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.SpatialReference;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

final class GisServer {
    private static final SpatialReference SR = SpatialReference.create(3059);
    private static final Pattern CONDITION = Pattern.compile("\\s*(\\w+)\\s*=\\s*(?:'((?:[^']|'')*)'|([-\\w.]+))\\s*");
    private static byte[] tile;

    private GisServer() {
    }

    static void serve(HttpExchange ex, JsonObject svc, String[] rest, Map<String, String> p, JsonObject data) throws IOException {
        try {
            if (rest.length == 4 && rest[0].equals("tile") && "tiled".equals(LocalServer.str(svc, "serviceType"))) {
                for (int i = 1; i < 4; i++)
                    Integer.parseInt(rest[i]);
                // Every level, row and column gets the same grey image, while an ArcGIS tiled
                // service returns the cached map image of that tile. The loop above parses the
                // three numbers only so that a non-number ends in the 400 error.
                send(ex, 200, "image/png", tile());
            } else if (rest.length == 1 && rest[0].equals("identify"))
                send(ex, 200, "application/json; charset=utf-8", identify(svc, p, data).toString().getBytes(StandardCharsets.UTF_8));
            else if (rest.length == 2 && rest[1].equals("query"))
                send(ex, 200, "application/json; charset=utf-8", query(svc, Integer.parseInt(rest[0]), p, data).toString().getBytes(StandardCharsets.UTF_8));
            else
                error(ex, 404, "Not found");
        } catch (RuntimeException e) {
            error(ex, 400, "Unable to complete operation: " + e.getMessage());
        }
    }

    private static JsonObject query(JsonObject svc, int layer, Map<String, String> p, JsonObject data) {
        // Only Esri JSON geometry is read here, and it is taken as EPSG:3059 whatever inSR says,
        // with outSR ignored as well; ArcGIS also accepts the plain x,y and xmin,ymin,xmax,ymax
        // forms and projects between the given references.
        Geometry filter = p.get("geometry") == null || p.get("geometry").isEmpty() ? null : geometry(p.get("geometry"));
        String rel = p.get("spatialRel");
        // Any other spatialRel ends in the 400 error, whereas ArcGIS also answers contains,
        // within, touches and the other esriSpatialRel kinds.
        if (filter != null && rel != null && !rel.equals("esriSpatialRelIntersects"))
            throw new IllegalArgumentException("spatialRel " + rel);
        List<String> fields = p.get("outFields") == null || p.get("outFields").trim().equals("*") ? null
                : Arrays.asList(p.get("outFields").toUpperCase(Locale.ROOT).split("\\s*,\\s*"));
        JsonArray features = new JsonArray();
        for (JsonObject f : layer(svc, layer, data)) {
            if (!where(p.get("where"), f.getAsJsonObject("attributes"))
                    || filter != null && GeometryEngine.disjoint(geometry(f.get("geometry").toString()), filter, SR))
                continue;
            if (fields != null)
                f.getAsJsonObject("attributes").keySet().retainAll(fields);
            if ("false".equals(p.get("returnGeometry")))
                f.remove("geometry");
            features.add(f);
        }
        // The answer has no fields list and no geometryType, both of which an ArcGIS query
        // response carries beside features.
        JsonObject r = new JsonObject();
        r.addProperty("displayFieldName", "CODE");
        r.add("spatialReference", JsonParser.parseString("{\"wkid\":3059}"));
        r.add("features", features);
        return r;
    }

    private static JsonObject identify(JsonObject svc, Map<String, String> p, JsonObject data) {
        Geometry at = geometry(p.get("geometry"));
        double[] extent = numbers(p.get("mapExtent"), 4), image = numbers(p.get("imageDisplay"), 3);
        if (image[0] <= 0)
            throw new IllegalArgumentException("imageDisplay " + p.get("imageDisplay"));
        double tolerance = Double.parseDouble(p.get("tolerance")) * (extent[2] - extent[0]) / image[0];
        String layers = String.valueOf(p.get("layers"));
        // Only ids after the colon narrow the layers, so top and visible act as all here; in
        // ArcGIS, top returns only the topmost layer that has a hit.
        List<String> ids = layers.contains(":") ? Arrays.asList(layers.substring(layers.indexOf(':') + 1).split(",")) : null;
        JsonArray names = svc.getAsJsonArray("layers"), results = new JsonArray();
        for (int i = 0; i < names.size(); i++) {
            if (ids != null && !ids.contains(String.valueOf(i)))
                continue;
            for (JsonObject f : layer(svc, i, data)) {
                if (GeometryEngine.distance(geometry(f.get("geometry").toString()), at, SR) > tolerance)
                    continue;
                JsonObject r = new JsonObject();
                r.addProperty("layerId", i);
                r.add("layerName", names.get(i));
                r.addProperty("displayFieldName", "CODE");
                r.add("value", f.getAsJsonObject("attributes").get("CODE"));
                r.add("attributes", f.get("attributes"));
                if (!"false".equals(p.get("returnGeometry")))
                    r.add("geometry", f.get("geometry"));
                results.add(r);
            }
        }
        JsonObject r = new JsonObject();
        r.add("results", results);
        return r;
    }

    /** The features of the service's layer: its records of the layer's type that have a shape. */
    private static List<JsonObject> layer(JsonObject svc, int id, JsonObject data) {
        JsonArray names = svc.getAsJsonArray("layers");
        if (id < 0 || id >= names.size())
            throw new IllegalArgumentException("layer " + id);
        String type = names.get(id).getAsString().toLowerCase(Locale.ROOT).replaceAll("ies$", "y").replaceAll("(?<=sh)es$|s$", "");
        boolean address = "address".equals(LocalServer.str(svc, "key"));
        List<JsonObject> r = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray(address ? "addresses" : "objects")) {
            JsonObject o = e.getAsJsonObject(), g = new JsonObject();
            if (!type.equals(LocalServer.str(o, "object_type")))
                continue;
            if (o.has("polygon")) {
                g.add("rings", new JsonArray());
                g.getAsJsonArray("rings").add(o.get("polygon"));
            } else if (o.has("path")) {
                g.add("paths", new JsonArray());
                g.getAsJsonArray("paths").add(o.get("path"));
            } else if (o.has("point")) {
                g.add("x", o.getAsJsonArray("point").get(0));
                g.add("y", o.getAsJsonArray("point").get(1));
            } else
                continue;
            JsonObject f = new JsonObject(), a = new JsonObject();
            a.addProperty("CODE", LocalServer.str(o, address ? "address_code" : "cad_num"));
            a.addProperty("ADDRESS", LocalServer.str(o, "full_address"));
            f.add("attributes", a);
            // Simplified: closed rings, clockwise outside as ArcGIS writes them.
            f.add("geometry", JsonParser.parseString(GeometryEngine.geometryToJson(SR, GeometryEngine.simplify(geometry(g.toString()), SR))));
            r.add(f);
        }
        return r;
    }

    /** A field=value condition list against the attributes (field names in any case). */
    private static boolean where(String where, JsonObject attributes) {
        if (where == null || where.trim().isEmpty() || where.trim().equals("1=1"))
            return true;
        for (String condition : where.split("(?i)\\s+AND\\s+")) {
            Matcher m = CONDITION.matcher(condition);
            if (!m.matches())
                throw new IllegalArgumentException("where " + where);
            JsonElement have = attributes.get(m.group(1).toUpperCase(Locale.ROOT));
            String want = m.group(2) != null ? m.group(2).replace("''", "'") : m.group(3);
            if (have == null || !have.getAsString().equals(want))
                return false;
        }
        return true;
    }

    private static Geometry geometry(String json) {
        try {
            return GeometryEngine.jsonToGeometry(json).getGeometry();
        } catch (Exception e) {
            throw new IllegalArgumentException("geometry " + json);
        }
    }

    private static double[] numbers(String list, int count) {
        String[] parts = String.valueOf(list).split(",");
        if (parts.length != count)
            throw new IllegalArgumentException(list);
        double[] r = new double[count];
        for (int i = 0; i < count; i++)
            r[i] = Double.parseDouble(parts[i].trim());
        return r;
    }

    private static synchronized byte[] tile() throws IOException {
        if (tile == null) {
            BufferedImage image = new BufferedImage(256, 256, BufferedImage.TYPE_INT_RGB);
            Arrays.fill(((DataBufferInt) image.getRaster().getDataBuffer()).getData(), 0xdddddd);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            tile = out.toByteArray();
        }
        return tile;
    }

    private static void error(HttpExchange ex, int code, String message) throws IOException {
        JsonObject e = new JsonObject(), r = new JsonObject();
        e.addProperty("code", code);
        e.addProperty("message", message);
        r.add("error", e);
        send(ex, code, "application/json; charset=utf-8", r.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        ex.getResponseBody().write(body);
    }
}
