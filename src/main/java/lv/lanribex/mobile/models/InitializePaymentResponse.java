/*
 * Parses the start of a payment: the page to open, the transaction id and the order. Two transient
 * fields are skipped by Gson and filled in by the client after parsing.
 */
package lv.lanribex.mobile.models;

import com.google.gson.annotations.SerializedName;

import lv.lanribex.mobile.models.data.OrderData;
import lv.lanribex.mobile.ui.market.PaymentStatusService;

/**
 * Payment page URL and transaction id of a new payment; "data" holds the order, with its files when
 * nothing is left to pay. The payment method and order type are set by the client.
 */
public class InitializePaymentResponse extends APIResponse.BaseResponse {

    @SerializedName("url")
    private String mUrl;

    @SerializedName("transaction_id")
    private String mTransactionId;

    @SerializedName("data")
    private OrderData mData;

    /**
     * Transient, so Gson neither reads nor writes it; getPayment returns null until setPayment is
     * called.
     */
    private transient String mPayment;

    private transient PaymentStatusService.OrderType mOrderType;

    public String getUrl() {
        return mUrl;
    }

    public String getTransactionId() {
        return mTransactionId;
    }

    /**
     * Returns the parsed "data" order, or null when the answer had none.
     */
    public OrderData getIntiPaymentData() {
        return mData;
    }

    public String getPayment() {
        return mPayment;
    }

    public void setPayment(String payment) {
        mPayment = payment;
    }

    public void setOrderType(PaymentStatusService.OrderType orderType) {
        mOrderType = orderType;
    }
}
