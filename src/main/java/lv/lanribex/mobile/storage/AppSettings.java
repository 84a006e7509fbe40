/*
 * Keeps the app's settings in two SharedPreferences files and exposes in-memory session and filter
 * state through one lazily created instance. A fixed base file holds device-wide values plus the
 * name of a second, per-user file. The typed private get/save helpers pick one of the two files by
 * a boolean flag, and every save commits synchronously. Session, identity and rights values are
 * only forwarded to App. Order and history filter fields and several static flags live in memory
 * only. configPrefsName must run after the last-connected value is set so that later per-user
 * reads and writes land in that user's file.
 */
package lv.lanribex.mobile.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lv.lanribex.mobile.core.App;
import lv.lanribex.mobile.models.data.CadastralCoords;
import lv.lanribex.mobile.models.data.Right;
import lv.lanribex.mobile.models.data.ServiceGroup;
import lv.lanribex.mobile.ui.core.ApplicationNavigation;

public class AppSettings {

    /**
     * Name of the base file. Because it is fixed, values stored there stay visible after the
     * per-user file name stored under PREFS_NAME changes.
     */
    private static String BASE_PREFS_NAME = "base_prefs_name";
    private String mAddressBuilding;
    /**
     * These static flags are never written to preferences, so they start as false on each process
     * start and keep their values across destroyInstance.
     */
    private static boolean mWihoutGps = false;
    private static boolean mIgnoreGpsSetting = false;
    private static boolean mIgnoreNetworkSetting = false;
    private static boolean mServiceExpired = false;
    private static boolean mAfterSettings = false;

    private boolean mFromSplash = false;
    private boolean mNewIntent = false;
    private boolean mBackstackFull = false;
    private boolean mIsMessageShowing = false;

    /**
     * The single instance handed out by getInstance; destroyInstance resets its state but never
     * clears this reference.
     */
    private static volatile AppSettings sInstance = null;
    private static boolean mGps;
    private List<CadastralCoords> mCoords;

    /**
     * History filter values held in memory only; the constructor and clearFilters give them the
     * same cleared values ("" and -1 for the service name).
     */
    private String mHistoryEventId;
    private String mHistoryUser;
    private String mHistoryClientId;
    private String mHistoryDateFrom;
    private String mHistoryDateTo;
    private String mHistoryRelatedOrders;
    private int mHistoryServiceName;

    /**
     * Order filter values held in memory only; the cleared status is "-" rather than "", as both
     * the constructor and clearFilters set it.
     */
    private String mOrderNumber;
    private String mOrderDateFrom;
    private String mOrderDateTo;
    private String mOrderObjectIdentificator;
    private String mOrderStatus;
    private String mOrderUserOrderId;

    private long mUsageTime;

    /**
     * Creates the instance on the first call and returns that same object afterwards; no
     * preferences are read here, because each helper opens its file on every call.
     */
    public static AppSettings getInstance() {
        if (sInstance == null) {
            sInstance = new AppSettings();
        }
        return sInstance;
    }

    /**
     * Resets session state in place rather than dropping the instance. The reserved service is
     * cleared in the per-user file that is named at the moment of the call, so running this after
     * the prefs name has changed would clear the wrong file. Usage time 0 goes to the base file
     * for a public user and to the per-user file otherwise.
     */
    public static void destroyInstance() {
        {
            ApplicationNavigation.resetLayersItems();
            getInstance().clearFilters();
            getInstance().setSessionId(null);
            getInstance().setSessionNumber(null);
            // The true flag writes to the base file, which is the file isServiceExpired reads.
            getInstance().setServiceExpired(false, true);
            getInstance().setUsageTime(0);
            getInstance().setReservedService(null);
        }
    }

    /**
     * Example: a last-connected value of "abc" stores "abc" as the per-user file name in the base
     * file, while null or "Public" leave the stored name as it was.
     */
    public static void configPrefsName() {
        if ((AppSettings.getInstance().getLastConnected() != null) && !(AppSettings.getInstance().getLastConnected().equals("Public"))) {
            AppSettings.setPrefsName(AppSettings.getInstance().getLastConnected());
        }
    }

    /**
     * Filter defaults here match what clearFilters restores, so a new instance and a cleared one
     * behave alike.
     */
    private AppSettings() {
        this.mCoords = new ArrayList<>();
        this.mHistoryEventId = "";
        this.mHistoryUser = "";
        this.mHistoryClientId = "";
        this.mHistoryDateFrom = "";
        this.mHistoryDateTo = "";
        this.mHistoryRelatedOrders = "";
        this.mHistoryServiceName = -1;
        this.mOrderNumber = "";
        this.mOrderDateFrom = "";
        this.mOrderDateTo = "";
        this.mOrderObjectIdentificator = "";
        this.mOrderStatus = "-";
        this.mOrderUserOrderId = "";
        this.mUsageTime = -1;
    }

    /**
     * Read from the per-user file; null when nothing was saved or after destroyInstance stored
     * null.
     */
    public String getReservedService() {
        return getString(Keys.SERVICE_RESERVED);
    }

    public void setReservedService(String service) {
        saveString(Keys.SERVICE_RESERVED, service);
    }

    public void setRemember(boolean isRemember) {
    }

    public boolean isRemember() {
        return false;
    }

    public void setRememberedUserName(String username) {
    }

    /**
     * Read from the per-user file and null when the key is absent.
     */
    public String getRememberedUsername() {
        return getString(Keys.REMEMBERED_USERNAME);
    }

    public void setUserType(String userType) {
        App.getInstance().setUserType(userType);
    }

    /**
     * Returns "" instead of null so callers can compare the value without a null check.
     */
    public String getUserType() {
        return App.getInstance().getUserType() != null ? App.getInstance().getUserType() : "";
    }

    /**
     * Read from the base file with default false, so this reports false until
     * setIsTutorialRead(true) is called.
     */
    public boolean isTutorialRead() {
        return getBoolean(Keys.TUTORIAL, false, true);
    }

    /**
     * A user counts as public when no per-user file name is stored, whether the stored value is
     * null or "".
     */
    public static boolean isPublicUser() {
        return TextUtils.isEmpty(getPrefsName());
    }

    /**
     * Stored in the base file, since the name of the per-user file cannot be looked up from inside
     * that same file.
     */
    public static void setPrefsName(String prefsName) {
        getInstance().saveString(Keys.PREFS_NAME, prefsName, true);
    }

    private static String getPrefsName() {
        return getInstance().getString(Keys.PREFS_NAME, true);
    }

    public String getLanguage() {
        return getString(Keys.LANGUAGE, true);
    }

    public void setLanguage(String language) {
        saveString(Keys.LANGUAGE, language, true);
    }

    public void setIsTutorialRead(boolean isTutorialRead) {
        saveBoolean(Keys.TUTORIAL, isTutorialRead, true);
    }

    public boolean isMessageShowing() {
        return this.mIsMessageShowing;
    }

    public void setMessageShowing(boolean messageShowing) {
        this.mIsMessageShowing = messageShowing;
    }

    /**
     * getFloat returns -1 for a missing key, so any saved version, 0 included, counts as read;
     * saving -1 makes it read as unread again.
     */
    public boolean isDisclaimerRead() {
        return getFloat(Keys.DISCLAIMER_VERSION, true) != -1;
    }

    public void setDisclaimerRead(float version) {
        saveFloat(Keys.DISCLAIMER_VERSION, version, true);
    }

    public boolean isFromSplash() {
        return this.mFromSplash;
    }

    public void setBackstackFull(boolean isBackstackFull) {
        this.mBackstackFull = isBackstackFull;
    }

    public boolean isBackstackFull() {
        return this.mBackstackFull;
    }

    public String getAddressBuilding() {
        return this.mAddressBuilding;
    }

    public void setAddressBuilding(String addressBuilding) {
        this.mAddressBuilding = addressBuilding;
    }

    public void setIsFromSplash(boolean isFromSplash) {
        this.mFromSplash = isFromSplash;
    }

    public boolean isNewIntent() {
        return this.mNewIntent;
    }

    public void setNewIntent(boolean newIntent) {
        this.mNewIntent = newIntent;
    }

    /**
     * Uses exact float equality. For example, stored 2.0 with argument 2.0 gives true and argument
     * 2.1 gives false; with nothing stored, only an argument of -1 matches.
     */
    public boolean isDisclaimerActive(float disclaimerVersion) {
        return disclaimerVersion == getFloat(Keys.DISCLAIMER_VERSION, true);
    }

    public void setAfterSettings(boolean isAfterSettings) {
        mAfterSettings = isAfterSettings;
    }

    public boolean getAfterSettings() {
        return mAfterSettings;
    }

    public boolean isTrackLocation() {
        return getBoolean(Keys.TRACK_LOCATION, false, true);
    }

    public void setIsTrackLocation(boolean isTrackLocation) {
        saveBoolean(Keys.TRACK_LOCATION, isTrackLocation, true);
    }

    /**
     * Defaults to true, so a missing key counts as a first start until setFirstStart(false) writes
     * to the base file.
     */
    public boolean isFirstStart() {
        return getBoolean(Keys.FIRST_START, true, true);
    }

    public void setFirstStart(boolean isFirstStart) {
        saveBoolean(Keys.FIRST_START, isFirstStart, true);
    }

    /**
     * Reads only the base file; the one-argument setter and a two-argument call with true write
     * there, while a call with false writes to the per-user file instead.
     */
    public boolean isServiceExpired() {
        return getBoolean(Keys.SERVICE_EXPIRED, false, true);
    }

    public void setServiceExpired(boolean serviceExpired, boolean fromSplash) {
        saveBoolean(Keys.SERVICE_EXPIRED, serviceExpired, fromSplash);
    }

    public void setServiceExpired(boolean serviceExpired) {
        saveBoolean(Keys.SERVICE_EXPIRED, serviceExpired, true);
    }

    /**
     * Session, identity and user-type values are forwarded to App and are not stored in
     * preferences by this class.
     */
    public String getSessionId() {
        return App.getInstance().getSessionId();
    }

    public void setSessionId(String sessionId) {
        App.getInstance().setSessionId(sessionId);
    }

    public String getSessionNumber() {
        return App.getInstance().getSessionNumber();
    }

    public void setSessionNumber(String sessionNumber) {
        App.getInstance().setSessionNumber(sessionNumber);
    }

    public void setLastConnected(String lastConnected) {
        App.getInstance().setLastConnected(lastConnected);
    }

    public String getLastConnected() {
        return App.getInstance().getLastConnected();
    }

    /**
     * Reports whether the device hardware declares GPS, not whether location is switched on or
     * permitted.
     */
    public boolean getHasGps(Context context) {
        final PackageManager packageManager = context.getPackageManager();
        return packageManager.hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS);
    }

    public void setUseWithoutGps(boolean useWithoutGps) {
        mWihoutGps = useWithoutGps;
    }

    public boolean getUseWithoutGps() {
        return mWihoutGps;
    }

    public void setIgnoreGpsSetting(boolean ignore) {
        mIgnoreGpsSetting = ignore;
    }

    public boolean getIgnoreGpsSetting() {
        return mIgnoreGpsSetting;
    }

    public void setIgnoreNetworkSetting(boolean ignore) {
        mIgnoreNetworkSetting = ignore;
    }

    public boolean getIgnoreNetworkSetting() {
        return mIgnoreNetworkSetting;
    }

    public void setSinglePayment(boolean isSinglePayment) {
        App.getInstance().setSinglePayment(isSinglePayment);
    }

    public boolean isSinglePayment() {
        return App.getInstance().isSinglePayment();
    }

    public void setPersonName(String personName) {
        App.getInstance().setPersonName(personName);
    }

    public String getPersonName() {
        return App.getInstance().getPersonName();
    }

    public void setEmail(String email) {
        App.getInstance().setEmail(email);
    }

    public String getEmail() {
        return App.getInstance().getEmail();
    }

    public void setUsername(String username) {
        App.getInstance().setUsername(username);
    }

    public String getUsername() {
        return App.getInstance().getUsername();
    }

    public void setRights(final List<Right> rights) {
        App.getInstance().setRights(rights);
    }

    /**
     * Gson turns the list into a JSON array string, so two groups become one text like [{…},{…}]
     * under SERVICE_GROUPS in the per-user file.
     */
    public void setServiceGroups(final List<ServiceGroup> serviceGroups) {
        Gson gson = new GsonBuilder().create();
        String json = gson.toJson(serviceGroups);
        SharedPreferences settings = App.getCurrent().getSharedPreferences(getPrefsName(), Context.MODE_PRIVATE);
        Editor editor = settings.edit();
        editor.putString(Keys.SERVICE_GROUPS, json);
        editor.commit();
    }

    public void setHistoryEventId(final String mHistoryEventId) {
        this.mHistoryEventId = mHistoryEventId;
    }

    public String getHistoryEventId() {
        return this.mHistoryEventId;
    }

    public void setHistoryClienId(final String mHistoryClientId) {
        this.mHistoryClientId = mHistoryClientId;
    }

    public String getHistoryClientId() {
        return this.mHistoryClientId;
    }

    public void setHistoryUser(final String mHistoryUser) {
        this.mHistoryUser = mHistoryUser;
    }

    public String getHistoryUser() {
        return this.mHistoryUser;
    }

    public void setHistoryDateFrom(final String mHistoryDateFrom) {
        this.mHistoryDateFrom = mHistoryDateFrom;
    }

    public String getHistoryDateFrom() {
        return this.mHistoryDateFrom;
    }

    public void setHistoryDateTo(final String mHistoryDateTo) {
        this.mHistoryDateTo = mHistoryDateTo;
    }

    public String getHistoryDateTo() {
        return this.mHistoryDateTo;
    }

    public void setHistoryRelatedOrders(final String mHistoryRelatedOrders) {
        this.mHistoryRelatedOrders = mHistoryRelatedOrders;
    }

    public String getHistoryRelatedOrders() {
        return this.mHistoryRelatedOrders;
    }

    public int getHistoryServiceName() {
        return this.mHistoryServiceName;
    }

    public void setHistoryServiceName(final int mHistoryServiceName) {
        this.mHistoryServiceName = mHistoryServiceName;
    }

    public void setOrderId(final String mOrderNumber) {
        this.mOrderNumber = mOrderNumber;
    }

    public String getOrderId() {
        return this.mOrderNumber;
    }

    public void setOrderDateFrom(final String mOrderDateFrom) {
        this.mOrderDateFrom = mOrderDateFrom;
    }

    public String getOrderDateFrom() {
        return this.mOrderDateFrom;
    }

    public void setOrderDateTo(final String mOrderDateTo) {
        this.mOrderDateTo = mOrderDateTo;
    }

    public String getOrderDateTo() {
        return this.mOrderDateTo;
    }

    public void setOrderObjectIdentificator(final String mOrderObjectIdentificator) {
        this.mOrderObjectIdentificator = mOrderObjectIdentificator;
    }

    public String getOrderObjectIdentificator() {
        return this.mOrderObjectIdentificator;
    }

    public void setOrderStatus(final String mOrderStatus) {
        this.mOrderStatus = mOrderStatus;
    }

    public String getOrderStatus() {
        return this.mOrderStatus;
    }

    public void setOrderUserOrderId(final String mOrderUserOrderId) {
        this.mOrderUserOrderId = mOrderUserOrderId;
    }

    public String getOrderUserOrderId() {
        return this.mOrderUserOrderId;
    }

    /**
     * Gives a fresh empty list when App holds none, so callers can iterate without a null check;
     * otherwise App's own list object is returned.
     */
    public List<Right> getRights() {
        return App.getInstance().getRights() != null ? App.getInstance().getRights() : new ArrayList<Right>();
    }

    /**
     * Parses the JSON as an array and copies it into an ArrayList, because the fixed-size list
     * from Arrays.asList would reject add and remove. A missing key yields an empty list, and the
     * result depends on which per-user file is currently named.
     */
    public List<ServiceGroup> getServiceGroups() {
        SharedPreferences settings = App.getCurrent().getSharedPreferences(getPrefsName(), Context.MODE_PRIVATE);
        String json = settings.getString(Keys.SERVICE_GROUPS, null);
        Gson gson = new GsonBuilder().create();
        return json == null ? new ArrayList<ServiceGroup>() : new ArrayList<>(Arrays.asList(gson.fromJson(json, ServiceGroup[].class)));
    }

    /**
     * The file is chosen by isPublicUser: a public user's time lives in the base file, anyone
     * else's in their own file. A missing key reads as 0, and the boxed Long from getLong is
     * unboxed here.
     */
    public long getUsageTime() {
        return getLong(Keys.USAGE_TIME, isPublicUser());
    }


    /**
     * Lets the caller pick the file explicitly instead of deciding it from isPublicUser.
     */
    public void setUsageTime(long usageTime, boolean fromSplash) {
        saveLong(Keys.USAGE_TIME, usageTime, fromSplash);
    }

    public void setUsageTime(long usageTime) {
        saveLong(Keys.USAGE_TIME, usageTime, isPublicUser());
    }

    /**
     * The one-argument helpers always use the per-user file, the same as passing false.
     */
    private String getString(final String key) {
        return getString(key, false);
    }

    private String getString(final String key, boolean fromSplash) {
        SharedPreferences settings = App.getCurrent().getSharedPreferences(getPreferencesName(fromSplash), Context.MODE_PRIVATE);
        // Returns null when the key is absent.
        return settings.getString(key, null);
    }

    private void saveString(final String key, final String stringData) {
        saveString(key, stringData, false);
    }

    private void saveString(final String key, final String stringData, boolean fromSplash) {
        SharedPreferences settings = App.getCurrent().getSharedPreferences(getPreferencesName(fromSplash), Context.MODE_PRIVATE);
        Editor editor = settings.edit();
        // Putting a null string removes the key, which is how setReservedService(null) clears the
        // value.
        editor.putString(key, stringData);
        // commit writes before returning and reports success as a boolean, which is ignored here,
        // so a failed write goes unnoticed by callers.
        editor.commit();
    }

    private long getLong(final String key) {
        return getLong(key, false);
    }

    /**
     * Returns a boxed Long with 0 for a missing key; the one-argument overload unboxes it.
     */
    private Long getLong(final String key, boolean fromSplash) {
        SharedPreferences settings = App.getCurrent().getSharedPreferences(getPreferencesName(fromSplash), Context.MODE_PRIVATE);
        return settings.getLong(key, 0);
    }

    private void saveLong(final String key, final long longData) {
        saveLong(key, longData, false);
    }

    private void saveLong(final String key, final long longData, boolean fromSplash) {
        SharedPreferences settings = App.getCurrent().getSharedPreferences(getPreferencesName(fromSplash), Context.MODE_PRIVATE);
        Editor editor = settings.edit();
        editor.putLong(key, longData);
        editor.commit();
    }

    /**
     * Unlike the other helpers, the int pair has no flag and always uses the per-user file.
     */
    private int getInt(final String key) {
        SharedPreferences settings = App.getCurrent().getSharedPreferences(getPrefsName(), Context.MODE_PRIVATE);
        return settings.getInt(key, 0);
    }

    private void saveInt(final String key, final int intData) {
        SharedPreferences settings = App.getCurrent().getSharedPreferences(getPrefsName(), Context.MODE_PRIVATE);
        Editor editor = settings.edit();
        editor.putInt(key, intData);
        editor.commit();
    }

    private boolean getBoolean(final String key, boolean defaultValue) {
        return getBoolean(key, defaultValue, false);
    }

    private boolean getBoolean(final String key, boolean defaultValue, boolean fromSplash) {
        SharedPreferences settings = App.getCurrent().getSharedPreferences(getPreferencesName(fromSplash), Context.MODE_PRIVATE);
        return settings.getBoolean(key, defaultValue);
    }

    private void saveBoolean(final String key, final boolean boolData) {
        saveBoolean(key, boolData, false);
    }

    private void saveBoolean(final String key, final boolean boolData, boolean fromSplash) {
        SharedPreferences settings = App.getCurrent().getSharedPreferences(getPreferencesName(fromSplash), Context.MODE_PRIVATE);
        Editor editor = settings.edit();
        editor.putBoolean(key, boolData);
        editor.commit();
    }

    private float getFloat(final String key) {
        return getFloat(key, false);
    }

    private float getFloat(final String key, boolean fromSplash) {
        SharedPreferences settings = App.getCurrent().getSharedPreferences(getPreferencesName(fromSplash), Context.MODE_PRIVATE);
        // The -1 default is what isDisclaimerRead and isDisclaimerActive treat as "no version
        // stored".
        return settings.getFloat(key, -1);
    }

    private void saveFloat(final String key, final float floatData) {
        saveFloat(key, floatData, false);
    }

    private void saveFloat(final String key, final float floatData, boolean fromSplash) {
        SharedPreferences settings = App.getCurrent().getSharedPreferences(getPreferencesName(fromSplash), Context.MODE_PRIVATE);
        Editor editor = settings.edit();
        editor.putFloat(key, floatData);
        editor.commit();
    }

    // true selects the shared base preferences, false the ones of the current user
    private String getPreferencesName(boolean fromSplash) {
        return fromSplash ? BASE_PREFS_NAME : getPrefsName();
    }


    /**
     * The constant values are the key names written to disk; changing one makes data already saved
     * under the old name unreachable. The private constructor keeps the class from being
     * instantiated.
     */
    class Keys {
        public static final String REMEMBER = "remember";
        public static final String REMEMBERED_USERNAME = "remembered_username";
        public static final String SESSION_KEY = "session_key";
        public static final String SESSION_NUMBER = "session_number";
        public static final String USER_TYPE = "user_type";
        public static final String TUTORIAL = "tutorial";
        public static final String LANGUAGE = "language";
        public static final String PREFS_NAME = "prefs_name";
        public static final String DISCLAIMER_VERSION = "disclaimer_version";
        public static final String FIRST_START = "first_start";
        public static final String SERVICE_EXPIRED = "esrvice_expired";
        public static final String USAGE_TIME = "usage_time";
        public static final String LAST_CONNECTED = "last_connected";
        public static final String TRACK_LOCATION = "track_location";
        public static final String RIGHTS = "rights";
        public static final String SERVICE_GROUPS = "service_groups";
        public static final String SERVICE_RESERVED = "service_reserved";
        public static final String SINGLE_PAYMENT = "single_payment";
        public static final String PERSON_NAME = "person_name";
        public static final String EMAIL = "email";
        public static final String USERNAME = "username";

        private Keys() {
        }
    }

    /**
     * Restores the same values the constructor sets, including "-" for the order status and -1 for
     * the history service name; a new filter field needs its default in both places.
     */
    public void clearFilters() {
        setOrderId("");
        setOrderDateFrom("");
        setOrderDateTo("");
        setOrderObjectIdentificator("");
        setOrderUserOrderId("");
        setOrderStatus("-");
        setHistoryEventId("");
        setHistoryClienId("");
        setHistoryServiceName(-1);
        setHistoryUser("");
        setHistoryClienId("");
        setHistoryDateFrom("");
        setHistoryDateTo("");
        setHistoryRelatedOrders("");
    }

    /**
     * An immutable pair of two values. The private constructor means only code inside AppSettings
     * can create one, and as a non-static inner class each instance is tied to an enclosing
     * AppSettings.
     */
    class Tuple<K, M> implements Serializable {
        private K k;
        private M m;

        private Tuple(K k, M m) {
            this.k = k;
            this.m = m;
        }

        public K getK() {
            return this.k;
        }

        public M getM() {
            return this.m;
        }
    }
}
