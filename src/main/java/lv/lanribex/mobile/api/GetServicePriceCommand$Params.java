package lv.lanribex.mobile.api;

import android.os.Bundle;

import lv.lanribex.mobile.api.core.CommandParams;

/**
 * Keeps its own bundle and returns it from build(), so values added through the inherited
 * putString or setParams are not part of the request.
 */
public final class GetServicePriceCommand$Params extends CommandParams {

    private final Bundle mBundle;

    public GetServicePriceCommand$Params() {
        mBundle = new Bundle();
    }

    public GetServicePriceCommand$Params(String sessionId, String serviceCode, String objects) {
        this();
        mBundle.putString("session_id", sessionId);
        mBundle.putString("service_code", serviceCode);
        // A null objects argument leaves the key out entirely instead of storing null.
        if (objects != null)
            mBundle.putString("objects", objects);
    }

    @Override
    public final void setLanguage(String language) {
        mBundle.putString("language", language);
    }


    @Override
    public final Bundle build() {
        return mBundle;
    }

}
