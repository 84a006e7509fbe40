/*
 * Backs OrderData.CREATOR, rebuilding an order from a Parcel through the package-private
 * constructor and allocating arrays of the requested size.
 */
package lv.lanribex.mobile.models.data;

import android.os.Parcel;
import android.os.Parcelable;

final class OrderDataCreator implements Parcelable.Creator<OrderData> {

    @Override
    public OrderData createFromParcel(Parcel p) {
        return new OrderData(p);
    }

    @Override
    public OrderData[] newArray(int size) {
        return new OrderData[size];
    }
}
