/*
 * Starts a bill payment on a new background thread. It builds request params from the fragment
 * activity's language, the stored session id and the given method, order and bill ids, runs the
 * command, and posts the response to the caller's Handler. The message's what is 1 on success and
 * 0 otherwise, with the response in obj; a null response sends no message at all.
 */
package lv.lanribex.mobile.ui.market;

import android.os.Handler;
import android.os.Message;

import lv.lanribex.mobile.api.InitializeBillPaymentCommand;
import lv.lanribex.mobile.models.InitializePaymentResponse;
import lv.lanribex.mobile.storage.AppSettings;
import lv.lanribex.mobile.ui.core.BaseFragment;

public class BillPaymentInitializer {
    BaseFragment mFragment;
    Handler mHandler;

    public BillPaymentInitializer(BaseFragment fragment,
                                     Handler handler) {
        this.mFragment = fragment;
        this.mHandler = handler;
    }

    /**
     * Returns at once; the result arrives later as a Message on the handler's thread.
     */
    public void initPayment(final String paymentMethod, final String orderId, final String billId) {
        new Thread(new Runnable() {

            public void run() {

                InitializeBillPaymentCommand.Params params = new InitializeBillPaymentCommand.Params();
                // The language and session id are read on the worker thread when it runs, not when
                // initPayment is called.
                params.setLanguage(mFragment.getContainedActivity().getLanguage());
                params.setSessionId(AppSettings.getInstance().getSessionId());
                params.setPaymentMethod(paymentMethod);
                params.setOrderId(orderId);
                params.setBillId(billId);
                InitializeBillPaymentCommand command = new InitializeBillPaymentCommand();
                // execute blocks this worker thread until it returns a response or null.
                InitializePaymentResponse response = command.execute(params.build());
                proccessPaymentInitResponse(response);
            }

            private void proccessPaymentInitResponse(InitializePaymentResponse response) {
                // When the command returns null, no message is sent, so the handler receives
                // nothing for this call.
                if (response != null) {
                    Message msg = mHandler.obtainMessage();
                    if (response.isSuccess()) {
                        msg.what = 1;
                    } else {
                        msg.what = 0;
                    }
                    msg.obj = response;
                    mHandler.sendMessage(msg);
                }

            }

        }).start();
    }

}
