// Stand-in of the ArcGIS Android runtime class com.esri.core.map.ServerError: the {"code","message"}
// of an error a server answered.
package com.esri.core.map;

import com.esri.core.io.EsriServiceException;

public class ServerError {

    private final int code;
    private final String message;

    public ServerError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public Throwable getThrowable() {
        return new EsriServiceException(message, code);
    }
}
