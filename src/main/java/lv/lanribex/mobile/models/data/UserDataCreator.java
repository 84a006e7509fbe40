package lv.lanribex.mobile.models.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable creator
 */
final class UserDataCreator implements Parcelable.Creator<UserData> {

    /**
     * Creates user data from parcel
     *
     * @param source Parcel
     * @return UserData
     */
    @Override
    public UserData createFromParcel(Parcel source) {
        // Lives in the same package because it calls the package-private UserData(Parcel)
        // constructor.
        return new UserData(source);
    }

    /**
     * New user data array
     *
     * @param size int - size of array
     * @return UserData[] - user data array
     */
    @Override
    public UserData[] newArray(int size) {
        // Every element starts as null until the caller fills the array.
        return new UserData[size];
    }

}
