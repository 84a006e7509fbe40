/*
 * Holds the fixed layer ids and address types used to build map service requests. BUILDING and
 * BUILDINGI name layers of the public cadastre service. Their _AUTH twins name the same kinds of
 * layer in the authorized service, where each id is one higher because boundary points take layer
 * 0. QueryType and Type turn these ids into the path text and service key a request needs.
 */
package lv.lanribex.mobile;

/**
 * Layer ids of the map services the app queries. The local stand-in server (stubs/server) serves
 * the same ids. As a map service draws them, lower ids lie on top, so buildings and engineering
 * structures come before the parcels they stand on:
 * <ul>
 * <li>public cadastre MapServer "service_public_cadastre": 0 buildings, 1 engineering structures,
 * 2 parcels;</li>
 * <li>authorized cadastre MapServer "service_cadastre": 0 boundary points, 1 buildings,
 * 2 engineering structures, 3 parcels;</li>
 * <li>address MapServer (service key "address"): 0 houses, 1 flats, 2 streets, 3 villages,
 * 4 cities, 5 parishes, 6 districts, 7 provinces, 8 regions.</li>
 * </ul>
 * Object layers carry the cadastre or address code in the field CODE.
 */
public class UrlSettings {

    /**
     * Global switch read by other code; false unless set at run time.
     */
    public static boolean DEBUG_ENABLED = false;

    /**
     * Building layers, tried in this order when looking a building up by code.
     */
    public static int[] BUILDING = {0, 1};
    /**
     * The same two building layers as BUILDING, each shifted up by one in the authorized service.
     */
    public static int[] BUILDING_AUTH = {1, 2};

    /**
     * Layers whose identify results are taken as objects (parcel layer included).
     */
    public static int[] BUILDINGI = {0, 1, 2};
    /**
     * Buildings, engineering structures and parcels of the authorized service, each one id above
     * its BUILDINGI counterpart.
     */
    public static int[] BUILDINGI_AUTH = {1, 2, 3};

    /**
     * Path piece after "MapServer/": the parcel layer id, or none for IDENTIFY (IdentifyTask takes
     * the MapServer URL and adds "/identify" itself).
     */
    public enum QueryType {
        /**
         * The numbers are the parcel layer of each service: 2 in the public one and 3 in the
         * authorized one. IDENTIFY has no layer and keeps -1.
         */
        IDENTIFY(-1), OBJECT(2), OBJECT_AUTH(3);

        private final int mLayer;

        QueryType(int layer) {
            mLayer = layer;
        }

        public String getType() {
            // IDENTIFY gives an empty string instead of "-1", so nothing is added after
            // "MapServer/"; OBJECT gives "2".
            return this == IDENTIFY ? "" : String.valueOf(mLayer);
        }

        public int getIntType() {
            // Returns -1 for IDENTIFY, so a caller using this as a layer id must handle IDENTIFY
            // separately.
            return mLayer;
        }
    }

    /**
     * Address types: the service key of the address map service and the layer of each type.
     */
    public enum Type {
        /**
         * Each layer number equals the address layer id, from 0 for houses up to 8 for regions.
         */
        HOUSE("house", 0), FLAT("flat", 1), STREET("street", 2), VILLAGE("village", 3), CITY("city", 4),
        PARISH("parish", 5), DISTRICT("district", 6), PROVINCE("province", 7), REGION("region", 8);

        /**
         * One key for every type, since all address layers belong to one service.
         */
        private static final String KEY = "address";
        private final String mType;
        private final int mLayer;

        Type(String type, int layer) {
            mType = type;
            mLayer = layer;
        }

        /**
         * Ignores case; null for an unknown type.
         */
        public static Type fromString(String type) {
            for (Type t : values()) {
                // Matching ignores case, so "House" and "HOUSE" both give HOUSE; a null argument
                // matches nothing, because equalsIgnoreCase(null) is false.
                if (t.mType.equalsIgnoreCase(type))
                    return t;
            }
            return null;
        }

        public String getKey() {
            return KEY;
        }

        public String getQuery() {
            // The layer as text, for example "4" for CITY.
            return String.valueOf(mLayer);
        }

        public String getType() {
            return mType;
        }
    }
}
