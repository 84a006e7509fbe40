/*
 * Holds one text in Latvian, English and Russian, filled by Gson from the keys lv, en and ru, and
 * picks the version that matches a LocalLocale. It is Parcelable through an inline CREATOR that
 * calls the Parcel constructor.
 */
package lv.lanribex.mobile.models.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import lv.lanribex.mobile.core.LocalLocale;

public class Label implements Parcelable {

    @SerializedName("lv")
    private String mLv;

    @SerializedName("en")
    private String mEn;

    @SerializedName("ru")
    private String mRu;

    public Label() {
    }

    /**
     * Reads lv, en, ru, the order writeToParcel writes them in.
     */
    Label(Parcel parcel) {
        mLv = parcel.readString();
        mEn = parcel.readString();
        mRu = parcel.readString();
    }

    public static final Parcelable.Creator<Label> CREATOR = new Parcelable.Creator<Label>() {
        @Override
        public Label createFromParcel(Parcel parcel) {
            return new Label(parcel);
        }

        @Override
        public Label[] newArray(int size) {
            return new Label[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * EN gives the English text, RU the Russian, and every other locale falls back to Latvian. A
     * language missing from the JSON yields null rather than another language. A null locale
     * throws NullPointerException at the switch.
     */
    public String getLocalized(LocalLocale locale) {
        switch (locale) {
            case EN:
                return mEn;
            case RU:
                return mRu;
            default:
                return mLv;
        }
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(mLv);
        parcel.writeString(mEn);
        parcel.writeString(mRu);

    }
}
