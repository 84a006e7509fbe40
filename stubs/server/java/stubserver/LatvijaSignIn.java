/*
 * Stand-in of the outside Latvija.lv sign-in service, served by LocalServer at the page the app's
 * Latvija.lv tab loads (/mob-auth/service/auth/latvija). GET shows a plain form; a POST with a
 * username and password of data.json's users opens a session and redirects back to the app as
 * the app server does: lv.lanribex.mobapp://service/auth?session_id=S&user_id=U. The app then
 * posts auth/login with that session_id. A wrong pair shows the form again with an error.
 */
package stubserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Map;

final class LatvijaSignIn {
    private LatvijaSignIn() {
    }

    static void handle(HttpExchange ex, Map<String, String> p) throws IOException {
        String error = "";
        if ("POST".equals(ex.getRequestMethod())) {
            JsonObject u = LocalServer.find(LocalServer.list("users"), "login", String.valueOf(p.get("username")).trim());
            if (u != null && LocalServer.str(u, "password").equals(String.valueOf(p.get("password")).trim())) {
                LocalServer.Session s = LocalServer.newSession(LocalServer.str(u, "login"));
                ex.getResponseHeaders().set("Location",
                        "lv.lanribex.mobapp://service/auth?session_id=" + s.id + "&user_id=" + s.login);
                LocalServer.send(ex, 302, "text/plain", "");
                return;
            }
            error = "<p>Wrong username or password!</p>";
        }
        LocalServer.send(ex, 200, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><title>Latvija.lv</title></head>"
                + "<body><h1>Latvija.lv</h1><p>Stand-in of the outside Latvija.lv sign-in service (local test server).</p>"
                + error + "<form method=\"post\" action=\"" + ex.getRequestURI().getPath() + "\">"
                + "<input name=\"username\" placeholder=\"Username\"> <input name=\"password\" type=\"password\" placeholder=\"Password\">"
                + " <button type=\"submit\">Sign in</button></form></body></html>");
    }
}
