/*
 * Gson fills this id and name pair from the "id" and "name" fields of a server reply.
 */
package lv.lanribex.mobile.models.data;

import com.google.gson.annotations.SerializedName;

/**
 * A group of services, used to filter the user history.
 */
public class ServiceGroup {

    @SerializedName("id")
    private int mId;

    @SerializedName("name")
    private String mName;

    public int getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }
}
