// Stand-in of the ArcGIS Android runtime's internal task listener: status 1 means success.
package com.esri.core.internal.tasks;

public interface TaskListener<V> {

    void onCompletion(short status, V result);

    void onError(Throwable e);
}
