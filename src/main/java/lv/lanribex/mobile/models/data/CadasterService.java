/*
 * Describes one map service from configuration: key, localized labels, relative URL, access
 * rights, visibility, service type, field code and aliases. Layer details are attached through
 * setDetails, and the scale getters derive and cache the service's drawable range from those
 * layers. getCanExpand and getLayers both depend on whether details are set.
 */
package lv.lanribex.mobile.models.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

import lv.lanribex.mobile.core.LocalLocale;

public class CadasterService implements Serializable {

    @SerializedName("key")
    private String key;

    @SerializedName("labels")
    private Label labels;

    @SerializedName("url")
    private String url;

    private ServiceDetails details;
    private boolean canExpand;
    /**
     * 0.0 means not yet computed or no limit; the getters below fill these in lazily from the
     * layers.
     */
    private double minScale = 0.0;
    private double maxScale = 0.0;

    @SerializedName("public")
    private boolean isPublic;

    @SerializedName("right")
    private Right right;

    @SerializedName("visible")
    private boolean isVisible;

    @SerializedName("serviceType")
    private String serviceType;

    @SerializedName("fieldCode")
    private String mFieldCode;

    @SerializedName("fieldAliases")
    private String mFieldAliases[];

    private String childService;

    public String getChildService() {
        return childService;
    }

    public void setChildService(String childService) {
        this.childService = childService;
    }

    public ServiceDetails getDetails() {
        return details;
    }

    /**
     * The cached scale values are not reset here, nor by setDetails.
     */
    public void removeDetails() {
        this.details = null;
    }

    public double getMinScale() {
        // Takes the largest layer minScale and caches it, so layers with 0, 50000 and 100000 give
        // 100000. If every layer has 0 the field stays 0.0 and the loop runs again on the next
        // call.
        if (minScale == 0.0 && this.details != null && this.details.getLayers() != null) {
            for (CadasterLayer cadasterLayer : this.details.getLayers()) {
                if (cadasterLayer.getMinScale() > minScale) minScale = cadasterLayer.getMinScale();
            }
        }
        return minScale;
    }

    public double getMaxScale() {
        // Takes the smallest positive layer maxScale and caches it; layers with 0 (no limit) are
        // skipped.
        if (maxScale == 0.0 && this.details != null && this.details.getLayers() != null) {
            // For layer values 0, 5000 and 2000: 0 is skipped, 5000 is taken first, then 2000
            // replaces it.
            for (CadasterLayer cadasterLayer : this.details.getLayers()) {
                if (cadasterLayer.getMaxScale() > 0 && (maxScale == 0.0 || cadasterLayer.getMaxScale() < maxScale))
                    maxScale = cadasterLayer.getMaxScale();
            }
        }
        return maxScale;
    }

    public void setDetails(final ServiceDetails details) {
        this.details = details;
    }

    public void setVisible(final boolean visible) {
        this.isVisible = visible;
    }

    public boolean getCanExpand() {
        // True only when the flag is set and details with a layer list are attached, so
        // removeDetails also turns expansion off.
        return canExpand && details != null && details.getLayers() != null;
    }

    public void setCanExpand(final boolean canExpand) {
        this.canExpand = canExpand;
    }


    public String getLabel(LocalLocale localLocale) {
        return labels.getLocalized(localLocale);
    }

    public boolean isPublic() {
        return this.isPublic;
    }

    public boolean isFree() {
        // With no rights object the service counts as not free.
        return right != null ? right.getIsFree() : false;
    }

    public Right getRights() {
        return this.right;
    }

    /**
     * Expects a rights object; unlike isFree there is no null fallback.
     */
    public String getServiceCode() { return right.getServiceCode();}

    public ServiceType getType() {
        return ServiceType.fromString(serviceType);
    }

    public boolean getIsVisible() {
        return isVisible;
    }

    public String getUrl() {
        return this.url;
    }

    /**
     * Plain concatenation with no slash inserted, so baseUrl must end exactly where url begins.
     */
    public String getServiceUrl(String baseUrl) {
        return baseUrl + url;
    }

    public String getKey() {
        return key;
    }

    public List<CadasterLayer> getLayers() {
        // Without details this returns an empty immutable list instead of null.
        return this.details == null ? Collections.<CadasterLayer>emptyList() : this.details.getLayers();
    }

    public String getFieldCode() {
        return mFieldCode;
    }

    public String[] getFieldAliases() {
        return mFieldAliases;
    }

    public enum ServiceType {
        TILED("tiled"), DYNAMIC("dynamic");

        private String mType;

        ServiceType(final String type) {
            this.mType = type;
        }

        public static ServiceType fromString(final String string) {
            for (ServiceType serviceType : ServiceType.values()) {
                // Matches "tiled" or "dynamic" ignoring case; any other value, null included,
                // falls back to TILED.
                if (serviceType.mType.equalsIgnoreCase(string)) return serviceType;
            }

            return ServiceType.TILED;
        }
    }
}
