/*
 * String names for controllers, services and rights, kept for comparison with the Right entries a
 * user holds; the class has no behaviour of its own. UrlHelper uses one of them through
 * Utils.isServiceFree, which compares the name with each Right's action ignoring case, so the
 * casing of a constant does not matter for that check.
 */
package lv.lanribex.mobile.helpers;

public class RightsHelper {
    /**
     * Controller names. Each value is a lower-case identifier, not a copy of the constant's name.
     */
    public final static String CONTROLLER_CADSTRS_DATA = "graphical_data";
    /**
     * UrlHelper.buildUrlByType passes this to Utils.isServiceFree to choose between the free and
     * the public cadastre map service. Its value also equals the default service path segment that
     * buildUrlByType writes as a literal, so changing one without the other makes them differ.
     */
    public final static String SERVICE_CADSTRS_DATA = "service_cadastre";
    public final static String CONTROLLER_PROPERTIES = "properties";
    public final static String CONTROLLER_USER_ORDERS = "user_orders";
    public final static String CONTROLLER_PEOPLE = "people";
    public final static String CONTROLLER_PAIS_ORDER_PARTS = "pais_order_parts";
    public final static String CONTROLLER_SERVICES = "services";

    /**
     * Service codes are upper case, unlike the lower-case controller and right names around them.
     */
    public final static String SERVICE_MY_PROPERTIES = "MY_PROPERTIES";
    public final static String SERVICE_TXT_DATA = "TXT_DATA";

    /**
     * Each of these fifteen typical-info service codes is the upper-case form of the matching
     * RIGHT_TYPICAL_INFO_ value below. For example, TYPICAL_INFO_PARCEL_RENT matches
     * typical_info_parcel_rent.
     */
    public final static String SERVICE_TYPICAL_INFO_PARCEL_ENCUMBRANCES = "TYPICAL_INFO_PARCEL_ENCUMBRANCES";
    public final static String SERVICE_TYPICAL_INFO_PARCEL_VALUE = "TYPICAL_INFO_PARCEL_VALUE";
    public final static String SERVICE_TYPICAL_INFO_PARCEL_RENT = "TYPICAL_INFO_PARCEL_RENT";
    public final static String SERVICE_TYPICAL_INFO_PREMISEGROUP_INFO = "TYPICAL_INFO_PREMISEGROUP_INFO";
    public final static String SERVICE_TYPICAL_INFO_BUILDING_INFO = "TYPICAL_INFO_BUILDING_INFO";
    public final static String SERVICE_TYPICAL_INFO_PARCEL_VALUE_ZONES = "TYPICAL_INFO_PARCEL_VALUE_ZONES";
    public final static String SERVICE_TYPICAL_INFO_PARCEL_PART_INFO = "TYPICAL_INFO_PARCEL_PART_INFO";
    public final static String SERVICE_TYPICAL_INFO_BUILDING_VALUE = "TYPICAL_INFO_BUILDING_VALUE";
    public final static String SERVICE_TYPICAL_INFO_BUILDING_VALUE_ZONES = "TYPICAL_INFO_BUILDING_VALUE_ZONES";
    public final static String SERVICE_TYPICAL_INFO_PROPERTY_VALUE = "TYPICAL_INFO_PROPERTY_VALUE";
    public final static String SERVICE_TYPICAL_INFO_PROPERTY_VALUE_ZONES = "TYPICAL_INFO_PROPERTY_VALUE_ZONES";
    public final static String SERVICE_TYPICAL_INFO_PROPERTY_EXPROPRIATION = "TYPICAL_INFO_PROPERTY_EXPROPRIATION";
    public final static String SERVICE_TYPICAL_INFO_PROPERTY_RENT = "TYPICAL_INFO_PROPERTY_RENT";
    public final static String SERVICE_TYPICAL_INFO_PARCEL_ORTO = "TYPICAL_INFO_PARCEL_ORTO";
    public final static String SERVICE_TYPICAL_INFO_PARCEL_TOPO = "TYPICAL_INFO_PARCEL_TOPO";

    /**
     * General right names. The user-order and order-part rights each come in three scopes: all,
     * per contract and per person code.
     */
    public final static String RIGHT_SHOW = "show";
    public final static String RIGHT_MY_PROPERTIES = "my_properties";
    public final static String RIGHT_TYPICAL = "typical";
    public final static String RIGHT_TYPICAL_INFO = "typical_info";
    public final static String RIGHT_SHOW_ALL_USER_ORDERS = "show_all_user_orders";
    public final static String RIGHT_SHOW_USER_ORDERS_FOR_CONTRACT = "show_user_orders_for_contract";
    public final static String RIGHT_SHOW_USER_ORDERS_FOR_PERSON_CODE = "show_user_orders_for_person_code";
    public final static String RIGHT_PHYSICAL_PERSON_VIEW = "physical_person_view";
    public final static String RIGHT_SHOW_ALL_ORDER_PARTS = "show_all_order_parts";
    public final static String RIGHT_SHOW_ORDER_PARTS_FOR_CONTRACT = "show_order_parts_for_contract";
    public final static String RIGHT_SHOW_ORDER_PARTS_FOR_PERSON_CODE= "show_order_parts_for_person_code";

    /**
     * Sixteen per-item rights: fifteen mirror the service codes above, listed in a different
     * order, and typical_info_valuation has no service-code counterpart.
     */
    public final static String RIGHT_TYPICAL_INFO_PARCEL_ENCUMBRANCES = "typical_info_parcel_encumbrances";
    public final static String RIGHT_TYPICAL_INFO_PARCEL_ORTO = "typical_info_parcel_orto";
    public final static String RIGHT_TYPICAL_INFO_PARCEL_VALUE = "typical_info_parcel_value";
    public final static String RIGHT_TYPICAL_INFO_PARCEL_RENT = "typical_info_parcel_rent";
    public final static String RIGHT_TYPICAL_INFO_PREMISEGROUP_INFO = "typical_info_premisegroup_info";
    public final static String RIGHT_TYPICAL_INFO_BUILDING_INFO = "typical_info_building_info";
    public final static String RIGHT_TYPICAL_INFO_PARCEL_VALUE_ZONES = "typical_info_parcel_value_zones";
    public final static String RIGHT_TYPICAL_INFO_PARCEL_PART_INFO = "typical_info_parcel_part_info";
    public final static String RIGHT_TYPICAL_INFO_BUILDING_VALUE = "typical_info_building_value";
    public final static String RIGHT_TYPICAL_INFO_PARCEL_TOPO = "typical_info_parcel_topo";
    public final static String RIGHT_TYPICAL_INFO_BUILDING_VALUE_ZONES = "typical_info_building_value_zones";
    public final static String RIGHT_TYPICAL_INFO_PROPERTY_VALUE = "typical_info_property_value";
    public final static String RIGHT_TYPICAL_INFO_PROPERTY_VALUE_ZONES = "typical_info_property_value_zones";
    public final static String RIGHT_TYPICAL_INFO_PROPERTY_EXPROPRIATION = "typical_info_property_expropriation";
    public final static String RIGHT_TYPICAL_INFO_PROPERTY_RENT = "typical_info_property_rent";
    public final static String RIGHT_TYPICAL_INFO_VALUATION = "typical_info_valuation";
}
