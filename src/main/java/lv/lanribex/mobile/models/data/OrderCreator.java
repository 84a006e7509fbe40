/*
 * Backs Order.CREATOR by calling the package-private Parcel constructor, and allocates Order
 * arrays of the requested size.
 */
package lv.lanribex.mobile.models.data;

import android.os.Parcel;
import android.os.Parcelable;

final class OrderCreator implements Parcelable.Creator<Order> {

    @Override
    public Order createFromParcel(Parcel p) {
        return new Order(p);
    }

    @Override
    public Order[] newArray(int size) {
        return new Order[size];
    }
}
