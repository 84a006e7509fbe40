/*
 * Application subclass that keeps process-wide state: the logged-in session and user details, font
 * faces, map border geometries and pending alarms keyed by guid. onCreate must run before the four
 * static Gotham faces are set, and it registers this instance so getCurrent returns it. setAlarm
 * stores a PendingIntent and schedules its own removeAlarm one minute later; removeAlarm cancels
 * the intent with AlarmManager before dropping it, and onTerminate clears whatever is still
 * stored. Fonts come either from the fixed faces or from a cache filled on demand by asset path.
 */
package lv.lanribex.mobile.core;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.webkit.WebView;
import android.widget.TextView;

import com.esri.core.geometry.Geometry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import lv.lanribex.mobile.UrlSettings;
import lv.lanribex.mobile.models.data.Right;

public class App extends Application {

    /**
     * Prefers the running app registered in onCreate, so session fields and alarms live in one
     * instance; sInstance only stands in before that.
     */
    public static App getInstance() {
        return getCurrent();
    }

    public static App getCurrent() {
        return mCurrentApp != null ? mCurrentApp : sInstance;
    }

    /**
     * Static faces loaded from assets in onCreate and read by applyFont; they are unset until
     * onCreate has run.
     */
    public static Typeface sGotham;
    public static Typeface sGothamBold;
    public static Typeface sGothamItalic;
    public static Typeface sGothamBoldItalic;
    private static volatile App sInstance = new App();
    private static App mCurrentApp;
    /**
     * Static, so borders set through any App instance are seen through every other one.
     */
    private static Geometry mLatviaBorders;
    private static Geometry mSeaBorders;
    /**
     * Copied from UrlSettings.DEBUG_ENABLED in onCreate, independent of the debuggable flag that
     * isDebug reads.
     */
    public static boolean DEBUG = false;

    /**
     * Faces keyed by asset path; the Hashtable plus the synchronized block in getTypeFace let
     * several threads share it.
     */
    private static final Hashtable<String, Typeface> TypeFaceCache = new Hashtable<String, Typeface>();

    private String sessionNumber;
    private String sessionId;
    private String lastConnected;
    private String username;
    private String email;
    private String personName;
    private String userType;
    private boolean singlePayment;
    private List<Right> rights;
    /**
     * Maps a guid to the PendingIntent registered for it, so removeAlarm can later cancel that
     * intent by guid.
     */
    private Map<String, PendingIntent> mAlarms;

    private void App() {
    }

    /**
     * Swaps the view's face for the Gotham face of the same style. A view with no face gets the
     * normal one, and a style outside the four listed leaves the view unchanged. For example, a
     * view currently in BOLD receives sGothamBold with BOLD.
     */
    public static void applyFont(TextView v){
        if (v.getTypeface() == null){
            v.setTypeface(sGotham, Typeface.NORMAL);
        } else {
            switch (v.getTypeface().getStyle()) {
                case Typeface.NORMAL:
                    v.setTypeface(sGotham, Typeface.NORMAL);
                    break;
                case Typeface.BOLD:
                    v.setTypeface(sGothamBold, Typeface.BOLD);
                    break;
                case Typeface.ITALIC:
                    v.setTypeface(sGothamItalic, Typeface.ITALIC);
                    break;
                case Typeface.BOLD_ITALIC:
                    v.setTypeface(sGothamBoldItalic, Typeface.BOLD_ITALIC);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Loads each path from assets only on its first request, and later calls return the cached
     * face. Holding the lock makes the check and the put one step, so two threads cannot both load
     * the same path.
     */
    private static Typeface getTypeFace(AssetManager assetManager, String path) {
        synchronized (TypeFaceCache) {
            if (!TypeFaceCache.containsKey(path)) {
                Typeface tf = Typeface.createFromAsset(assetManager, path);
                TypeFaceCache.put(path, tf);
            }
            return TypeFaceCache.get(path);
        }
    }

    public String getSessionNumber() {
        return sessionNumber;
    }

    public void setSessionNumber(String sessionNumber) {
        this.sessionNumber = sessionNumber;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getLastConnected() {
        return lastConnected;
    }

    public void setLastConnected(String lastConnected) {
        this.lastConnected = lastConnected;
    }

    public boolean isSinglePayment() {
        return singlePayment;
    }

    public void setSinglePayment(boolean singlePayment) {
        this.singlePayment = singlePayment;
    }

    @SuppressWarnings("unused")
    public String getPersonName() {
        return personName;
    }

    public void setPersonName(String personName) {
        this.personName = personName;
    }

    @SuppressWarnings("unused")
    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public List<Right> getRights() {
        return rights;
    }

    public void setRights(List<Right> rights) {
        this.rights = rights;
    }

    private PendingIntent pendingMapServiceIntent = null;

    public PendingIntent getPendingMapServiceIntent() {
        return pendingMapServiceIntent;
    }

    public void setPendingMapServiceIntent(PendingIntent pendingMapServiceIntent) {
        this.pendingMapServiceIntent = pendingMapServiceIntent;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // WebView debugging is switched on only for debuggable builds on KitKat (API 19) or later,
        // where setWebContentsDebuggingEnabled exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && isDebug()) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        // Created here so setAlarm and removeAlarm start from an empty map.
        mAlarms = new HashMap<>();
        sGothamBold = Typeface.createFromAsset(getResources().getAssets(), "fonts/Gotham-Bold.otf");
        sGothamBoldItalic = Typeface.createFromAsset(getResources().getAssets(), "fonts/Gotham-BoldIta.otf");
        // From here on getCurrent and getInstance return this running instance instead of
        // sInstance.
        mCurrentApp = this;
        sGotham = Typeface.createFromAsset(getResources().getAssets(), "fonts/Gotham-Book.otf");
        sGothamItalic = Typeface.createFromAsset(getResources().getAssets(), "fonts/Gotham-BookIta.otf");
        DEBUG = UrlSettings.DEBUG_ENABLED;
    }

    public Geometry returnLatviaBorders() {
        return mLatviaBorders;
    }

    public void setLatviaBorders(Geometry borders) {
        mLatviaBorders = borders;
    }

    public Geometry returnSeaBorders() {
        return mSeaBorders;
    }

    public void setSeaBorders (Geometry borders) {
        mSeaBorders = borders;
    }

    private boolean isDebug() {
        // Masks the flags with FLAG_DEBUGGABLE; any non-zero result means the build is marked
        // debuggable.
        return (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
    }

    /**
     * Applies a face looked up by asset path through the shared cache, so repeated calls for one
     * path reuse a single Typeface.
     */
    public void TypeFace(TextView view, AssetManager assetManager, String path) {
        view.setTypeface(getTypeFace(assetManager, path));
    }

    /**
     * Registering a guid again replaces the stored intent. Each call schedules its own removal, so
     * the earlier call's timer also cancels the newer intent when it fires.
     */
    public void setAlarm(final String guid, PendingIntent pendingIntent) {
        if(mAlarms == null) {
            mAlarms = new HashMap<>();
        }
        if(mAlarms != null) {
            if(App.DEBUG) new StringBuilder("payment service start - ").append(guid);
            mAlarms.put(guid, pendingIntent);
        }
        // new Handler() binds to the calling thread's Looper, so setAlarm needs a thread that has
        // one, normally the main thread. The removal runs on that thread after 60000 ms, which is
        // one minute.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                removeAlarm(guid);
            }
        },60000);
    }

    /**
     * Does nothing for an unknown guid. Otherwise it cancels through AlarmManager and then removes
     * the entry, so a second call for the same guid, such as the delayed one from setAlarm, is a
     * no-op.
     */
    public void removeAlarm(String guid) {
        if(mAlarms != null) {
            if (mAlarms.containsKey(guid)) {
                if(App.DEBUG) new StringBuilder("payment service stop - ").append(guid);
                PendingIntent pendingIntent = mAlarms.get(guid);
                AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                am.cancel(pendingIntent);
                mAlarms.remove(guid);
            }
        }
    }

    private void clearAllAlarms() {
        if(mAlarms != null) {
            // copy the keys, removeAlarm modifies the map
            List<String> guids = new ArrayList<>(mAlarms.keySet());
            for (String guid : guids) {
                removeAlarm(guid);
            }
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Cancels every alarm still registered when the application terminates.
        clearAllAlarms();
    }
}
