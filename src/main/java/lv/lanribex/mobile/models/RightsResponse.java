/*
 * Gson fills this reply with the user's rights from the list under "data", and the reply reports
 * its total as the size of that list rather than as a count sent by the server.
 */
package lv.lanribex.mobile.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import lv.lanribex.mobile.models.data.Right;

/**
 * The user's rights arrive as a bare array under "data".
 */
public class RightsResponse extends APIListResponse.BaseListResponse<Right> {

    @SerializedName("data")
    private List<Right> mRights;

    @Override
    public List<Right> getItems() {
        return mRights;
    }

    @Override
    public int getTotalCount() {
        // The total is always the number of rights received, so the list reads as a single
        // complete page.
        return mRights.size();
    }
}
