package lv.lanribex.mobile.models.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import lv.lanribex.mobile.core.App;

/**
 * Represents object result of a search
 */
public final class CadasterObject implements Parcelable {

    @SerializedName("cad_num")
    private String mCadasterNumber;

    @SerializedName("full_address")
    private String mFullAddress;

    @SerializedName("object_type")
    private String mObjectType;

    @SerializedName("administrative_territory")
    private String mAdministrativeTerritory;

    private CadasterObject(final Parcel in) {
        // Order must match writeToParcel: number, address, type, territory.
        mCadasterNumber = in.readString();
        mFullAddress = in.readString();
        mObjectType = in.readString();
        mAdministrativeTerritory = in.readString();
        if (App.DEBUG)
            toString();
    }

    /**
     * Copy constructor
     * @param objectToCopy - source object.
     */
    private CadasterObject(final CadasterObject objectToCopy) {
        // Only number, type and address carry over. The type goes through fromString and back to a
        // string.
        this(objectToCopy.mCadasterNumber, objectToCopy.getObjectType(), objectToCopy.mFullAddress);
    }

    /**
     * Create object with known cadaster number and type, without address
     *
     * @param cadasterNumber cadaster number
     * @param objectType     type of object
     */
    private CadasterObject(String cadasterNumber,
                           ObjectType objectType) {
        this(cadasterNumber, objectType, null);
    }

    /**
     * Create object with known cadaster number, type and address
     *
     * @param cadasterNumber cadaster number
     * @param objectType     type of object
     * @param fullAddress    address
     */
    private CadasterObject(String cadasterNumber, ObjectType objectType,
                           String fullAddress) {
        mCadasterNumber = cadasterNumber;
        mFullAddress = fullAddress;
        // objectType must be non-null, or this throws.
        mObjectType = objectType.valueString();

    }

    /**
     * Get cadaster number associated with particular object.
     *
     * @return cadaster number
     */
    public final String getCadasterNumber() {
        return mCadasterNumber;
    }

    /**
     * @return full address of the object
     */
    public final String getFullAddress() {
        return mFullAddress;
    }

    public final void setFullAddress(final String fullAddress) {
        mFullAddress = fullAddress;
    }

    public final String getAdministrativeTerritory() {
        return mAdministrativeTerritory;
    }

    public final ObjectType getObjectType() {
        // Parsed again on each call from the stored string.
        return ObjectType.fromString(mObjectType);
    }

    @Override
    public final String toString() {
        // Administrative territory is left out of this text.
        StringBuffer sb = new StringBuffer();
        sb
                .append(mCadasterNumber).append("\n")
                .append(mObjectType).append("\n")
                .append(mFullAddress).append("\n");
        return sb.toString();
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(final Parcel dest, final int flags) {
        // Same order as the Parcel constructor; keep both in step.
        dest.writeString(mCadasterNumber);
        dest.writeString(mFullAddress);
        dest.writeString(mObjectType);
        dest.writeString(mAdministrativeTerritory);

    }

    public static final Creator<CadasterObject> CREATOR = new Creator<CadasterObject>() {
        @Override
        public CadasterObject createFromParcel(final Parcel parcel) {
            return new CadasterObject(parcel);
        }

        @Override
        public CadasterObject[] newArray(final int size) {
            return new CadasterObject[size];
        }
    };


    /**
     * Static factory method for an object of PARCEL type.
     *
     * @param cadasterNumber cadaster number
     * @return PARCEL type CadasterObject
     */
    public static CadasterObject create(String cadasterNumber){
        // Type defaults to PARCEL when none is given.
        return new CadasterObject(cadasterNumber, ObjectType.PARCEL);

    }

    public static CadasterObject create(String cadasterNumber, ObjectType type){
        return new CadasterObject(cadasterNumber, type);
    }

    public static CadasterObject create(String cadasterNumber, ObjectType type, String fullAddress){
        return new CadasterObject(cadasterNumber, type, fullAddress);
    }

    /**
     * Returns a new instance, so changing its address does not affect the source.
     */
    public static CadasterObject create(CadasterObject objectForCopy){
        return new CadasterObject(objectForCopy);
    }
}
