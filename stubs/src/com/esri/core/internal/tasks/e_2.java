// Stand-in of the ArcGIS Android runtime's internal (obfuscated) holder of the geodatabase job pool.
package com.esri.core.internal.tasks;

import java.util.concurrent.ExecutorService;

public class e_2 {

    public static final ExecutorService b = TaskExecutors.syncPool;
}
