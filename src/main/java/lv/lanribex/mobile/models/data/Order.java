/*
 * Represents one service order summary read from JSON: its number, status, identificator, planned
 * and out dates, service name and the service object's identificator. It travels between Android
 * components as a Parcelable through OrderCreator. There are no setters, so values arrive only
 * through Gson or the Parcel constructor.
 */
package lv.lanribex.mobile.models.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public final class Order implements Parcelable {


    @SerializedName("order_number")
    private long mOrderNumber;

    @SerializedName("status")
    private String mStatus;

    @SerializedName("identificator")
    private String mIdentificator;

    @SerializedName("planned_date")
    private String mPlannedDate;

    @SerializedName("order_out_date")
    private String mOrderOutDate;

    @SerializedName("service_name")
    private String mServiceName;

    @SerializedName("service_object_identificator")
    private String mServiceObjectIdentificator;

    public String getIdentificator() {
        return mIdentificator;
    }

    public long getOrderNumber() {
        return mOrderNumber;
    }

    public String getServiceObjectIdentificator() {
        return mServiceObjectIdentificator;
    }

    public String getServiceName() {
        return mServiceName;
    }

    public String getOrderOutDate() {
        return mOrderOutDate;
    }

    public String getPlannedDate() {
        return mPlannedDate;
    }

    public String getStatus() {
        return mStatus;
    }

    /**
     * Builds four lines in this order: identificator, order number, planned date, status. A
     * missing string field prints as null; for example, with no planned date, the third line reads
     * null.
     */
    @Override
    public String toString() {
        return new StringBuilder()
                .append(mIdentificator)
                .append("\n")
                .append(mOrderNumber)
                .append("\n")
                .append(mPlannedDate)
                .append("\n")
                .append(mStatus)
                .toString();
    }

    /**
     * Reads in the order writeToParcel writes, which differs from the field declaration order: the
     * identificator comes first, then the number as a long. Both methods must change together.
     */
    Order(Parcel in) {
        mIdentificator = in.readString();
        mOrderNumber = in.readLong();
        mServiceObjectIdentificator = in.readString();
        mServiceName = in.readString();
        mOrderOutDate = in.readString();
        mPlannedDate = in.readString();
        mStatus = in.readString();
    }

    public static final Parcelable.Creator<Order> CREATOR = new OrderCreator();

    private Order() {
        // Hide the default ctor
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int i) {
        dest.writeString(mIdentificator);
        dest.writeLong(mOrderNumber);
        dest.writeString(mServiceObjectIdentificator);
        dest.writeString(mServiceName);
        dest.writeString(mOrderOutDate);
        dest.writeString(mPlannedDate);
        dest.writeString(mStatus);
    }
}
