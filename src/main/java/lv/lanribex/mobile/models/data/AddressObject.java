/*
 * Holds one address record mapped by Gson from five string keys, and can be passed between Android
 * components as a Parcel. writeToParcel and the Parcel constructor share the same five-string
 * order, so a field added to one must be added to the other at the same position.
 */
package lv.lanribex.mobile.models.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class AddressObject implements Parcelable {

    @SerializedName("address_code")
    private String mAddressCode;

    @SerializedName("object_type")
    private String mObjectType;

    @SerializedName("full_address")
    private String mFullAddress;

    @SerializedName("building")
    private String mBuilding;

    @SerializedName("marks")
    private String mMarks;

    public AddressObject(Parcel source) {
        // Read order must match writeToParcel exactly: code, type, address, building, marks.
        mAddressCode = source.readString();
        mObjectType = source.readString();
        mFullAddress = source.readString();
        mBuilding = source.readString();
        mMarks = source.readString();

    }

    /**
     * Lets Android rebuild single AddressObject instances and arrays of them from a Parcel.
     */
    public static final Parcelable.Creator<AddressObject> CREATOR = new Parcelable.Creator<AddressObject>() {
        @Override
        public AddressObject createFromParcel(final Parcel source) {
            return new AddressObject(source);
        }

        @Override
        public AddressObject[] newArray(final int size) {
            return new AddressObject[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Null fields are fine here, since writeString records a null and readString returns it.
        dest.writeString(mAddressCode);
        dest.writeString(mObjectType);
        dest.writeString(mFullAddress);
        dest.writeString(mBuilding);
        dest.writeString(mMarks);
    }

    @Override
    public String toString() {
        // Builds three lines, each ending in a newline: type, code, full address. Building and
        // marks are left out and a null field prints as "null", so type "house", code "123" and
        // address "Main St 1" give "house\n123\nMain St 1\n".
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder
                .append(mObjectType).append("\n")
                .append(mAddressCode).append("\n")
                .append(mFullAddress).append("\n");
        return stringBuilder.toString();
    }

    public String getMarks() {
        return mMarks;
    }

    public String getObjectType() {
        return mObjectType;
    }

    public String getAddressCode() {
        return mAddressCode;
    }

    public String getFullAddress() {
        return mFullAddress;
    }

    public String getBuilding() {
        return mBuilding;
    }
}
