/*
 * Rebuilds OrderInSls objects from a Parcel through its package-private Parcel constructor, and
 * allocates OrderInSls arrays of a given size.
 */
package lv.lanribex.mobile.models.data;

import android.os.Parcel;
import android.os.Parcelable;

final class OrderInSlsCreator implements Parcelable.Creator<OrderInSls> {
    @Override
    public final OrderInSls createFromParcel(Parcel in) {
        // That constructor reads fields in the order writeToParcel writes them, so both must
        // change together.
        return new OrderInSls(in);
    }

    @Override
    public final OrderInSls[] newArray(int size) {
        return new OrderInSls[size];
    }
}
