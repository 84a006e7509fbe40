/*
 * Holds the intent action names the app uses to signal login, service and layer updates, network
 * changes, map clearing, payment refresh, service usage and each kind of search. Every name is the
 * shared package prefix plus a dot and a suffix. Sender and receiver therefore match on the full
 * string, and the names stay inside this app's namespace.
 */
package lv.lanribex.mobile.core;

public class APIActions {

    /**
     * Prefix for every action; for example LOGIN_ACTION becomes
     * "lv.lanribex.mobile.intent.action.LOGIN".
     */
    private static final String PACKAGE = "lv.lanribex.mobile.intent.action";

    public final static String CALL_GIS_SERVICES = PACKAGE + ".CALL_GIS_SERVICES";
    public final static String UPDATE_SERVICES_ACTION = PACKAGE + ".UPDATE_SERVICES";
    public final static String UPDATE_LAYERS_ACTION = PACKAGE + ".UPDATE_LAYERS";
    public final static String NETWORK_CHANGE_ACTION = PACKAGE + ".NETWORK_CHANGE";
    public final static String LOGIN_ACTION = PACKAGE + ".LOGIN";
    public final static String CLEAR_MAPS_ACTION = PACKAGE + ".CLEAR_MAPS";
    public final static String PAYMENT_SUCCESS_REFRESH = PACKAGE + ".PAYMENT_SUCCESS_REFRESH";
    public final static String SEARCH_PROPERTIES_OBJECTS_ACTION = PACKAGE + ".SEARCH_PROPERTIES_OBJECTS";
    public final static String SEARCH_PARCELS_OBJECTS_ACTION = PACKAGE + ".SEARCH_PARCELS_OBJECTS";
    public final static String SEARCH_BUILDINGS_OBJECTS_ACTION = PACKAGE + ".SEARCH_BUILDINGS_OBJECTS";
    public final static String SEARCH_PREMISE_GROUPS_OBJECTS_ACTION = PACKAGE + ".SEARCH_PREMISE_GROUPS_OBJECTS";
    public final static String SEARCH_OBJECTS_ACTION = PACKAGE + ".SEARCH_OBJECTS";
    public final static String SEARCH_ORDERS_ACTION = PACKAGE + ".SEARCH_ORDERS";
    public final static String SEARCH_ADDRESSES_ACTION = PACKAGE + ".SEARCH_ADDRESSES";
    public final static String SEARCH_ADVANCE_ADDRESSES_ACTION = PACKAGE + ".SEARCH_ADVANCE_ADDRESSES";
    public final static String SERVICE_USAGE_ACTION = PACKAGE + ".SERVICE_USAGE";
    public final static String UNFORTUNATLY = PACKAGE + ".UNFORTUNATLY";
    public final static String GET_SERVICES_ACTION = PACKAGE + ".GET_SERVICES";
    /**
     * Private so the class serves only as a holder of constants and is never instantiated.
     */
    private APIActions() { }
}
