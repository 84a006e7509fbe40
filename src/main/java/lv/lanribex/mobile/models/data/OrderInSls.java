package lv.lanribex.mobile.models.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import lv.lanribex.mobile.helpers.Utils;

/**
 * Order record filled by Gson from the JSON keys below and passed between Android components as a
 * Parcelable. Date fields keep the raw string as received, and only the getters format it.
 */
public final class OrderInSls implements Parcelable {

    /**
     * Android looks this field up by name when unparcelling. It hands each parcel to the
     * OrderInSls(Parcel) constructor.
     */
    public static final Creator<OrderInSls> CREATOR = new OrderInSlsCreator();
    /* Standard order fields */
    @SerializedName("identificator")
    private String mIdentificator;

    @SerializedName("order_number")
    private long mOrderNumber;

    @SerializedName("service_object_identificator")
    private String mServiceObjectIdentificator;

    @SerializedName("service_name")
    private String mServiceName;

    @SerializedName("order_out_date")
    private String mOrderOutDate;

    @SerializedName("planned_date")
    private String mPlannedDate;

    @SerializedName("status")
    private String mStatus;

    @SerializedName("last_change_date")
    private String mLastChangeDate;

    /* Additional order fields */
    @SerializedName("files")
    private List<FileData> mFiles;

    /**
     * The JSON key is user_order_id, but the field and getHistoryId use a different name.
     */
    @SerializedName("user_order_id")
    private String mHistoryId;

    @SerializedName("bills")
    private List<BillData> mBills;

    /**
     * Get identificator
     *
     * @return String - identificator
     */
    public final String getIdentificator() {
        return mIdentificator;
    }

    /**
     * Get order number
     *
     * @return long - order number
     */
    public final long getOrderNumber() {
        return mOrderNumber;
    }

    /**
     * Get service object identificator
     *
     * @return String - return service object identificator
     */
    public final String getServiceObjectIdentificator() {
        return mServiceObjectIdentificator;
    }

    /**
     * Get service name
     *
     * @return String - service name
     */
    public final String getServiceName() {
        return mServiceName;
    }

    /**
     * Get order out date
     *
     * @return String - order out date
     */
    public final String getOrderOutDate() {
        // The value is formatted on every call, so the parcel always carries the unformatted
        // string. This pattern includes hours and minutes.
        return Utils.dateString2FormatedString(mOrderOutDate, "dd.MM.yyyy HH:mm");
    }

    /**
     * Get planned date
     *
     * @return String - get planned date
     */
    public final String getPlannedDate() {
        // Unlike the out date, the planned date is shown without time of day.
        return Utils.dateString2FormatedString(mPlannedDate, "dd.MM.yyyy");
    }

    /**
     * Get status
     *
     * @return String - get status
     */
    public final String getStatus() {
        return mStatus;
    }

    /**
     * Get last change date
     *
     * @return String - get last change date
     */
    public final String getLastChangeDate() {
        return Utils.dateString2FormatedString(mLastChangeDate, "dd.MM.yyyy");
    }

    /**
     * Gets history order identificator
     *
     * @return String - history order identificator
     */
    public final String getHistoryId() {
        return mHistoryId;
    }

    /**
     * Get files
     *
     * @return List<FileData> - get list of files
     */
    public final List<FileData> getFiles() {
        return mFiles;
    }

    /**
     * Get bills
     *
     * @return List<BillData> - get list of bills
     */
    public final List<BillData> getBills() {
        return mBills;
    }

    @Override
    public final String toString() {
        // Prints the raw planned date, not the value getPlannedDate returns.
        return mIdentificator + "\n" + mOrderNumber + "\n" + mPlannedDate + "\n" + mStatus;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    /**
     * Parcel data has no field names, so values must be read in exactly the order writeToParcel
     * writes them. Adding or moving a field means changing both methods together.
     */
    OrderInSls(Parcel in) {
        mIdentificator = in.readString();
        mOrderNumber = in.readLong();
        mServiceObjectIdentificator = in.readString();
        mServiceName = in.readString();
        mOrderOutDate = in.readString();
        mPlannedDate = in.readString();
        mStatus = in.readString();
        mLastChangeDate = in.readString();
        // This pairs with writeTypedList. A list written as null comes back as null, not as an
        // empty list.
        mFiles = in.createTypedArrayList(FileData.CREATOR);
        mHistoryId = in.readString();
        mBills = in.createTypedArrayList(BillData.CREATOR);
    }

    /**
     * Keep this order in step with OrderInSls(Parcel).
     */
    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mIdentificator);
        dest.writeLong(mOrderNumber);
        dest.writeString(mServiceObjectIdentificator);
        dest.writeString(mServiceName);
        dest.writeString(mOrderOutDate);
        dest.writeString(mPlannedDate);
        dest.writeString(mStatus);
        dest.writeString(mLastChangeDate);
        dest.writeTypedList(mFiles);
        dest.writeString(mHistoryId);
        dest.writeTypedList(mBills);
    }

}
