/*
 * Reads a page of orders and the overall count from the object under "data".
 */
package lv.lanribex.mobile.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import lv.lanribex.mobile.models.data.OrderInSls;

/**
 * Orders in SLS, shaped like UserOrdersListResponse: "orders" and "total_count" under "data".
 */
public class OrdersInSlsResponse extends APIListResponse.BaseListResponse<OrderInSls> {

    @SerializedName("data")
    private Data mData;

    @Override
    public List<OrderInSls> getItems() {
        // Both getters go through mData, so they need "data" in the answer.
        return mData.mOrders;
    }

    @Override
    public int getTotalCount() {
        return mData.mTotal;
    }

    /**
     * Mirrors the JSON object under "data"; only Gson fills it.
     */
    static final class Data {

        @SerializedName("orders")
        List<OrderInSls> mOrders;

        @SerializedName("total_count")
        int mTotal;
    }
}
