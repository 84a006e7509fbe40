/*
 * Parses a login's session id and session number, along with the account data under "data". Each
 * getter returns the parsed value, or null when the key was absent.
 */
package lv.lanribex.mobile.models;

import com.google.gson.annotations.SerializedName;

import lv.lanribex.mobile.models.data.LoginData;

/**
 * Session of a successful login; the account details sit under "data".
 */
public class LoginResponse extends APIResponse.BaseResponse {

    @SerializedName("session_id")
    private String mSessionId;

    @SerializedName("session_number")
    private String mSessionNumber;

    @SerializedName("data")
    private LoginData mLoginData;

    public String getSessionId() {
        return mSessionId;
    }

    public String getmSessionNumber() {
        return mSessionNumber;
    }

    public LoginData getLoginData() {
        return mLoginData;
    }
}
