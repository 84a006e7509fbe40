/*
 * Starts a service payment on a background thread and remembers the last request so it can be
 * repeated. initPayment stores the method, service code, object and handler. The worker then
 * builds params, runs the command with 300000 as its second argument, tags the response with the
 * payment method and order type, and posts it with what 1 for success or 0 otherwise. retry
 * replays the stored request with the same handler and does nothing before the first initPayment.
 */
package lv.lanribex.mobile.ui.market;

import android.os.Handler;
import android.os.Message;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import lv.lanribex.mobile.api.InitializePaymentCommand;
import lv.lanribex.mobile.models.InitializePaymentResponse;
import lv.lanribex.mobile.storage.AppSettings;
import lv.lanribex.mobile.ui.core.BaseFragment;

public class PaymentInitializer {

    /**
     * Keys under which initPayment stores its arguments in mLastRequest for retry.
     */
    private final static String PAYMENT_METHOD = "type";
    private final static String SERICE_CODE = "code";
    private final static String OBJECT = "object";
    BaseFragment mFragment;
    PaymentStatusService.OrderType mOrderType;
    /**
     * The worker reads this field when it posts, so a later initPayment with another handler also
     * redirects the result of an earlier call still in flight.
     */
    Handler mHandler;
    private Map<String, Serializable> mLastRequest;

    public PaymentInitializer(BaseFragment fragment, PaymentStatusService.OrderType orderType) {
        this.mFragment = fragment;
        this.mOrderType = orderType;
    }

    private Map<String, Serializable> getLast() {
        return mLastRequest;
    }

    /**
     * Does nothing until initPayment has run once.
     */
    public void retry() {
        if (getLast() != null) {
            // Values are cast back to String, matching the Strings that initPayment stores.
            initPayment(((String) getLast().get(PAYMENT_METHOD)),
                    (String) getLast().get(SERICE_CODE),
                    (String) getLast().get(OBJECT),
                    mHandler);
        }
    }

    public void initPayment(final String paymentMethod, final String serviceCode, final String object, Handler handler) {
        mHandler = handler;
        // A new map replaces the old one on each call, so retry always repeats the most recent
        // request.
        mLastRequest = new HashMap<String, Serializable>();
        mLastRequest.put(PAYMENT_METHOD, paymentMethod);
        mLastRequest.put(SERICE_CODE, serviceCode);
        mLastRequest.put(OBJECT, object);

        new Thread(new Runnable() {

            public void run() {

                InitializePaymentCommand.Params params = new InitializePaymentCommand.Params();
                params.setLanguage(mFragment.getContainedActivity().getLanguage());
                params.setSessionId(AppSettings.getInstance().getSessionId());
                params.setPaymentMethod(paymentMethod);
                params.setServiceCode(serviceCode);
                params.setObject(object);
                InitializePaymentCommand command = new InitializePaymentCommand();
                InitializePaymentResponse response = command.execute(params.build(), 300000);
                if (response != null) {
                    // The method is recorded on the response so it travels with the message; it is
                    // skipped when the response is null.
                    response.setPayment(paymentMethod);
                }
                proccessPaymentInitResponse(response);
            }

            private void proccessPaymentInitResponse(InitializePaymentResponse response) {
                // A null response sends no message, so the handler gets nothing for this attempt.
                if (response != null) {
                    Message msg = mHandler.obtainMessage();
                    if (response.isSuccess()) {
                        msg.what = 1;
                    } else {
                        msg.what = 0;
                    }
                    // The order type given to the constructor is attached to every response,
                    // whether it succeeded or failed.
                    response.setOrderType(mOrderType);
                    msg.obj = response;
                    mHandler.sendMessage(msg);
                }

            }

        }).start();
    }

}
