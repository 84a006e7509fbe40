package lv.lanribex.mobile.api;

import android.os.Bundle;
import android.text.TextUtils;

import lv.lanribex.mobile.api.core.CommandParams;
import lv.lanribex.mobile.storage.AppSettings;

public final class LoginCommand$Params extends CommandParams {

    private final Bundle mBundle;

    public LoginCommand$Params() {
        // session_number is read at construction time; if AppSettings has none, the key is
        // omitted.
        mBundle = new Bundle();
        if (AppSettings.getInstance().getSessionNumber() != null)
            mBundle.putString("session_number", AppSettings.getInstance().getSessionNumber());
    }

    public LoginCommand$Params(String token) {
        this();
        mBundle.putString("token", token);
    }

    // The session id argument is not sent.
    public LoginCommand$Params(String token, String language, String sessionId) {
        this(token);
        setLanguage(language);
    }

    public LoginCommand$Params(String username, String password) {
        this();
        // Empty values are dropped when the query string is built, so a single space keeps both
        // keys in the request; it is sent as "+".
        if (TextUtils.isEmpty(username))
            username = " ";
        if (TextUtils.isEmpty(password))
            password = " ";
        mBundle.putString("username", username);
        mBundle.putString("password", password);
    }

    @Override
    public final void setLanguage(String language) {
        mBundle.putString("language", language);
    }

    public final void setSessionId(String sessionId) {
        mBundle.putString("session_id", sessionId);
    }
    public final void setUserId(String userId) {
        mBundle.putString("user_id", userId);
    }

    @Override
    public final Bundle build() {
        return mBundle;
    }

}
