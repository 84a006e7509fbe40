/*
 * Maps a search reply whose "data" object holds cadaster objects under "objects" and the full hit
 * count under "total_count", and serves both through the base list-response getters.
 */
package lv.lanribex.mobile.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import lv.lanribex.mobile.models.data.CadasterObject;

public class SearchObjectsResponse extends APIListResponse.BaseListResponse<CadasterObject> {

    @SerializedName("data")
    private Data mData;

    @Override
    public List<CadasterObject> getItems() {
        // Both getters read through mData, so the reply must have carried a "data" object.
        return mData.mProperties;
    }

    @Override
    public int getTotalCount() {
        return mData.mTotal;
    }

    static final class Data {

        @SerializedName("message")
        private String mMessage;

        @SerializedName("objects")
        List<CadasterObject> mProperties;

        @SerializedName("total_count")
        int mTotal;

        private Data() {
        }
    }
}
