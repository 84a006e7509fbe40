/*
 * Keeps the "data" member as raw JSON and converts it to orders when asked, because it may come
 * either as an object with "objects" and "total_count" or as a bare array of orders.
 */
package lv.lanribex.mobile.models;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import lv.lanribex.mobile.models.data.Order;

public class SearchOrdersResponse extends APIListResponse.BaseListResponse<Order> {

    @SerializedName("data")
    private JsonElement mData;

    /**
     * Typed view of mData, rebuilt by parse() on every getter call rather than once.
     */
    private Data mRealData;

    @Override
    public List<Order> getItems() {
        parse();
        return mRealData.mProperties;
    }

    @Override
    public int getTotalCount() {
        parse();
        return mRealData.mTotal;
    }

    @Deprecated
    private void parse() {
        // Any JSON kind other than object or array leaves mRealData as it was.
        if (mData.isJsonObject()) {
            mRealData = new Gson().fromJson(mData, Data.class);
        } else if (mData.isJsonArray()) {
            // Data may also arrive as a plain array of orders without a total count
            mRealData = new Data();
            Type t = new TypeToken<List<Order>>() {}.getType();
            mRealData.mProperties = new Gson().fromJson(mData, t);
            // A bare array carries no count, so the total is reported as 0 rather than the list
            // size.
            mRealData.mTotal = 0;
        }
    }

    static final class Data {

        @SerializedName("objects")
        List<Order> mProperties;

        @SerializedName("total_count")
        int mTotal;
    }
}
