package lv.lanribex.mobile.models.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * UserData implementation.
 */
public class UserData implements Parcelable {

    /**
     * Gson fills these fields through the private no-argument constructor. Other code gets
     * instances only from JSON or from a parcel.
     */
    @SerializedName("title")
    private String mTitle;

    @SerializedName("id")
    private String mId;

    /**
     * Parcelable creator object.
     */
    public static final Parcelable.Creator<UserData> CREATOR
            = new UserDataCreator();

    /**
     * Get user title
     *
     * @return String - user title
     */
    public String getTitle() {
        return mTitle;
    }

    /**
     * Get user id
     *
     * @return String - user id
     */
    public String getId() {
        return mId;
    }

    /**
     * Constructor from parcel
     *
     * @param in Parcel - parcel object
     */
    UserData(Parcel in) {
        // Reads id before title, matching writeToParcel rather than the field declaration order.
        mId = in.readString();
        mTitle = in.readString();
    }

    /**
     * Private constructor
     */
    private UserData() {}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mId);
        dest.writeString(mTitle);
    }

}
