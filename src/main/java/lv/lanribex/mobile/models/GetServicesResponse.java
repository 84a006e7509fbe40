/*
 * Reads a plain JSON array of map services, with no paging data.
 */
package lv.lanribex.mobile.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import lv.lanribex.mobile.models.data.CadasterService;

/**
 * Map services arrive as a bare array under "data".
 */
public class GetServicesResponse extends APIListResponse.BaseListResponse<CadasterService> {

    @SerializedName("data")
    private List<CadasterService> mServices;

    @Override
    public List<CadasterService> getItems() {
        return mServices;
    }

    @Override
    public int getTotalCount() {
        // The total is just this list's size, so "data" must be present; otherwise Gson leaves the
        // list null.
        return mServices.size();
    }
}
