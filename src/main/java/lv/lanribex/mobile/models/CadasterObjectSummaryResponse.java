/*
 * Parses "data" straight into CadasterObjectSummary and returns it unchanged; the field stays null
 * when the answer has no "data".
 */
package lv.lanribex.mobile.models;

import com.google.gson.annotations.SerializedName;

import lv.lanribex.mobile.models.data.CadasterObjectSummary;

/**
 * Short description of one object, under "data".
 */
public class CadasterObjectSummaryResponse extends APIResponse.BaseResponse {

    @SerializedName("data")
    private CadasterObjectSummary mData;

    public CadasterObjectSummary getData() {
        return mData;
    }
}
