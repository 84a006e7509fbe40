package lv.lanribex.mobile.models.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Price data definition
 */
public class Price implements Parcelable {

    /**
     * The SerializedName annotations, not the field names, bind these fields to the JSON keys.
     */
    @SerializedName("price_amount")
    private float price_amount;

    @SerializedName("price_currency")
    private String price_currency;

    @SerializedName("price_text")
    private String price_text;

    @SerializedName("info")
    private String info;

    public Price() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    Price(Parcel in) {
        price_amount = in.readFloat();
        price_currency = in.readString();
        price_text = in.readString();
        info = in.readString();
    }

    public static final Parcelable.Creator<Price> CREATOR = new Parcelable.Creator<Price>() {
        @Override
        public Price createFromParcel(Parcel source) {
            return new Price(source);
        }

        @Override
        public Price[] newArray(int size) {
            return new Price[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Amount, currency, text, info: this write order is the layout any reader of the parcel
        // has to follow.
        dest.writeFloat(this.price_amount);
        dest.writeString(this.price_currency);
        dest.writeString(this.price_text);
        dest.writeString(this.info);
    }

    /**
     * Get price amount
     *
     * @return float - price amount
     */
    public float getPriceAmount() {
        return this.price_amount;
    }

    /**
     * Get price currency
     *
     * @return String - price currency
     */
    public String getPriceCurrency() {
        return this.price_currency;
    }

    /**
     * Get price text
     *
     * @return String - price text
     */
    public String getPriceText() {
        return this.price_text;
    }

    /**
     * Get info
     *
     * @return String - get info
     */
    public String getInfo() {
        return info;
    }

}
