package lv.lanribex.mobile.api;

import lv.lanribex.mobile.api.core.GisCommand;
import lv.lanribex.mobile.models.LoginResponse;

/**
 * Authenticates either by token or by username and password, depending on which Params constructor
 * is used.
 */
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
}
