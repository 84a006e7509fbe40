/*
 * Runs as an FmsCommand rather than a GisCommand, and parses the map service's own JSON into
 * ServiceDetails.
 */
package lv.lanribex.mobile.api;

import lv.lanribex.mobile.api.core.FmsCommand;
import lv.lanribex.mobile.models.data.ServiceDetails;

/**
 * FMS call for a map service's description (layers and scales); ArcGIS answers JSON for f=json.
 */
public class GetServiceDetailsCommand extends FmsCommand<ServiceDetails> {

    public GetServiceDetailsCommand(String url) {
        // The query is appended as is, so the URL must not already hold one: ".../MapServer"
        // becomes ".../MapServer?f=json".
        super(ServiceDetails.class, url + "?f=json");
    }
}
