/*
 * Tests signing in and out: with username and password, through the Latvija.lv web login, logging
 * out back to a public session, and the "Session not found!" dialog when the server no longer
 * knows the session. The last tests close screens or stop the server while a request is pending.
 * They check that late replies are dropped and that a failed public session ends the progress
 * wait. State is read from AppSettings after each step.
 */
package lv.lanribex.mobile.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.view.View;
import android.widget.EditText;
import android.webkit.WebView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import lv.lanribex.mobile.Launch;
import lv.lanribex.mobile.R;
import lv.lanribex.mobile.storage.AppSettings;
import lv.lanribex.mobile.ui.authorize.AuthorizeActivity;
import lv.lanribex.mobile.ui.map.MapActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubserver.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Test
    public void logInWithUsernameAndPassword() throws Exception {
        Activity a = Jobs.demo();
        assertTrue(a instanceof MapActivity);
        // A password sign-in stores user type Lanribex.lv and the username, and the user is no
        // longer public.
        assertEquals("Lanribex.lv", AppSettings.getInstance().getUserType());
        assertEquals("demo", AppSettings.getInstance().getUsername());
        assertFalse(AppSettings.isPublicUser());
    }

    @Test
    public void wrongPasswordOrEmptyFieldShowsWhyAndStaysPublic() throws Exception {
        Activity a = Jobs.signIn("demo", "wrong");
        // A refused password keeps the sign-in screen open and shows the message text verbatim.
        assertTrue(a instanceof AuthorizeActivity);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Wrong username or password!", shadowOf(d).getMessage().toString());
        assertTrue(AppSettings.isPublicUser());
        d.dismiss();
        ((EditText) a.findViewById(R.id.editPassword)).setText("");
        // With the password emptied, the message comes from empty_credentials_message, and the
        // user still stays public.
        a.findViewById(R.id.btnSignIn).performClick();
        assertEquals(a.getString(R.string.empty_credentials_message),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(AppSettings.isPublicUser());
    }

    @Test
    public void logInAndOutThroughLatvijaLv() throws Exception {
        Activity a = Jobs.menu(Jobs.map(), R.id.menu_login);
        WebView web = (WebView) a.findViewById(R.id.wv_auth_via);
        // The web view's last loaded URL is the login page on the local server; its form is posted
        // here directly instead of being rendered.
        String page = shadowOf(web).getLastLoadedUrl();
        // What the stand-in page's form posts; the answer redirects back to the app.
        HttpURLConnection c = (HttpURLConnection) new URL(page).openConnection();
        // Redirects are not followed, so the 302 and its Location header can be read and handed to
        // the web view client.
        c.setInstanceFollowRedirects(false);
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write("username=anna&password=anna123".getBytes("UTF-8"));
        }
        assertEquals(302, c.getResponseCode());
        String back = c.getHeaderField("Location");
        // The client must claim the redirect back by returning true and complete the sign-in,
        // after which settle reaches the map.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, back));
        a = Launch.settle(a, 30);
        assertTrue(a instanceof MapActivity);
        assertEquals("Latvija.lv", AppSettings.getInstance().getUserType());
        assertEquals("anna", AppSettings.getInstance().getUsername());
        // A Latvija.lv user gets only that tab, with its logout form.
        a = Jobs.menu(a, R.id.menu_exit);
        assertEquals(View.GONE, a.findViewById(R.id.tab_lanribex).getVisibility());
        // button_log_out is the Latvija.lv logout, and it returns to the map as a public user.
        a.findViewById(R.id.button_log_out).performClick();
        assertTrue(Launch.settle(a, 30) instanceof MapActivity);
        assertTrue(AppSettings.isPublicUser());
    }

    @Test
    public void logOutBackToAPublicSession() throws Exception {
        Activity a = Jobs.menu(Jobs.demo(), R.id.menu_exit);
        // The session id is taken before logout, so the session that follows can be shown to be a
        // new one with its own rights.
        String session = AppSettings.getInstance().getSessionId();
        // On the logout screen of a password user, the sign-in button serves as the logout action.
        a.findViewById(R.id.btnSignIn).performClick();
        a = Launch.settle(a, 30);
        assertTrue(a instanceof MapActivity);
        assertTrue(AppSettings.isPublicUser());
        assertNotEquals(session, AppSettings.getInstance().getSessionId());
        assertTrue(AppSettings.getInstance().getRights().size() > 0);
    }

    @Test
    public void logOutInMyAccountDropsTheSessionAndIsNotOfferedToPublicUsers() throws Exception {
        // For a public user logout is absent from the menu altogether, so findItem returns null.
        assertNull(Jobs.options(Jobs.map()).findItem(R.id.menu_logout));
        Activity a = Jobs.menu(Jobs.demo(), R.id.menu_account);
        Jobs.pick(a, R.id.menu_logout);
        // After logout drops the session, the refresh answers "Session not found!", and the dialog
        // offers both buttons.
        Jobs.pick(a, R.id.refresh);
        Launch.settle(a, 30);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Session not found!", shadowOf(d).getMessage().toString());
        assertTrue(d.getButton(AlertDialog.BUTTON_POSITIVE).isShown() && d.getButton(AlertDialog.BUTTON_NEGATIVE).isShown());
    }

    /** demo on the account screen after the server lost the session (restarted): the list's answer brings the dialog. */
    private static Activity lostSession(int button) throws Exception {
        Activity a = Jobs.demo();
        // Restarting the local server after sign-in makes it forget demo's session, so the account
        // list's request is rejected.
        Launch.server();
        a = Jobs.menu(a, R.id.menu_account);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Session not found!", shadowOf(d).getMessage().toString());
        // Either button first brings a new public session with rights. Positive then opens
        // sign-in, and negative returns to the map.
        d.getButton(button).performClick();
        a = Launch.settle(a, 30);
        assertTrue(AppSettings.isPublicUser());
        assertTrue(AppSettings.getInstance().getRights().size() > 0);
        return a;
    }

    @Test
    public void lostSessionContinueOpensLogIn() throws Exception {
        assertTrue(lostSession(AlertDialog.BUTTON_POSITIVE) instanceof AuthorizeActivity);
    }

    @Test
    public void lostSessionCancelReturnsToTheMap() throws Exception {
        assertTrue(lostSession(AlertDialog.BUTTON_NEGATIVE) instanceof MapActivity);
    }

    @Test
    public void signInReplyAfterLeavingTheScreenIsDropped() throws Exception {
        Jobs.pick(Jobs.map(), R.id.menu_login);
        ActivityController<AuthorizeActivity> c = Robolectric.buildActivity(AuthorizeActivity.class, Jobs.next()).setup();
        Activity a = c.get();
        a.findViewById(R.id.tab_lanribex).performClick();
        ((EditText) a.findViewById(R.id.editUsername)).setText("demo");
        ((EditText) a.findViewById(R.id.editPassword)).setText("demo123");
        a.findViewById(R.id.btnSignIn).performClick();
        // The screen is destroyed right after Sign in, before the reply arrives. Settling
        // afterwards delivers that reply, and the user must stay public.
        c.pause().stop().destroy();
        Launch.settle(null, 20);
        assertTrue(AppSettings.isPublicUser());
    }

    /** Log out while the server is down: the public session fails, and the wait ends with the button usable. */
    @Test
    public void failedPublicSessionAfterLogOutEndsTheWait() throws Exception {
        Activity a = Jobs.menu(Jobs.demo(), R.id.menu_exit);
        LocalServer.stop();
        a.findViewById(R.id.btnSignIn).performClick();
        // The progress dialog is taken right after the click, while it shows, so that its later
        // state can be checked.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        Launch.settle(a, 20);
        assertEquals(a.getString(R.string.authorization_fails), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(progress.isShowing());
        // After the failure the dialog is closed and Sign in is enabled again for another attempt.
        assertTrue(a.findViewById(R.id.btnSignIn).isEnabled());
    }
}
