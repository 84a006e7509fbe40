/*
 * Describes one bill from the server: number, amount, due term, payment status, linked order and
 * an attached file with its size. It implements AbstractFileData so file handling can name it by
 * id, and it parcels its nine fields in one fixed order shared by writeToParcel and the Parcel
 * constructor.
 */
package lv.lanribex.mobile.models.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import lv.lanribex.mobile.helpers.Utils;

public class BillData implements Parcelable, AbstractFileData {
    @SerializedName("id")
    private String id;

    @SerializedName("date")
    private String date;

    @SerializedName("bill_number")
    private String billNumber;

    @SerializedName("amount")
    private Float amount;

    @SerializedName("term")
    private String term;

    @SerializedName("file")
    private String file;

    @SerializedName("file_size")
    private Long fileSize;

    @SerializedName("paid_status")
    private String paidStatus;

    @SerializedName("order_id")
    private String orderId;

    public String getDate() {
        // The raw date string is kept as received and only reformatted here, through Utils with a
        // day.month.year pattern; the raw value is what gets parceled.
        return Utils.dateString2FormatedString(date, "dd.MM.yyyy");
    }

    public String getBillNumber() {
        return billNumber;
    }

    public Float getAmount() {
        return amount;
    }

    public String getTerm() {
        return term;
    }

    public String getFile() {
        return file;
    }

    public String getPaidStatus() {
        return paidStatus;
    }

    public Long getFileSize() {
        return fileSize;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getFilename() {
        // The name comes from the id alone, so id "42" gives "bill_42.pdf" and a null id gives
        // "bill_null.pdf".
        return "bill_" + id + ".pdf";
    }

    public String getOrderId() {
        return orderId;
    }

    BillData(final Parcel source) {
        id = source.readString();
        date = source.readString();
        billNumber = source.readString();
        // amount and fileSize are boxed, but the Parcel stores primitives, so after a round trip
        // neither is null.
        amount = source.readFloat();
        term = source.readString();
        file = source.readString();
        fileSize = source.readLong();
        paidStatus = source.readString();
        orderId = source.readString();
    }

    private BillData() {

    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(id);
        dest.writeString(date);
        dest.writeString(billNumber);
        dest.writeFloat(amount);
        dest.writeString(term);
        dest.writeString(file);
        // A missing size is written as -1, so after a round trip it reads back as -1, not null.
        dest.writeLong(fileSize != null ? fileSize : -1);
        dest.writeString(paidStatus);
        dest.writeString(orderId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BillData> CREATOR = new Creator<BillData>() {
        @Override
        public BillData createFromParcel(final Parcel parcel) {
            return new BillData(parcel);
        }

        @Override
        public BillData[] newArray(final int size) {
            return new BillData[size];
        }
    };
}
