/*
 * Gives every answer the "success" flag and "message" read from JSON, plus an error code the
 * client sets when a call failed. isSuccess and getError combine the two. Only the JSON fields are
 * parceled.
 */
package lv.lanribex.mobile.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import lv.lanribex.mobile.R;
import lv.lanribex.mobile.api.APIException;

/**
 * Every server answer carries "success" and "message" at its top level.
 */
public interface APIResponse {

    boolean isSuccess();

    class BaseResponse implements APIResponse, Parcelable {

        @SerializedName("success")
        private boolean mSuccess;

        @SerializedName("message")
        private String mMessage;

        /**
         * Set by the client when the call itself failed; never read from JSON.
         */
        private transient APIException.APIErrorCode mErrorCode;

        /**
         * Used by Gson and by the subclasses' no-argument constructors.
         */
        public BaseResponse() {
        }

        protected BaseResponse(Parcel in) {
            // The read order must match writeToParcel: success as an int, then the message.
            mSuccess = in.readInt() == 1;
            mMessage = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(mSuccess ? 1 : 0);
            dest.writeString(mMessage);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public boolean isSuccess() {
            // True only when the server reported success and no client error was set.
            return mSuccess && mErrorCode == null;
        }

        public String getMessage() {
            return mMessage;
        }

        /**
         * Text for the user: the localized text of a failed call, else the server's message.
         */
        public String getError(Context context) {
            // A lost connection gives the network message; any other client error, or a missing
            // message, gives the generic one; otherwise the server's own text is shown.
            if (mErrorCode == APIException.APIErrorCode.WRONG_CONNECTION_RESPONSE)
                return context.getString(R.string.error_network_fail_msg);
            if (mErrorCode != null || mMessage == null)
                return context.getString(R.string.msg_err_something_wrong);
            return mMessage;
        }

        /**
         * Makes isSuccess false and steers getError, whatever the parsed fields say.
         */
        public void setErrorCode(APIException.APIErrorCode code) {
            mErrorCode = code;
        }
    }
}
