// Stand-in of the ArcGIS Android runtime's internal thread pools for requests and sync jobs.
package com.esri.core.internal.tasks;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskExecutors {

    public static final ExecutorService requestPool = Executors.newCachedThreadPool();
    public static final ExecutorService syncPool = Executors.newCachedThreadPool();
}
