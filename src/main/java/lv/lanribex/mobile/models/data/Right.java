package lv.lanribex.mobile.models.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * One permission entry. It names a controller and action, optionally narrowed by a service code,
 * and carries whether use is free.
 */
public class Right implements Parcelable {
    /**
     * Ignore right key. Used when analyzing rights
     */
    public static String RIGHT_IGNORE = "RIGHT_IGNORE";
    /**
     * Controller identificator
     */
    @SerializedName("controller")
    private String mController;
    /**
     * Action identificator
     */
    @SerializedName("action")
    private String mAction;
    /**
     * Flag notifing that action is free
     */
    @SerializedName("free")
    private boolean isFree;
    /**
     * Service type specification
     */
    @SerializedName("service_code")
    private String mServiceCode;
    /**
     * Expires info
     */
    @SerializedName("expires")
    private String mExpires;
    /**
     * Usage time
     */
    @SerializedName("usage_time")
    private int usageTime;

    public Right() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    Right(Parcel in) {
        mAction = in.readString();
        mController = in.readString();
        isFree = in.readInt() == 1;
        mServiceCode = in.readString();
        mExpires = in.readString();
    }

    public static final Parcelable.Creator<Right> CREATOR = new Parcelable.Creator<Right>() {
        @Override
        public Right createFromParcel(Parcel source) {
            return new Right(source);
        }

        @Override
        public Right[] newArray(int size) {
            return new Right[size];
        }
    };

    /**
     * Get action field
     *
     * @return String - action field
     */
    public String getAction() {
        return mAction;
    }

    /**
     * Get controller field
     *
     * @return String - controller field
     */
    public String getController() {
        return mController;
    }

    /**
     * Is free field
     *
     * @return boolean - flag which states if action is free
     */
    public boolean getIsFree() {
        return isFree;
    }

    /**
     * Get service code
     *
     * @return String - service code
     */
    public String getServiceCode() {
        return this.mServiceCode;
    }

    /**
     * Get when the right expires
     *
     * @return String - date when right expires
     */
    public String getExpires() {
        return this.mExpires;
    }

    /**
     * Gets time of usage
     *
     * @return int - usage time
     */
    public int getUsageTime() {
        return this.usageTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mAction);
        dest.writeString(mController);
        // The boolean goes into the parcel as an int, 1 for true and 0 for false.
        dest.writeInt(isFree ? 1 : 0);
        dest.writeString(mServiceCode);
        dest.writeString(mExpires);
    }

    /**
     * If user can perform selected [controller, action, serviceCode] combination
     *
     * @param controller String - identify action
     * @param action     String - identify action
     * @param serviceCode String - more precice identify action
     * @return boolean - flag which states if user has the right
     */
    public boolean isRightForUser(String controller, String action, String serviceCode) {

        // The controller must always match. For action and serviceCode, passing RIGHT_IGNORE
        // matches any stored value; otherwise the stored value must be equal. A null mAction or
        // mServiceCode never matches a concrete value. For example, a right with controller "a",
        // action "b" and no service code matches ("a", "b", RIGHT_IGNORE) but not ("a", "b", "x").
        // mController and action must be non-null, or this throws.
        return mController.equals(controller) && (action.equals(Right.RIGHT_IGNORE) && serviceCode
                .equals(Right.RIGHT_IGNORE) || mAction != null && mAction
                .equals(action) && serviceCode
                .equals(Right.RIGHT_IGNORE) || action.equals(Right.RIGHT_IGNORE) && mServiceCode != null && mServiceCode
                .equals(serviceCode) || mAction != null && mAction
                .equals(action) && mServiceCode != null && mServiceCode.equals(serviceCode));
    }
}
