/*
 * Holds one map layer's description as Gson reads it: id, name, parent layer id, default
 * visibility and the scale range in which it is drawn. CadasterService reads minScale and maxScale
 * to derive its own limits, where 0 acts as no limit. Only the visibility can change after
 * parsing.
 */
package lv.lanribex.mobile.models.data;

import com.google.gson.annotations.SerializedName;

public class CadasterLayer {


    @SerializedName("id")
    private int id;

    @SerializedName("name")
    private String name;

    @SerializedName("defaultVisibility")
    private boolean defaultVisibility;

    @SerializedName("parentLayerId")
    private int parentLayerId;

    @SerializedName("minScale")
    private int minScale;

    @SerializedName("maxScale")
    private int maxScale;

    public int getId() {
        return id;
    }


    public int getParentLayerId() {
        return parentLayerId;
    }


    public boolean getDefaultVisibility() {
        return defaultVisibility;
    }

    public void setDefaultVisibility(boolean defaultVisibility) {
        this.defaultVisibility = defaultVisibility;
    }

    public String getName() {
        return name;
    }

    public int getMinScale() {
        return minScale;
    }

    public int getMaxScale() {
        return maxScale;
    }
}
