/*
 * Carries one payment's status with its order and files, parsed from JSON and passed between
 * components as a Parcel. The transaction id is not in the JSON: the client sets it, and it is
 * parceled with the rest. The write order in writeToParcel must match the read order in the Parcel
 * constructor.
 */
package lv.lanribex.mobile.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import lv.lanribex.mobile.models.data.FileData;
import lv.lanribex.mobile.models.data.OrderData;

/**
 * Status of one payment: "E" executed, "P" processing, "R" rejected; with the order and its files.
 */
public class PaymentStatusResponse extends APIResponse.BaseResponse {

    @SerializedName("status")
    private String mStatus;

    @SerializedName("data")
    private OrderData mData;

    @SerializedName("files")
    private List<FileData> mFiles;

    /**
     * Set by the client, which knows what it asked for.
     */
    private transient String mTransactionId;

    public static final Parcelable.Creator<PaymentStatusResponse> CREATOR = new Parcelable.Creator<PaymentStatusResponse>() {
        @Override
        public PaymentStatusResponse createFromParcel(Parcel source) {
            return new PaymentStatusResponse(source);
        }

        @Override
        public PaymentStatusResponse[] newArray(int size) {
            return new PaymentStatusResponse[size];
        }
    };

    public PaymentStatusResponse() {
    }

    /**
     * Builds a status on the client side; mSuccess stays false, so isSuccess returns false for
     * such an object.
     */
    public PaymentStatusResponse(String status, OrderData data, List<FileData> files) {
        mStatus = status;
        mData = data;
        mFiles = files;
    }

    PaymentStatusResponse(Parcel in) {
        // The base part restores only success and message; a client error code set before
        // parceling is lost.
        super(in);
        mStatus = in.readString();
        // Uses OrderData's class loader so the Parcel can find its CREATOR.
        mData = in.readParcelable(OrderData.class.getClassLoader());
        // Files are written with writeTypedList and read back through FileData.CREATOR; a null
        // list comes back as null.
        mFiles = in.createTypedArrayList(FileData.CREATOR);
        // Transient for JSON but still parceled, so the id survives the trip.
        mTransactionId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(mStatus);
        dest.writeParcelable(mData, flags);
        dest.writeTypedList(mFiles);
        dest.writeString(mTransactionId);
    }

    public String getStatus() {
        return mStatus;
    }

    public OrderData getData() {
        return mData;
    }

    public List<FileData> getFiles() {
        return mFiles;
    }

    public String getTransactionId() {
        return mTransactionId;
    }

    public void setTransactionId(String transactionId) {
        mTransactionId = transactionId;
    }
}
