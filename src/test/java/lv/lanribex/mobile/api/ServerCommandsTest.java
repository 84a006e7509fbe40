/*
 * Runs the app's API commands against the local server started through Launch.server(), with a
 * bare FragmentActivity supplying resources and dialogs. The tests log in, page through address
 * search, and lose the session by logging out. They obtain a public session that needs the server
 * time, and point the base URL first at an unhandled path and then at a stopped server. Finally
 * they pass server models through a Parcel and check the host name check of CustomSSLSocketFactory
 * over a preconnected socket. Several tests change process-wide state that other code reads: the
 * server property, AppSettings, HttpUtils.SERVER_TIMESTAMP and the trust store properties.
 */
package lv.lanribex.mobile.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.net.Socket;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlertDialog;

import lv.lanribex.mobile.Launch;
import lv.lanribex.mobile.R;
import lv.lanribex.mobile.api.core.CustomSSLSocketFactory;
import lv.lanribex.mobile.api.core.HttpUtils;
import lv.lanribex.mobile.api.search.SearchAddressCommand;
import lv.lanribex.mobile.api.search.SearchObjectsCommand;
import lv.lanribex.mobile.core.LocalLocale;
import lv.lanribex.mobile.helpers.UrlHelper;
import lv.lanribex.mobile.models.LoginResponse;
import lv.lanribex.mobile.models.SearchAddressResponse;
import lv.lanribex.mobile.models.SearchObjectsResponse;
import lv.lanribex.mobile.models.data.CadasterObjectSummary;
import lv.lanribex.mobile.models.data.CadasterService;
import lv.lanribex.mobile.models.data.Label;
import lv.lanribex.mobile.models.data.Price;
import lv.lanribex.mobile.models.data.Right;
import lv.lanribex.mobile.storage.AppSettings;
import lv.lanribex.mobile.ui.authorize.AuthPublic;
import lv.lanribex.mobile.ui.core.SessionDialog;
import stubserver.LocalServer;

/** The app's commands against the local server (stubserver.LocalServer). */
@RunWith(RobolectricTestRunner.class)
public class ServerCommandsTest {

    private String base;
    private FragmentActivity activity;

    @Before
    public void setUp() throws Exception {
        // Calling Launch.server() in every setUp also restores the server property that
        // urlSettingAndFailedCalls changes.
        base = Launch.server();
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    private static LoginResponse login(String user, String password) {
        return new LoginCommand().execute(new LoginCommand.Params(user, password).build());
    }

    private static SearchAddressResponse addresses(String sessionId, int page) {
        SearchAddressCommand.Params params = new SearchAddressCommand.Params(sessionId, "riga");
        // Three per page, so 7 matches give 3 items on page 2 and 1 item on page 3.
        params.setPerPage(3);
        params.setPage(page);
        return new SearchAddressCommand().execute(params.build());
    }

    @Test
    public void loginSearchAndLostSession() {
        LoginResponse wrong = login("demo", "demo");
        assertFalse(wrong.isSuccess());
        assertNull(wrong.getSessionId());
        assertEquals("Wrong username or password!", wrong.getError(activity));

        LoginResponse right = login("demo", "demo123");
        String sessionId = right.getSessionId();
        assertTrue(right.isSuccess() && sessionId != null);
        assertEquals("Jānis Bērziņš", right.getLoginData().getPersonName());
        // Login sets HttpUtils.SERVER_TIMESTAMP from the server, and it must lie within a minute
        // of local time.
        assertTrue(Math.abs(HttpUtils.SERVER_TIMESTAMP - System.currentTimeMillis()) < 60000);

        // 7 addresses hold "Rīga": pages of 3
        SearchAddressResponse page = addresses(sessionId, 2);
        assertEquals(7, page.getTotalCount());
        assertEquals(3, page.getItems().size());
        assertEquals(1, addresses(sessionId, 3).getItems().size());
        SearchObjectsResponse none = new SearchObjectsCommand().execute(
                new SearchObjectsCommand.Params(sessionId, "Nekurienes iela 99").build());
        assertTrue(none.isSuccess());
        assertEquals(0, none.getTotalCount());
        assertTrue(none.getItems().isEmpty());

        new LogoutCommand().execute(new LogoutCommand.Params(sessionId).build());
        SearchAddressResponse lost = addresses(sessionId, 1);
        assertFalse(lost.isSuccess());
        assertEquals("Session not found!", lost.getError(activity));
        // checkSession recognizes the lost-session message and returns true.
        assertTrue(SessionDialog.checkSession(activity, lost.getMessage()));
    }

    @Test
    public void publicSessionTokenNeedsTheServerTime() {
        AppSettings.getInstance().setSessionId(null);
        // With no server time known, the first public session request is refused. That refusal
        // supplies the time used by the second request.
        HttpUtils.SERVER_TIMESTAMP = 0;
        new AuthPublic(activity, null).generateSession();
        // Settling runs the looper so AuthPublic's work and its error dialog can complete.
        Launch.settle(activity, 30);
        assertNull(AppSettings.getInstance().getSessionId());
        assertEquals(activity.getString(R.string.authorization_fails),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // the refusal's Date header gave the app the server time
        new AuthPublic(activity, null).generateSession();
        Launch.settle(activity, 30);
        String sessionId = AppSettings.getInstance().getSessionId();
        assertTrue(sessionId != null && !AppSettings.getInstance().getRights().isEmpty());
        assertTrue(addresses(sessionId, 1).isSuccess());
    }

    @Test
    public void urlSettingAndFailedCalls() throws Exception {
        // Without the property, UrlHelper falls back to its built-in URLs.
        System.clearProperty("lanribex.server");
        assertEquals("https://www.lanribex.lv", UrlHelper.getBaseUrl());
        assertEquals("https://www.lanribex.lv/mob/service/", UrlHelper.getVzdGisUrl());
        assertEquals("https://www.lanribex.lv/mob/service/download", UrlHelper.getGisDownloadUrl());

        // The server does not handle this path and answers 404. Login reports that as the generic
        // error, and the map service command as EMPTY_RESPONSE.
        System.setProperty("lanribex.server", base + "/elsewhere"); // answered 404
        LoginResponse notFound = login("demo", "demo123");
        assertFalse(notFound.isSuccess());
        assertEquals(activity.getString(R.string.msg_err_something_wrong), notFound.getError(activity));
        assertFmsFails("EMPTY_RESPONSE");

        // With the server stopped, the connection fails: login gives the network error and the map
        // service command gives WRONG_CONNECTION_RESPONSE.
        LocalServer.stop();
        LoginResponse down = login("demo", "demo123");
        assertFalse(down.isSuccess());
        assertEquals(activity.getString(R.string.error_network_fail_msg), down.getError(activity));
        assertFmsFails("WRONG_CONNECTION_RESPONSE");
    }

    /**
     * GetServiceDetailsCommand reports failure by throwing an APIException whose message is the
     * error code. The login command instead returns a response that carries the error.
     */
    private static void assertFmsFails(String code) {
        try {
            new GetServiceDetailsCommand("/mob-auth/service/lv/x/orto/MapServer").execute(null);
            fail();
        } catch (APIException e) {
            assertEquals(code, e.getMessage());
        }
    }

    /** The object as another component reads it back from an intent's extras. */
    private static <T extends Parcelable> T parcelled(T object) {
        Parcel p = Parcel.obtain();
        // Writing the whole Intent marshals its extras bundle the way it is marshalled when passed
        // to another component.
        new Intent().putExtra("o", object).writeToParcel(p, 0);
        p.setDataPosition(0);
        Intent back = Intent.CREATOR.createFromParcel(p);
        // The class loader lets the bundle find the model class when it unparcels.
        back.setExtrasClassLoader(object.getClass().getClassLoader());
        // Reading the extra makes the bundle unparcel, so a field missing from writeToParcel shows
        // up as a wrong value in the asserts.
        return back.getParcelableExtra("o");
    }

    @Test
    public void modelsTheServerSendsSurviveAParcel() throws Exception {
        String sid = login("demo", "demo123").getSessionId();
        Price price = parcelled(new GetServicePriceCommand().execute(
                new GetServicePriceCommand.Params(sid, "TXT_DATA", "01000011001").build()).getPriceData());
        assertEquals("0.00 EUR Cena ar PVN", price.getPriceText() + " " + price.getInfo());
        CadasterObjectSummary summary = parcelled(new GetObjectSummaryCommand().execute(
                new GetObjectSummaryCommand.Params(sid, "05000040004").build()).getData());
        assertEquals("Kultūras piemineklis", summary.getMarks());
        assertEquals("2100 m2", summary.getArea());
        // Only the first service's rights object goes through the parcel, not the whole service.
        CadasterService orto = new GetServicesCommand(sid, "lv").execute(new Bundle()).getItems().get(0);
        Right right = parcelled(orto.getRights());
        assertEquals("graphical_data/orto", right.getController() + "/" + right.getAction());
        Label label = new Gson().fromJson("{\"lv\": \"Adreses\", \"ru\": \"Адреса\"}", Label.class);
        // LocalLocale.RU selects the ru entry of the parsed JSON map.
        assertEquals("Адреса", parcelled(label).getLocalized(LocalLocale.RU));
    }

    /** A TLS layer over a connected socket (a proxy tunnel) accepts a trusted certificate only for its host. */
    @Test
    @ConscryptMode(ConscryptMode.Mode.OFF)
    public void tlsOverATunnelChecksTheHostName() throws Exception {
        // createTempFile reserves a unique name. The file is then deleted so keytool creates a
        // fresh keystore there instead of reading an empty file.
        File store = File.createTempFile("localhost", ".p12");
        store.delete();
        store.deleteOnExit();
        // keytool from the running JDK generates an RSA key pair with a certificate for
        // CN=localhost; exit code 0 means it succeeded.
        assertEquals(0, new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keyalg", "RSA",
                "-dname", "CN=localhost", "-keystore", store.getPath(), "-storepass", "secret").start().waitFor());
        KeyStore keys = KeyStore.getInstance("PKCS12");
        keys.load(new FileInputStream(store), "secret".toCharArray());
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "secret".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        SSLServerSocket server = (SSLServerSocket) tls.getServerSocketFactory().createServerSocket(0);
        // The thread accepts exactly two connections, one per createSocket call. Its errors are
        // ignored because the second handshake is expected to be rejected by the client.
        new Thread(() -> {
            for (int i = 0; i < 2; i++)
                try (Socket s = server.accept()) {
                    ((SSLSocket) s).startHandshake();
                } catch (Exception ignored) {
                }
        }).start();
        System.setProperty("javax.net.ssl.trustStore", store.getPath()); // the platform trusts the certificate
        System.setProperty("javax.net.ssl.trustStorePassword", "secret");
        try {
            // The factory gets the same keystore that holds the certificate.
            CustomSSLSocketFactory factory = new CustomSSLSocketFactory(keys);
            // Wraps an already connected plain socket, as a proxy tunnel would hand over. The name
            // passed is the one checked against the certificate, so localhost succeeds.
            factory.createSocket(new Socket("127.0.0.1", server.getLocalPort()), "localhost", server.getLocalPort(), true).close();
            try {
                // Same certificate with a different expected host: the handshake must fail with an
                // SSLException whose message names that host.
                factory.createSocket(new Socket("127.0.0.1", server.getLocalPort()), "www.lanribex.lv", server.getLocalPort(), true);
                fail();
            } catch (SSLException e) {
                assertTrue(e.getMessage(), e.getMessage().contains("www.lanribex.lv"));
            }
        } finally {
            // System properties are process-wide, so they are cleared to keep later tests from
            // using this trust store.
            System.clearProperty("javax.net.ssl.trustStore");
            System.clearProperty("javax.net.ssl.trustStorePassword");
            server.close();
        }
    }
}
