package lv.lanribex.mobile.models.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import lv.lanribex.mobile.models.APIResponse;

/**
 * Service details implementation.
 */
public class ServiceDetails extends APIResponse.BaseResponse {

    /**
     * Current map service version
     */
    @SerializedName(value = "currentVersion")
    private double currentVersion;

    /**
     * If map service supports dynamic layers (true or false)
     */
    @SerializedName(value = "supportsDynamicLayers")
    private boolean supportsDynamicLayers;

    /**
     * Map service layers
     */
    @SerializedName(value = "layers")
    private List<CadasterLayer> layers;

    /**
     * Min scale for map service to appear
     */
    @SerializedName(value = "minScale")
    private double minScale;

    /**
     * Max scale for map service to appear
     */
    @SerializedName(value = "maxScale")
    private double maxScale;

    /**
     * Getter method for service current version
     * @return double
     */
    public double getCurrentVersion() {
        // The JSON keys here are camelCase, unlike the snake_case keys of the other models. When a
        // key is absent, Gson leaves the field at its default: 0.0, false or null.
        return currentVersion;
    }

    /**
     * Getter method for service dynamic status
     * @return boolean
     */
    public boolean getSupportsDynamicLayers() {
        return supportsDynamicLayers;
    }

    /**
     * Getter method for service layers
     * @return List<CadasterLayer>
     */
    public List<CadasterLayer> getLayers(){
        // Null, not empty, when the response has no layers key.
        return layers;
    }

    /**
     * Getter method for service minimum scale
     * @return double
     */
    public double getMinScale() {
        // Both scales read 0 when their keys are absent, so callers cannot tell a missing limit
        // from an explicit zero.
        return minScale;
    }

    /**
     * Getter method for service maximum scale
     * @return double
     */
    public double getMaxScale() {
        return maxScale;
    }
}
