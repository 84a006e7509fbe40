/*
 * Supplies FileData's CREATOR: it builds an instance from a Parcel through the package-private
 * constructor and allocates arrays of the requested size.
 */
package lv.lanribex.mobile.models.data;

import android.os.Parcel;
import android.os.Parcelable;

final class FileDataCreator implements Parcelable.Creator<FileData> {

    @Override
    public FileData createFromParcel(Parcel p) {
        return new FileData(p);
    }

    @Override
    public FileData[] newArray(int size) {
        return new FileData[size];
    }
}
