/*
 * Drives the app's first screens through the launcher against the local server: splash, tutorial,
 * terms of use and map, with the language choice in between. Each test first sets AppSettings
 * flags, such as tutorial read and the accepted terms version, because those decide where the
 * launcher lands. It then follows the started screens with Launch.settle and reads the outcome
 * from views, shadows and settings. Tests that need the network call Launch.server first, and
 * stopping LocalServer afterwards makes the server unreachable.
 */
package lv.lanribex.mobile.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import lv.lanribex.mobile.Launch;
import lv.lanribex.mobile.R;
import lv.lanribex.mobile.core.App;
import lv.lanribex.mobile.storage.AppSettings;
import lv.lanribex.mobile.ui.map.MapActivity;
import lv.lanribex.mobile.widgets.GothamButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.LocalServer;

/** The start: splash, tutorial, terms of use, against the local server. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * The same singleton the app reads, so flags set here steer the launcher, and values the
     * screens store can be checked afterwards.
     */
    private static AppSettings settings() {
        return AppSettings.getInstance();
    }

    private static Activity open(Class<?> cls, String action) {
        // Builds an explicit intent to one screen. A null action opens it normally, and
        // "JUST_SHOW" opens it in its view-only mode.
        return Launch.start(new Intent(RuntimeEnvironment.getApplication(), cls).setAction(action));
    }

    private static String terms(Activity disclaimer) {
        // The terms arrive as data passed to the WebView's loadDataWithBaseURL, so the shadow's
        // last such call holds the text the user sees.
        return shadowOf((WebView) disclaimer.findViewById(android.R.id.text1)).getLastLoadDataWithBaseURL().data;
    }

    /** Picks an entry of the language dialog (R.array.language_names order: lv, en, ru). */
    private static void chooseLanguage(Activity activity, int which) {
        // Settles first so that the dialog opened by the preceding click is the latest one when
        // its item is picked.
        Launch.settle(activity, 1);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(which);
    }

    @Test
    public void firstStartLoadsTheBordersAndShowsTheTutorial() {
        // Both border sets are cleared so the assertions below prove that the first start loads
        // them again.
        App.getInstance().setLatviaBorders(null);
        App.getInstance().setSeaBorders(null);
        Activity activity = Launch.settle(Launch.start(Launch.launcher()), 40);
        assertTrue(activity instanceof TutorialActivity);
        // With no language chosen, the tutorial shows Latvian texts; the Russian run below expects
        // "Пропустить" in the same place.
        assertTrue(Launch.texts(activity).contains("Izlaist"));
        assertNotNull(App.getInstance().returnLatviaBorders());
        assertNotNull(App.getInstance().returnSeaBorders());
        // bold text in the app's face gets its bold weight
        GothamButton bold = new GothamButton(activity, Robolectric.buildAttributeSet().addAttribute(android.R.attr.textStyle, "bold").build());
        assertEquals("fonts/Gotham-Bold.otf", shadowOf(bold.getTypeface()).getFontDescription().getFamilyName());
    }

    @Test
    public void startOnTheLastTutorialPageShowsTheTerms() throws Exception {
        Launch.server();
        Activity tutorial = open(TutorialActivity.class, null);
        // The pager is a static field, reachable without going through the activity. Page 5 is the
        // last one, where button1 reads "Sākt".
        TutorialActivity.sViewPager.setCurrentItem(5);
        Button start = (Button) tutorial.findViewById(android.R.id.button1);
        assertEquals("Sākt", start.getText().toString());
        start.performClick();
        // Pressing start both marks the tutorial read and opens the terms screen, which settle
        // follows.
        Activity disclaimer = Launch.settle(tutorial, 60);
        assertTrue(disclaimer instanceof DisclaimerActivity);
        assertTrue(settings().isTutorialRead());
        assertTrue(terms(disclaimer).contains("Lietošanas noteikumi"));
    }

    /** A returning user whose accepted version is older sees the terms again; Agree stores the new one. */
    @Test
    public void agreeingStoresTheVersionAndOpensTheMap() throws Exception {
        Launch.server();
        settings().setIsTutorialRead(true);
        // Version 0.9 is older than the one the screen offers (1.0, as checked below), so the
        // launcher shows the terms again instead of the map.
        settings().setDisclaimerRead(0.9f);
        Activity disclaimer = Launch.settle(Launch.start(Launch.launcher()), 60);
        assertTrue(disclaimer instanceof DisclaimerActivity);
        Button agree = (Button) disclaimer.findViewById(android.R.id.button1);
        // Agree stays disabled until the checkbox is ticked, so the two clicks must come in this
        // order for a version to be stored.
        assertFalse(agree.isEnabled());
        disclaimer.findViewById(android.R.id.checkbox).performClick();
        agree.performClick();
        assertTrue(settings().isDisclaimerActive(1.0f));
        assertEquals(MapActivity.class.getName(), shadowOf(disclaimer).getNextStartedActivity().getComponent().getClassName());
        assertTrue(disclaimer.isFinishing());
    }

    /** With no session yet, the terms request fails with "Session not found!": a public session is made first. */
    @Test
    public void returningUserGetsAPublicSessionAndTheMap() throws Exception {
        Launch.server();
        settings().setIsTutorialRead(true);
        // The accepted version equals the current one, so the launcher skips the terms. The
        // session id and the non-empty rights show that a session was obtained on the way.
        settings().setDisclaimerRead(1.0f);
        Activity activity = Launch.settle(Launch.start(Launch.launcher()), 60);
        assertTrue(activity instanceof MapActivity);
        assertNotNull(settings().getSessionId());
        assertFalse(settings().getRights().isEmpty());
    }

    @Test
    public void unreachableServerShowsTheConnectionError() throws Exception {
        Launch.server();
        // The server is started and then stopped, so requests to it fail.
        LocalServer.stop();
        settings().setIsTutorialRead(true);
        Activity activity = Launch.settle(Launch.start(Launch.launcher()), 60);
        assertTrue(activity instanceof SplashActivity);
        // The launcher stays on the splash screen and shows connection_wrong_credentials for the
        // failed connection.
        assertEquals(activity.getString(R.string.connection_wrong_credentials),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
    }

    @Test
    public void chosenLanguageShowsTheAppsTextsAndAsksTheServerInIt() throws Exception {
        Launch.server();
        Activity tutorial = open(TutorialActivity.class, null);
        // button2 opens the language dialog; in JUST_SHOW mode it is hidden. Index 2 picks ru.
        tutorial.findViewById(android.R.id.button2).performClick();
        chooseLanguage(tutorial, 2);
        assertEquals("ru", settings().getLanguage());
        // Both the stored setting and the activity's resource locale change, so the tutorial that
        // is already open shows Russian texts.
        assertEquals("ru", tutorial.getResources().getConfiguration().locale.getLanguage());
        assertTrue(Launch.texts(tutorial).contains("Пропустить"));
        tutorial.findViewById(android.R.id.button1).performClick();
        // The terms are then requested in Russian, which the Russian heading and checkbox label
        // confirm.
        Activity disclaimer = Launch.settle(tutorial, 60);
        assertTrue(terms(disclaimer).contains("Условия использования"));
        assertTrue(Launch.texts(disclaimer).contains("Я прочитал(а) и принимаю условия использования"));
        // The terms screen has its own language menu item. Switching to English there reloads the
        // terms text in that language.
        shadowOf(disclaimer).clickMenuItem(R.id.action_language);
        chooseLanguage(disclaimer, 1);
        Launch.settle(disclaimer, 40);
        assertTrue(terms(disclaimer).contains("Terms of use"));
    }

    @Test
    public void menuTutorialAndDocumentsOnlyShow() throws Exception {
        Launch.server();
        Activity tutorial = open(TutorialActivity.class, "JUST_SHOW");
        // In JUST_SHOW mode the language button is gone, and button1 only closes the screen,
        // leaving the tutorial flag false.
        assertEquals(View.GONE, tutorial.findViewById(android.R.id.button2).getVisibility());
        tutorial.findViewById(android.R.id.button1).performClick();
        assertTrue(tutorial.isFinishing());
        assertFalse(settings().isTutorialRead());
        Activity disclaimer = Launch.settle(open(DisclaimerActivity.class, "JUST_SHOW"), 60);
        assertTrue(terms(disclaimer).contains("Lietošanas noteikumi"));
        // View-only terms hide the checkbox, and button2 closes the screen without storing any
        // accepted version.
        assertEquals(View.GONE, disclaimer.findViewById(android.R.id.checkbox).getVisibility());
        disclaimer.findViewById(android.R.id.button2).performClick();
        assertTrue(disclaimer.isFinishing());
        assertFalse(settings().isDisclaimerRead());
    }

    /** The terms fail to load (server down): there is nothing to agree to, so Agree neither stores a version nor opens the map. */
    @Test
    public void failedTermsCannotBeAgreedTo() throws Exception {
        Launch.server();
        LocalServer.stop();
        // With the server stopped the terms fail to load. The checkbox and Agree are still
        // clicked, to show that neither has any effect.
        Activity disclaimer = Launch.settle(open(DisclaimerActivity.class, null), 20);
        disclaimer.findViewById(android.R.id.checkbox).performClick();
        disclaimer.findViewById(android.R.id.button1).performClick();
        assertFalse(settings().isDisclaimerRead());
        assertNull(shadowOf(disclaimer).getNextStartedActivity());
    }
}
