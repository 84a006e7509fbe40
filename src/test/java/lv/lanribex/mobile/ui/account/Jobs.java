/*
 * Shared navigation steps for the account tests: reaching the map as a returning public user,
 * driving an activity's options menu, catching the next started activity, and signing in. Each
 * step builds on the one before, so demo runs through signIn, menu and map in that order.
 */
package lv.lanribex.mobile.ui.account;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.widget.EditText;

import java.time.Duration;

import lv.lanribex.mobile.Launch;
import lv.lanribex.mobile.R;
import lv.lanribex.mobile.storage.AppSettings;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

/** Steps the account tests share: the launcher's way to the map, its menu, logging in. */
final class Jobs {
    private Jobs() {
    }

    /** Local server, then the launcher as a returning user: ends on the map with a public session. */
    static Activity map() throws Exception {
        Launch.server();
        // Filters are cleared and both start flags set so the launcher goes straight to the map.
        // Version 1.0 is the one the terms screen accepts.
        AppSettings.getInstance().clearFilters();
        AppSettings.getInstance().setIsTutorialRead(true);
        AppSettings.getInstance().setDisclaimerRead(1.0f);
        return Launch.settle(Launch.start(Launch.launcher()), 40);
    }

    /** The activity's options menu as the user sees it: built, then filtered. */
    static Menu options(Activity a) {
        Menu m = new RoboMenu(a);
        // Calling create and then prepare mirrors the framework, so items hidden or disabled in
        // onPrepareOptionsMenu show that way here too.
        a.onCreateOptionsMenu(m);
        a.onPrepareOptionsMenu(m);
        return m;
    }

    /** Picks a menu item as the user does: the activity builds and filters its menu, the item must show. */
    static void pick(Activity a, int id) {
        Menu m = options(a);
        // A missing item makes findItem return null, so this line throws instead of failing the
        // assertion.
        assertTrue(m.findItem(id).isVisible() && m.findItem(id).isEnabled());
        a.onOptionsItemSelected(m.findItem(id));
    }

    /** pick, then follows the screens it opens. */
    static Activity menu(Activity a, int id) {
        pick(a, id);
        return Launch.settle(a, 30);
    }

    /** Runs the app until it starts an activity and returns that intent, without starting it. */
    static Intent next() throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            // Each round sleeps 20 ms of real time for work off the main thread, then advances the
            // main looper by 100 ms. After 50 rounds, about 1 s real time and 5 s looper time, it
            // gives up and returns null. getNextStartedActivity removes the intent it returns.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent n = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (n != null)
                return n;
        }
        return null;
    }

    /** Map, menu Log in, tab Lanribex.lv, the fields filled and Sign in pressed. */
    static Activity signIn(String user, String password) throws Exception {
        Activity a = menu(map(), R.id.menu_login);
        a.findViewById(R.id.tab_lanribex).performClick();
        ((EditText) a.findViewById(R.id.editUsername)).setText(user);
        ((EditText) a.findViewById(R.id.editPassword)).setText(password);
        a.findViewById(R.id.btnSignIn).performClick();
        return Launch.settle(a, 20);
    }

    /** Signs in demo (all rights) and confirms the success dialog: ends on the map. */
    static Activity demo() throws Exception {
        Activity a = signIn("demo", "demo123");
        // -1 is AlertDialog.BUTTON_POSITIVE, the success dialog's confirm button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(-1).performClick();
        return Launch.settle(a, 30);
    }
}
