/*
 * Declares one generic hook that loads a service's info for a web map layer into a LoadResult.
 */
package com.esri.android.map;

import com.esri.core.internal.tasks.ServiceTask;
import com.esri.core.portal.WebMapLayer;

interface WebMapLayerLoader {

  <T> WebMapLoadTask.LoadResult<T> loadServiceInfo(ServiceTask<T> loadTask, Layer resultLayer, WebMapLayer webMapLayer);
}
