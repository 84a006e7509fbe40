// Stand-in of the ArcGIS Android runtime's internal parameters of a service description request.
package com.esri.core.internal.tasks.ags;

public class ServiceInfoParameters {

    boolean queryFlag;

    public void setQueryFlag(boolean queryFlag) {
        this.queryFlag = queryFlag;
    }
}
