/*
 * Describes one attached file (type, name, id, size, description and creation date) as read from
 * JSON through Gson keys, and passes it between Android components as a Parcelable. The Parcel
 * constructor and writeToParcel must keep the same field order, and FileDataCreator, exposed as
 * CREATOR, calls that constructor. The filename is the only value that can be changed after
 * creation.
 */
package lv.lanribex.mobile.models.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import lv.lanribex.mobile.helpers.Utils;

public class FileData implements Parcelable, AbstractFileData {

    @SerializedName("type")
    private String type;

    @SerializedName("filename")
    private String filename;

    @SerializedName("id")
    private String id;

    @SerializedName("size")
    private int mSize;

    @SerializedName("description")
    private String mDescription;

    @SerializedName("created_at")
    private String mDate;

    public String getType() {
        return type;
    }

    @Override
    public String getFilename() {
        return filename;
    }

    /**
     * Returns null when no created_at value was received; otherwise Utils reformats the raw string
     * with the pattern dd.MM.yyyy.
     */
    public String getDate() {

		return mDate != null ? Utils.dateString2FormatedString(mDate, "dd.MM.yyyy") : null;
    }

    public String getDescription() {
		return mDescription;
    }

    public int getSize() {
        return mSize;
    }

    @Override
    public String getId() {
        return id;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    FileData(Parcel in) {
        type = in.readString();
        filename = in.readString();
        id = in.readString();
		mSize = in.readInt();
		mDescription = in.readString();
		mDate = in.readString();
    }

    public static final Parcelable.Creator<FileData> CREATOR = new FileDataCreator();

    private FileData() {
        // Hide the default ctor
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int i) {
        dest.writeString(type);
        dest.writeString(filename);
        dest.writeString(id);
		dest.writeInt(mSize);
		dest.writeString(mDescription);
		dest.writeString(mDate);
    }
}
