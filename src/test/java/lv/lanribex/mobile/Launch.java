/*
 * Starts the local server and points the app at it through a system property, then launches the
 * manifest's launcher activity under Robolectric. settle() alternates short real sleeps with
 * main-looper idling, so background threads and posted work both move forward. It switches to any
 * activity the app starts along the way. launch() then builds and runs each service the app
 * started, settling after each one, and prints the visible texts and the map's layer URLs.
 */
package lv.lanribex.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.esri.android.map.Layer;

import java.time.Duration;

import lv.lanribex.mobile.storage.AppSettings;
import lv.lanribex.mobile.ui.map.MapFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.LocalServer;

/**
 * The start command (see README): starts the local server, points the app at it, launches the
 * manifest's launcher activity under Robolectric, follows the activities it starts until the app
 * settles and prints the activity that shows with its visible texts. Not a test (surefire skips
 * the name); the job tests use its helpers.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    /** Starts the local server (once) and sets the setting that points the app at it. */
    public static String server() throws java.io.IOException {
        String base = LocalServer.start();
        // App code builds its request URLs from this property, so setting it sends every call to
        // the local server.
        System.setProperty("lanribex.server", base);
        return base;
    }

    /** Lets the main looper and the app's background threads run; follows started activities. */
    public static Activity settle(Activity activity, int steps) {
        Application app = RuntimeEnvironment.getApplication();
        // steps counts rounds with no new activity. Each round is a 20 ms real sleep plus 100 ms
        // of looper time.
        for (int i = 0; i < steps; i++) {
            try {
                // The real sleep gives background threads time to post their results before the
                // looper is idled.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(app).getNextStartedActivity();
            // Intents without a component are skipped, because start() needs a class name to load.
            if (next != null && next.getComponent() != null) {
                activity = start(next);
                // Resetting the counter gives the new activity a full set of rounds, so a chain of
                // activity starts keeps extending settling.
                i = 0;
            }
        }
        return activity;
    }

    /** Builds, creates, starts and resumes the activity the intent names. */
    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) {
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** The launcher intent of the manifest. */
    public static Intent launcher() {
        Application app = RuntimeEnvironment.getApplication();
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    /** Visible texts of the activity's window, the action bar title first. */
    public static String texts(Activity activity) {
        StringBuilder out = new StringBuilder();
        collect(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // A hidden view is skipped with its whole subtree, even children that are themselves
        // VISIBLE.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out, and each kept text ends with a newline. The walk is
        // depth-first in child order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void launch() throws Exception {
        server();
        // Set -Dlaunch.returning=true to mark the first-run screens as already seen.
        if (Boolean.getBoolean("launch.returning")) {
            // A returning user: tutorial read, the server's terms (data.json, version 1.0) accepted.
            AppSettings.getInstance().setIsTutorialRead(true);
            AppSettings.getInstance().setDisclaimerRead(1.0f);
        }
        Activity activity = settle(start(launcher()), 60);
        // Runs the services the app started (the map's MapService fetches the map services).
        for (Intent service; (service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            Robolectric.buildService((Class<? extends Service>) Class.forName(service.getComponent().getClassName()), service)
                    .create().startCommand(0, 1);
            activity = settle(activity, 30);
        }
        System.out.println("Showing: " + activity.getClass().getName());
        System.out.print(texts(activity));
        // mMapView is a static field and stays null if no map was shown. Only layers that have a
        // URL are printed.
        if (MapFragment.mMapView != null) {
            for (Layer layer : MapFragment.mMapView.getLayers()) {
                if (layer.getUrl() != null) {
                    System.out.println("Map layer: " + layer.getUrl());
                }
            }
        }
    }
}
