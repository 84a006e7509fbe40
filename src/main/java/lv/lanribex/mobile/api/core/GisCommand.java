/*
 * Sends one POST to the GIS host and returns the parsed response object, reporting failures in the
 * return value instead of throwing APIException. Connection, parse and other exceptions, and a
 * non-200 status that leaves HttpUtils with no body, each become a new response instance carrying
 * an APIException error code. Subclasses supply the response type and method path through the
 * constructor and may override getHost() to target another server. Callers check the returned
 * response's error code instead of catching exceptions.
 */
package lv.lanribex.mobile.api.core;

import android.os.Bundle;

import com.google.gson.JsonSyntaxException;

import java.io.IOException;

import lv.lanribex.mobile.api.APIException;
import lv.lanribex.mobile.core.App;
import lv.lanribex.mobile.helpers.UrlHelper;
import lv.lanribex.mobile.models.APIResponse;
import lv.lanribex.mobile.storage.AppSettings;

public class GisCommand<T extends APIResponse.BaseResponse> implements APICommand<T> {
    private final Class<T> mResponseClass;
    private final String mMethod;

    public GisCommand(Class<T> responseClass, String method) {
        mResponseClass = responseClass;
        mMethod = method;
    }

    protected boolean isPost() {
        return true;
    }

    /**
     * The URL is getHost() + method with no separator added, so the host must end in "/" for a
     * path such as "auth/login" to form.
     */
    protected String getHost() {
        return UrlHelper.getVzdGisUrl();
    }

    @Override
    public T execute(Bundle params) {
        return execute(params, null);
    }

    @Override
    public T execute(Bundle params, Integer timeout) {
        T response;
        try {

            // These methods take the session id in the query string
            if (mMethod.equalsIgnoreCase("cadinfo") || mMethod.equalsIgnoreCase("cadsummary")) {
                // The session id is appended unencoded, as in "cadinfo?session_id=abc". It becomes
                // "null" when none is stored, and the Bundle is still posted as the body.
                String session = AppSettings.getInstance().getSessionId();
                response = HttpUtils.executePost(getHost()+mMethod+"?session_id="+session, timeout, params, mResponseClass);
            } else {
                if (App.DEBUG) {
                    new StringBuilder("GIS METHOD: ").append(mMethod).append(" POST");
                }
                response = HttpUtils.executePost(getHost() + mMethod, timeout, params, mResponseClass);
            }

            if (response == null) {
                response = handleError(APIException.APIErrorCode.EMPTY_RESPONSE);
            }
        } catch (IOException e) {
            if (App.DEBUG)
                e.printStackTrace();
            response = handleError(APIException.APIErrorCode.WRONG_CONNECTION_RESPONSE);
        } catch (JsonSyntaxException e) {
            if (App.DEBUG)
                e.printStackTrace();
            response = handleError(APIException.APIErrorCode.WRONG_SYNTAX_RESPONSE);
        } catch (Exception e) {
            if (App.DEBUG)
                e.printStackTrace();
            response = handleError(APIException.APIErrorCode.UNKNOWN_RESPONSE);
        }
        if (App.DEBUG && response != null)
            new StringBuilder("Success: ").append(response.isSuccess()).append(" response: ").append(response.getMessage());
        return response;
    }


    /**
     * Builds an empty response through the no-argument constructor and sets the code on it. If
     * reflection fails, the method returns null, and execute then returns null as well.
     */
    private T handleError(APIException.APIErrorCode code) {
        T response = null;
        try {
            response = mResponseClass.newInstance();
            response.setErrorCode(code);
        } catch (InstantiationException e) {
            if (App.DEBUG)
                e.printStackTrace();
        } catch (IllegalAccessException e) {
            if (App.DEBUG)
                e.printStackTrace();
        }
        return response;
    }

}
