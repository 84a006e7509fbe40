package lv.lanribex.mobile.api;

import android.os.Bundle;

import lv.lanribex.mobile.api.core.CommandParams;

/**
 * Each setter overwrites any earlier value for its key; build() returns this class's own bundle.
 */
public final class InitializePaymentCommand$Params extends CommandParams {

    private final Bundle mBundle;

    public InitializePaymentCommand$Params() {
        mBundle = new Bundle();
    }

    public final void setPaymentMethod(String param) {
        mBundle.putString("payment_method", param);
    }
    public final void setServiceCode(String param) {
        mBundle.putString("service_code", param);
    }

    @Override
    public final void setLanguage(String language) {
        mBundle.putString("language", language);
    }

    public final void setSessionId(String sessionId) {
        mBundle.putString("session_id", sessionId);
    }
    public final void setObject(String object) {
        // Null is ignored, so it cannot clear an objects value set by an earlier call.
        if (object != null)
            mBundle.putString("objects", object);
    }

    @Override
    public final Bundle build() {
        return mBundle;
    }

}
