/*
 * Rebuilds CadastralCoords from a Parcel for the CREATOR field through its Parcel constructor, and
 * allocates typed arrays of the requested size.
 */
package lv.lanribex.mobile.models.data;

import android.os.Parcel;
import android.os.Parcelable;

final class CadastralCoordsCreator implements Parcelable.Creator<CadastralCoords> {

    @Override
    public CadastralCoords createFromParcel(Parcel parcel) {
        return new CadastralCoords(parcel);
    }

    @Override
    public CadastralCoords[] newArray(int i) {
        return new CadastralCoords[i];
    }
}
