/*
 * Sends one POST to the FMS host, at UrlHelper.getBaseUrl() followed by the method path, and
 * converts each failure shown here into an APIException with an error code. A non-200 status gives
 * a null result from HttpUtils and so becomes EMPTY_RESPONSE.
 */
package lv.lanribex.mobile.api.core;

import android.os.Bundle;

import com.google.gson.JsonSyntaxException;

import java.io.IOException;

import lv.lanribex.mobile.api.APIException;
import lv.lanribex.mobile.core.App;
import lv.lanribex.mobile.helpers.UrlHelper;
import lv.lanribex.mobile.models.APIResponse;

public class FmsCommand<T extends APIResponse> implements APICommand<T> {
    private final Class<T> mResponseClass;
    private final String mMethod;

    public FmsCommand(Class<T> responseClass, String method) {
        mResponseClass = responseClass;
        mMethod = method;

        if (App.DEBUG)
            new StringBuilder("FMS METHOD: ").append(method);
    }

    @Override
    public T execute(Bundle params, Integer timeout) throws APIException {

        T response = null;
        try {
            response = HttpUtils.executePost(UrlHelper.getBaseUrl() + mMethod, timeout, params, mResponseClass);
            if (response == null) {
                throw new APIException(APIException.APIErrorCode.EMPTY_RESPONSE);
            }
            return response;
        } catch (APIException e) {
            throw e;
        } catch (IOException e) {
            if (App.DEBUG)
                e.printStackTrace();
            throw new APIException(APIException.APIErrorCode.WRONG_CONNECTION_RESPONSE);
        } catch (JsonSyntaxException e) {
            if (App.DEBUG)
                e.printStackTrace();
            throw new APIException(APIException.APIErrorCode.WRONG_SYNTAX_RESPONSE);
        } catch (Exception e) {
            if (App.DEBUG)
                e.printStackTrace();
            throw new APIException(APIException.APIErrorCode.UNKNOWN_RESPONSE);
        }
    }

    @Override
    public T execute(Bundle params) throws APIException {
        return execute(params, null);
    }

}
