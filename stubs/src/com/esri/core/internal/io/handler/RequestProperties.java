// Stand-in of the ArcGIS Android runtime's internal request settings: the credentials of a request.
package com.esri.core.internal.io.handler;

import com.esri.core.io.UserCredentials;

public class RequestProperties {

    final UserCredentials credentials;

    RequestProperties(UserCredentials credentials) {
        this.credentials = credentials;
    }

    public static RequestProperties create(String url, UserCredentials credentials) {
        return new RequestProperties(credentials);
    }
}
