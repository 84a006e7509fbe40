package lv.lanribex.mobile.api;

import android.os.Bundle;

import lv.lanribex.mobile.api.core.CommandParams;

/**
 * Only keys whose setter was called are sent; build() returns this class's own bundle, not the
 * inherited one.
 */
public final class InitializeBillPaymentCommand$Params extends CommandParams {

    private final Bundle mBundle;

    public InitializeBillPaymentCommand$Params() {
        mBundle = new Bundle();
    }

    public final void setPaymentMethod(String param) {
        mBundle.putString("payment_method", param);
    }

    @Override
    public final void setLanguage(String language) {
        mBundle.putString("language", language);
    }

    public final void setSessionId(String sessionId) {
        mBundle.putString("session_id", sessionId);
    }
    public final void setOrderId(String orderId) {
        mBundle.putString("order_id", orderId);
    }
    public final void setBillId(String billId) {
        mBundle.putString("bill_id", billId);
    }

    @Override
    public final Bundle build() {
        return mBundle;
    }

}
