/*
 * Logs in through "auth/login", with either a token or a username and password, and parses the
 * reply as a LoginResponse. Every Params constructor runs the no-argument one first, so a stored
 * session number is attached to each login request. The other constructors then add a token, a
 * language or credentials to the same Params-owned Bundle that build() returns.
 */
package lv.lanribex.mobile.api;

import android.os.Bundle;
import android.text.TextUtils;

import lv.lanribex.mobile.api.core.CommandParams;
import lv.lanribex.mobile.api.core.GisCommand;
import lv.lanribex.mobile.models.LoginResponse;
import lv.lanribex.mobile.storage.AppSettings;

public class LoginCommand extends GisCommand<LoginResponse> {
    private static final String METHOD = "auth/login";
    private static final String SESSION_NUMBER = "session_number";
    private static final String SESSION_ID = "session_id";
    private static final String TOKEN = "token";
    private static final String LANGUAGE = "language";
    private static final String USERNAME = "username";
    private static final String PASSWORD = "password";
    private static final String USER_ID = "user_id";

    public LoginCommand() {
        super(LoginResponse.class, METHOD);
    }

    public static final class Params extends CommandParams {

        private final Bundle mBundle;

        public Params() {
            mBundle = new Bundle();
            // The session number is copied when Params is constructed, so a later change in
            // AppSettings does not reach this instance.
            if (AppSettings.getInstance().getSessionNumber() != null)
                mBundle.putString("session_number", AppSettings.getInstance().getSessionNumber());
        }

        public Params(String token) {
            this();
            mBundle.putString("token", token);
        }

        // The session id argument is not sent.
        public Params(String token, String language, String sessionId) {
            this(token);
            setLanguage(language);
        }

        public Params(String username, String password) {
            this();
            // Empty or null credentials become a single space, because empty values are dropped
            // from the query. Both keys are therefore sent, and the space is encoded as "+".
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
}
