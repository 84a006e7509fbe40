/*
 * Gson fills this page of address search results from the nested "data" object. The items come
 * from its "objects" list and the total from its "total_count" field.
 */
package lv.lanribex.mobile.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import lv.lanribex.mobile.models.data.AddressObject;

/**
 * Page of address search results; the list and total both sit under the "data" object.
 */
public class SearchAddressResponse extends APIListResponse.BaseListResponse<AddressObject> {

    @SerializedName("data")
    private Data mData;

    @Override
    public List<AddressObject> getItems() {
        return mData.mAddresses;
    }

    @Override
    public int getTotalCount() {
        return mData.mTotal;
    }

    /**
     * Gson maps the inner JSON object here. mTotal counts every match on the server, so it can be
     * larger than mAddresses.size().
     */
    static final class Data {

        @SerializedName("objects")
        List<AddressObject> mAddresses;

        @SerializedName("total_count")
        int mTotal;
    }
}
