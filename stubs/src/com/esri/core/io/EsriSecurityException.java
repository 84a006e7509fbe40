// Stand-in of the ArcGIS Android runtime class: the server refused the request for want of valid
// credentials (HTTP 401/403, REST codes 498/499).
package com.esri.core.io;

public class EsriSecurityException extends RuntimeException {

    public EsriSecurityException(String message) {
        super(message);
    }
}
