/*
 * Carries the account details returned at login: the login name, the person name, the email, and
 * whether single payments are enabled. The code here never assigns these fields, so they come only
 * from Gson deserialization.
 */
package lv.lanribex.mobile.models.data;

import com.google.gson.annotations.SerializedName;

public final class LoginData {

    @SerializedName("single_payments")
    private boolean mSinglePayments;

    @SerializedName("email")
    private String mEmail;

    @SerializedName("person_name")
    private String mPersonName;

    @SerializedName("login")
    private String mUsername;

    public boolean isSinglePayments() {
        return mSinglePayments;
    }

    public String getEmail() {
        return mEmail;
    }

    public String getPersonName() {
        return mPersonName;
    }


    public String getUsername() {
        return mUsername;
    }
}
