/*
 * Carries a price quote and a login-required flag from the reply, and travels between Android
 * components as a Parcel, adding both values after the fields the base response writes.
 */
package lv.lanribex.mobile.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import lv.lanribex.mobile.models.data.Price;

public class ServicePriceResponse extends APIResponse.BaseResponse {
    @SerializedName("data")
    private Price mPrice;

    public static final Parcelable.Creator<ServicePriceResponse> CREATOR = new Parcelable.Creator<ServicePriceResponse>() {
        @Override
        public ServicePriceResponse createFromParcel(final Parcel source) {
            return new ServicePriceResponse(source);
        }

        @Override
        public ServicePriceResponse[] newArray(final int size) {
            return new ServicePriceResponse[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base-class fields, then the price and the login flag, matching the Parcel
        // constructor below.
        super.writeToParcel(dest, flags);
        dest.writeParcelable(mPrice, flags);
        dest.writeInt(loginRequired ? 1 : 0);
    }

    /**
     * Reads the base fields first, then the price through Price's class loader, then the flag
     * stored as 1 or 0; any other order would misread the stream.
     */
    ServicePriceResponse(Parcel source) {
        super(source);
        mPrice = source.readParcelable(Price.class.getClassLoader());
        loginRequired = source.readInt() == 1;
    }

    public ServicePriceResponse() {
    }

    /**
     * Mapped from "login_required"; after parceling, only a stored 1 reads back as true.
     */
    @SerializedName("login_required")
    private boolean loginRequired;

    public Price getPriceData() {
        return mPrice;
    }

    public boolean isLoginRequired() {
        return loginRequired;
    }
}
