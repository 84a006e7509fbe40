/*
 * Names the kinds of cadastral object the app handles, each with a singular and a plural wire
 * string, and maps either string back to its constant. singleString and manyString turn a constant
 * into an Android string resource id so it can be shown in singular or plural form.
 */
package lv.lanribex.mobile.models.data;

import java.util.HashMap;
import java.util.Map;

import lv.lanribex.mobile.R;

public enum ObjectType {
    BUILDING("building", "buildings"),
    PARCEL("parcel", "parcels"),
    PROPERTY("property", "properties"),
    PARCEL_PART("parcel_part", "parcel_parts"),
    PREMISE_GROUP("premisegroup", "premisegroups"),
    FLAT_BUILDING_OWNERSHIP("flat_building_ownerships", "flat_building_ownerships"),
    FLAT_PARCEL_OWNERSHIP("flat_parcel_ownerships", "flat_parcel_ownerships"),
    ADDRESS("address", "address"),
    HOUSE("house", "houses"),
    FLAT("flat", "flats"),
    FULL_SHARED("full_shared", "full_shared");

    private String mValue;
    private String mValues;

    /**
     * Maps both the singular and the plural string to the constant. For constants whose two
     * strings are equal, such as address, the second put overwrites the same entry with the same
     * value.
     */
    private static final Map<String, ObjectType> map = new HashMap<>();

    static {
        for (ObjectType objectType : ObjectType.values()) {
            map.put(objectType.mValue, objectType);
            map.put(objectType.mValues, objectType);
        }
    }

    ObjectType(String value, String values) {
        mValue = value;
        mValues = values;
    }

    /**
     * Several constants share a resource: BUILDING and ADDRESS both give the building text, and
     * FULL_SHARED gives the parcel part text.
     */
    public int singleString() {
        switch (this) {
            case PARCEL:
                return R.string.parcel;
            case BUILDING:
            case ADDRESS:
                return R.string.building;
            case PROPERTY:
                return R.string.property;
            case PARCEL_PART:
                return R.string.parcel_part;
            case HOUSE:
                return R.string.house;
            case FLAT:
                return R.string.flat;
            case PREMISE_GROUP:
                return 2131099869;
            case FLAT_BUILDING_OWNERSHIP:
                return R.string.flat_building_ownership;
            case FLAT_PARCEL_OWNERSHIP:
                return R.string.flat_parcel_ownership;
            case FULL_SHARED:
                return R.string.parcel_part;
        }
        // Every constant has a case above, so -1 is reached only if a constant is added without a
        // matching case.
        return -1;
    }

    /**
     * Matches singleString except for three constants: the two ownership constants get their
     * plural resources, and PREMISE_GROUP uses a named resource here.
     */
    public int manyString() {
        switch (this) {
            case PARCEL:
                return R.string.parcel;
            case BUILDING:
            case ADDRESS:
                return R.string.building;
            case PROPERTY:
                return R.string.property;
            case PARCEL_PART:
                return R.string.parcel_part;
            case HOUSE:
                return R.string.house;
            case FLAT:
                return R.string.flat;
            case PREMISE_GROUP:
                return R.string.premise_group;
            case FLAT_BUILDING_OWNERSHIP:
                return R.string.flat_building_ownerships;
            case FLAT_PARCEL_OWNERSHIP:
                return R.string.flat_parcel_ownerships;
            case FULL_SHARED:
                return R.string.parcel_part;
        }
        return -1;
    }

    public String valueString() {
        return mValue;
    }

    public String getValue() {
        return mValue;
    }

    public String getValues() {
        return mValues;
    }

    /**
     * Accepts either form, so both parcel and parcels give PARCEL; any other string, including
     * null, gives null.
     */
    public static ObjectType fromString(String string) {
        return map.get(string);
    }
}
