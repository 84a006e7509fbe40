/*
 * Keeps "data" as a raw Gson JsonObject and wraps it only when asked.
 */
package lv.lanribex.mobile.models;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import lv.lanribex.mobile.models.data.CadasterInfoObject;

/**
 * Object details as a free JSON object under "data"; its keys are display labels.
 */
public class CadasterObjectInfoResponse extends APIResponse.BaseResponse {

    @SerializedName("data")
    private JsonObject mData;

    public CadasterInfoObject getData() {
        // Builds a new wrapper on every call; mData is null when the answer had no "data".
        return new CadasterInfoObject(mData);
    }
}
