/*
 * Holds one order's details: dates, service name, object and status, ids, a list of attached
 * FileData, and a set of payment fields that arrive under upper-case JSON keys. Gson fills it from
 * JSON, two public constructors build it in code, and it travels between Android components as a
 * Parcelable through OrderDataCreator. The payment fields are amount, description, redirect and
 * response URLs, service id, signature, transaction id and language. The date getters reformat the
 * raw strings with Utils, and the string constants at the end repeat the payment keys for code
 * that needs them by name.
 */
package lv.lanribex.mobile.models.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import lv.lanribex.mobile.helpers.Utils;

public class OrderData implements Parcelable {
    @SerializedName("date")
    private String mDate;

    @SerializedName("changed_date")
    private String mChangedDate;

    @SerializedName("service_object")
    private String mServiceObject;

    @SerializedName("service_status")
    private String mServiceStatus;

    @SerializedName("service_name")
    private String mServiceName;


    @SerializedName("id")
    private String mId;

    /**
     * Files are parcelled as a typed list, so each element is written and rebuilt through
     * FileData's own Parcelable methods.
     */
    @SerializedName("files")
    private List<FileData> mFiles;

    @SerializedName("client_identificator")
    private String mClientIdentificator;

    @SerializedName("user_name")
    private String mUserName;

    @SerializedName("pais_order_number")
    private String mPaisOrderNumber;

    /**
     * The payment fields use upper-case keys, unlike the snake_case keys above; the constants at
     * the end of the class hold the same key strings.
     */
    @SerializedName("AMOUNT")
    private String mAmount;

    @SerializedName("DESCRIPTION")
    private String mDescription;

    @SerializedName("REDIRECT_URL")
    private String mRedirectUrl;

    @SerializedName("RESPONSE_URL")
    private String mResponseUrl;

    @SerializedName("SERVICE_ID")
    private String mServiceId;

    @SerializedName("SIGNATURE")
    private String mSignature;

    @SerializedName("TRANS_ID")
    private String mTransId;

    @SerializedName("LANG")
    private String mLang;


    /**
     * Formats the raw date as day, month and year separated by dots. getDate2 adds hours and
     * minutes, and getChaneDate applies the date-only pattern to the changed date.
     */
    public String getDate() {
        return Utils.dateString2FormatedString(mDate, "dd.MM.yyyy");
    }

    public String getDate2() {
        return Utils.dateString2FormatedString(mDate, "dd.MM.yyyy HH:mm");
    }

    public String getChaneDate() {
        return Utils.dateString2FormatedString(mChangedDate, "dd.MM.yyyy");
    }

    public String getServiceObject() {
        return mServiceObject;
    }

    /**
     * Returns a dash in place of a null or empty status, so the result is never null or empty.
     */
    public String getServiceStatus() {
        if (mServiceStatus != null && mServiceStatus.length() != 0)
            return mServiceStatus;
        else return "-";
    }

    public String getServiceName() {
        return mServiceName;
    }

    public String getId() {
        return mId;
    }

    public String getClientIdentificator() {
        return mClientIdentificator;
    }

    public String getUserName() {
        return mUserName;
    }

    public String getPaisOrderNumber() {
        return mPaisOrderNumber;
    }

    public List<FileData> getFiles() {
        return mFiles;
    }


    public String getAmount() {
        return mAmount;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getRedirectUrl() {
        return mRedirectUrl;
    }


    public String getResponseUrl() {
        return mResponseUrl;
    }

    public String getServiceId() {
        return mServiceId;
    }

    public String getSignature() {
        return mSignature;
    }

    public String getTransId() {
        return mTransId;
    }

    public String getLang() {
        return mLang;
    }


    /**
     * Reads fields in exactly the order writeToParcel writes them, including service status before
     * service name, which reverses their declaration order. The file list sits between the id and
     * the client identificator, and the payment fields follow.
     */
    OrderData(Parcel in) {
        mDate = in.readString();
        mChangedDate = in.readString();
        mServiceObject = in.readString();
        mServiceStatus = in.readString();
        mServiceName = in.readString();
        mId = in.readString();
        mFiles = new ArrayList<>();
        // The typed-list read consumes the element count and each FileData that writeTypedList
        // wrote, and its result replaces the list created on the previous line.
        mFiles = in.createTypedArrayList(FileData.CREATOR);
        mClientIdentificator = in.readString();
        mUserName = in.readString();
        mPaisOrderNumber = in.readString();

        mAmount = in.readString();
        mDescription = in.readString();
        mRedirectUrl = in.readString();
        mResponseUrl = in.readString();
        mServiceId = in.readString();
        mSignature = in.readString();
        mTransId = in.readString();
        mLang = in.readString();
    }

    /**
     * Builds an order without payment data, so the payment fields stay null and are parcelled as
     * null strings. The parameters take service name before service status, unlike the parcel
     * order.
     */
    public OrderData(String mDate, String mChangedDate, String mServiceObject, String mServiceName, String mServiceStatus, String mId,
                     List<FileData> mFiles, String mClientIdentificator, String mUserName, String mPaisOrderNumber) {

        this.mDate = mDate;
        this.mChangedDate = mChangedDate;
        this.mServiceObject = mServiceObject;
        this.mServiceName = mServiceName;
        this.mServiceStatus = mServiceStatus;
        this.mId = mId;
        this.mFiles = mFiles;
        this.mClientIdentificator = mClientIdentificator;
        this.mUserName = mUserName;
        this.mPaisOrderNumber = mPaisOrderNumber;
    }

    /**
     * Wraps only a file list; every other field stays null.
     */
    public OrderData(List<FileData> files) {
        this.mFiles = files;
    }

    /**
     * Keep this order in step with the Parcel constructor; any insertion or swap here must be
     * mirrored there, or later fields are read into the wrong slots.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(mDate);
        parcel.writeString(mChangedDate);
        parcel.writeString(mServiceObject);
        parcel.writeString(mServiceStatus);
        parcel.writeString(mServiceName);
        parcel.writeString(mId);
        parcel.writeTypedList(mFiles);
        parcel.writeString(mClientIdentificator);
        parcel.writeString(mUserName);
        parcel.writeString(mPaisOrderNumber);

        parcel.writeString(mAmount);
        parcel.writeString(mDescription);
        parcel.writeString(mRedirectUrl);
        parcel.writeString(mResponseUrl);
        parcel.writeString(mServiceId);
        parcel.writeString(mSignature);
        parcel.writeString(mTransId);
        parcel.writeString(mLang);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Returns the changed date as received, without the formatting that getChaneDate applies.
     */
    public String getmChangedDate() {
        return mChangedDate;
    }

    /**
     * Lists the raw, unformatted field values, with the file list printed through the list's own
     * toString.
     */
    @Override
    public String toString() {
        return "OrderData{" +
                "mDate='" + mDate + '\'' +
                "mChangedDate='" + mChangedDate + '\'' +
                ", mServiceObject='" + mServiceObject + '\'' +
                ", mServiceStatus='" + mServiceStatus + '\'' +
                ", mServiceName='" + mServiceName + '\'' +
                ", mPaisOrderNumber='" + mPaisOrderNumber + '\'' +
                ", mUserName='" + mUserName + '\'' +
                ", mClientIdentificator='" + mClientIdentificator + '\'' +
                ", mId='" + mId + '\'' +
                ", mFiles=" + mFiles +
                ", mAmount='" + mAmount + '\'' +
                ", mDescription='" + mDescription + '\'' +
                ", mRedirectUrl='" + mRedirectUrl + '\'' +
                ", mResponseUrl='" + mResponseUrl + '\'' +
                ", mServiceId='" + mServiceId + '\'' +
                ", mSignature='" + mSignature + '\'' +
                ", mTransId='" + mTransId + '\'' +
                '}';
    }

    public static final Parcelable.Creator<OrderData> CREATOR = new OrderDataCreator();

    /**
     * These are the same strings as the upper-case JSON keys of the payment fields above.
     */
    public static final String AMOUNT = "AMOUNT";
    public static final String DESCRIPTION = "DESCRIPTION";
    public static final String REDIRECT_URL = "REDIRECT_URL";
    public static final String RESPONSE_URL = "RESPONSE_URL";
    public static final String SERVICE_ID = "SERVICE_ID";
    public static final String SIGNATURE = "SIGNATURE";
    public static final String TRANS_ID = "TRANS_ID";
    public static final String LANG = "LANG";
}
