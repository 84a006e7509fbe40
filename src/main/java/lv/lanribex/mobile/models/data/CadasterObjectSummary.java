/*
 * Holds summary data about one cadaster object (number, address, possession status, marks and
 * area, all kept as strings) and can be passed between Android components as a Parcel.
 * writeToParcel and the Parcel constructor share one five-string order, with area last.
 */
package lv.lanribex.mobile.models.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Represents object summary data
 */
public final class CadasterObjectSummary implements Parcelable {

    @SerializedName("cadaster_number")
    private String mCadasterNumber;

    @SerializedName("full_address")
    private String mFullAddress;

    @SerializedName("possession_status")
    private String mPossessionStatus;

    @SerializedName("marks")
    private String mMarks;

    @SerializedName("area")
    private String mArea;

    CadasterObjectSummary(final Parcel in) {
        // Reads number, address, possession status, marks and area, in the order writeToParcel
        // writes them.
        mCadasterNumber = in.readString();
        mFullAddress = in.readString();
        mPossessionStatus = in.readString();
        mMarks = in.readString();
        mArea = in.readString();
    }

    public CadasterObjectSummary() {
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

    public final String getPossessionStatus() {
        return mPossessionStatus;
    }

    public final String getMarks() {
        return mMarks;
    }

    @Override
    public final String toString() {
        // Returns only the possession status, so string conversion shows neither number nor
        // address, and gives null when the reply lacked "possession_status".
        return mPossessionStatus;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(final Parcel dest, final int flags) {
        // A new field must be written here and read in the Parcel constructor at the same
        // position, or every later read shifts.
        dest.writeString(mCadasterNumber);
        dest.writeString(mFullAddress);
        dest.writeString(mPossessionStatus);
        dest.writeString(mMarks);
        dest.writeString(mArea);

    }

    /**
     * Lets Android rebuild single summaries and arrays of them from a Parcel.
     */
    public static final Creator<CadasterObjectSummary> CREATOR = new Creator<CadasterObjectSummary>() {
        @Override
        public CadasterObjectSummary createFromParcel(final Parcel parcel) {
            return new CadasterObjectSummary(parcel);
        }

        @Override
        public CadasterObjectSummary[] newArray(final int size) {
            return new CadasterObjectSummary[size];
        }
    };


    /**
     * Area stays as the text received; no number parsing happens here.
     */
    public final String getArea() {
        return mArea;
    }
}
