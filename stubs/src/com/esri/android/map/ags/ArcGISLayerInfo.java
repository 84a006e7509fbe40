// Stand-in of the ArcGIS Android runtime class: one (sub)layer of a map service (id, name, visibility,
// sublayers). Loader reads them from the service's "?f=json" description.
package com.esri.android.map.ags;

import com.esri.core.io.RestRequest;

import org.codehaus.jackson.JsonNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ArcGISLayerInfo {

    private int id;
    private String name;
    private boolean visible;
    private final List<ArcGISLayerInfo> sublayers = new ArrayList<ArcGISLayerInfo>();

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public ArcGISLayerInfo[] getLayers() {
        return sublayers.toArray(new ArcGISLayerInfo[0]);
    }

    /**
     * Reads a service's layers from url?f=json on its own thread; top and all stay null until they
     * have arrived, and for good if that failed.
     */
    static class Loader extends Thread {

        private final String url;
        volatile ArcGISLayerInfo[] top, all;

        Loader(String url) {
            super("layer-info");
            this.url = url;
            setDaemon(true);
            start();
        }

        @Override
        public void run() {
            try {
                JsonNode layers = RestRequest.get(url, Collections.singletonMap("f", "json")).path("layers");
                Map<Integer, ArcGISLayerInfo> byId = new LinkedHashMap<Integer, ArcGISLayerInfo>();
                for (JsonNode n : layers) {
                    ArcGISLayerInfo info = new ArcGISLayerInfo();
                    info.id = n.path("id").getIntValue();
                    info.name = n.path("name").getTextValue();
                    info.visible = n.path("defaultVisibility").asBoolean(true);
                    byId.put(info.id, info);
                }
                List<ArcGISLayerInfo> roots = new ArrayList<ArcGISLayerInfo>();
                for (JsonNode n : layers) {
                    ArcGISLayerInfo info = byId.get(n.path("id").getIntValue()), parent = byId.get(n.path("parentLayerId").asInt(-1));
                    (parent != null ? parent.sublayers : roots).add(info);
                }
                top = roots.toArray(new ArcGISLayerInfo[0]);
                all = byId.values().toArray(new ArcGISLayerInfo[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
