package lv.lanribex.mobile.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.FragmentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import lv.lanribex.mobile.Launch;
import lv.lanribex.mobile.R;
import lv.lanribex.mobile.api.core.HttpUtils;
import lv.lanribex.mobile.api.search.SearchAddressCommand;
import lv.lanribex.mobile.api.search.SearchObjectsCommand;
import lv.lanribex.mobile.helpers.UrlHelper;
import lv.lanribex.mobile.models.LoginResponse;
import lv.lanribex.mobile.models.SearchAddressResponse;
import lv.lanribex.mobile.models.SearchObjectsResponse;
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
        base = Launch.server();
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    private static LoginResponse login(String user, String password) {
        return new LoginCommand().execute(new LoginCommand.Params(user, password).build());
    }

    private static SearchAddressResponse addresses(String sessionId, int page) {
        SearchAddressCommand.Params params = new SearchAddressCommand.Params(sessionId, "riga");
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
        assertTrue(SessionDialog.checkSession(activity, lost.getMessage()));
    }

    @Test
    public void publicSessionTokenNeedsTheServerTime() {
        AppSettings.getInstance().setSessionId(null);
        HttpUtils.SERVER_TIMESTAMP = 0;
        new AuthPublic(activity, null).generateSession();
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
        System.clearProperty("lanribex.server");
        assertEquals("https://www.lanribex.lv", UrlHelper.getBaseUrl());
        assertEquals("https://www.lanribex.lv/mob/service/", UrlHelper.getVzdGisUrl());
        assertEquals("https://www.lanribex.lv/mob/service/download", UrlHelper.getGisDownloadUrl());

        System.setProperty("lanribex.server", base + "/elsewhere"); // answered 404
        LoginResponse notFound = login("demo", "demo123");
        assertFalse(notFound.isSuccess());
        assertEquals(activity.getString(R.string.msg_err_something_wrong), notFound.getError(activity));
        assertFmsFails("EMPTY_RESPONSE");

        LocalServer.stop();
        LoginResponse down = login("demo", "demo123");
        assertFalse(down.isSuccess());
        assertEquals(activity.getString(R.string.error_network_fail_msg), down.getError(activity));
        assertFmsFails("WRONG_CONNECTION_RESPONSE");
    }

    private static void assertFmsFails(String code) {
        try {
            new GetServiceDetailsCommand("/mob-auth/service/lv/x/orto/MapServer").execute(null);
            fail();
        } catch (APIException e) {
            assertEquals(code, e.getMessage());
        }
    }
}
