// Stand-in of the ArcGIS Android runtime class: an error answered by an ArcGIS server, with its code.
package com.esri.core.io;

import java.io.IOException;

public class EsriServiceException extends IOException {

    private final int code;

    public EsriServiceException(String message, int code) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
