// Stand-in of the ArcGIS Android runtime class com.esri.core.io.UserCredentials: holds a token
// that the stand-in requests send as the "token" parameter.
package com.esri.core.io;

public class UserCredentials {

    private String token;

    /**
     * The referer is ignored in this stub, whereas the runtime's UserCredentials keeps it and
     * returns it from getReferer().
     */
    public void setUserToken(String token, String referer) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
