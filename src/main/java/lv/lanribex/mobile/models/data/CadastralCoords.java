/*
 * Holds one cadastral number with its x and y coordinate strings, filled by Gson from the keys x,
 * y and cad_num. It moves between Android components as a Parcelable through the separate
 * CadastralCoordsCreator.
 */
package lv.lanribex.mobile.models.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public final class CadastralCoords implements Parcelable {

    @SerializedName("y")
    private String mY;

    @SerializedName("x")
    private String mX;

    @SerializedName("cad_num")
    private String mCadNum;

    public String getY() {
        return mY;
    }

    public String getX() {
        return mX;
    }

    public String getCadNum() {
        return mCadNum;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads y, then x, then the cadastral number, the same order writeToParcel writes them;
     * changing one order without the other shifts every field into the wrong slot.
     */
    public CadastralCoords(Parcel in) {
        mY = in.readString();
        mX = in.readString();
        mCadNum = in.readString();
    }

    public static final Parcelable.Creator<CadastralCoords> CREATOR = new CadastralCoordsCreator();

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(mY);
        parcel.writeString(mX);
        parcel.writeString(mCadNum);
    }
}
