/*
 * Maps a reply whose "data" object holds the user's orders under "orders" and their total under
 * "total_count"; both getters read through that nested object, so it must be present.
 */
package lv.lanribex.mobile.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import lv.lanribex.mobile.models.data.OrderData;

public class UserOrdersListResponse extends APIListResponse.BaseListResponse<OrderData> {

    @SerializedName("data")
    private UserOrderData mData;

    @Override
    public List<OrderData> getItems() {
        return mData.mOrders;
    }

    @Override
    public int getTotalCount() {
        return mData.mTotal;
    }

    static final class UserOrderData {

        @SerializedName("orders")
        List<OrderData> mOrders;

        @SerializedName("total_count")
        int mTotal;

        private UserOrderData() {
        }
    }
}
