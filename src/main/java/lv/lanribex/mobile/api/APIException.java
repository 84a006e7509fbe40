/*
 * Wraps one APIErrorCode as a checked exception whose message is the code's name, for example
 * "EMPTY_RESPONSE".
 */
package lv.lanribex.mobile.api;

/**
 * Failure of an FMS call, or of any call made through APICommand; the code tells what went wrong.
 */
public class APIException extends Exception {

    public enum APIErrorCode {
        EMPTY_RESPONSE, WRONG_CONNECTION_RESPONSE, WRONG_SYNTAX_RESPONSE, UNKNOWN_RESPONSE
    }

    public APIException(APIErrorCode code) {
        super(String.valueOf(code));
    }
}
