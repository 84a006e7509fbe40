/*
 * Adds the terms version to BaseResponse and makes the answer Parcelable, writing the base fields
 * first and the version after them.
 */
package lv.lanribex.mobile.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Terms of use: the HTML text is the message, and "version" tells which text the user accepted.
 */
public class DisclaimerResponse extends APIResponse.BaseResponse {

    @SerializedName("version")
    private float mVersion;

    /**
     * Required by Parcelable to rebuild the answer from a Parcel.
     */
    public static final Parcelable.Creator<DisclaimerResponse> CREATOR = new Parcelable.Creator<DisclaimerResponse>() {
        @Override
        public DisclaimerResponse createFromParcel(Parcel source) {
            return new DisclaimerResponse(source);
        }

        @Override
        public DisclaimerResponse[] newArray(int size) {
            return new DisclaimerResponse[size];
        }
    };

    public DisclaimerResponse() {
    }

    /**
     * Reads in the order writeToParcel writes: the base fields, then the version. A client error
     * code is not carried over.
     */
    DisclaimerResponse(Parcel in) {
        super(in);
        mVersion = in.readFloat();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeFloat(mVersion);
    }

    public float getVersion() {
        return mVersion;
    }
}
