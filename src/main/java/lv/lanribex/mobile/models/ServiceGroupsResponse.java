/*
 * Reads the reply's "data" member as a bare list of service groups; with no separate count the
 * total is the list's size, so a three-group reply reports 3.
 */
package lv.lanribex.mobile.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import lv.lanribex.mobile.models.data.ServiceGroup;

public class ServiceGroupsResponse extends APIListResponse.BaseListResponse<ServiceGroup> {

    @SerializedName("data")
    private List<ServiceGroup> mServiceGroups;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public List<ServiceGroup> getItems() {
        return mServiceGroups;
    }

    @Override
    public int getTotalCount() {
        return mServiceGroups.size();
    }
}
