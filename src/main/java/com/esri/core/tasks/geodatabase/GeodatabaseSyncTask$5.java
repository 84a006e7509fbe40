package com.esri.core.tasks.geodatabase;

import com.esri.core.internal.tasks.b.e;
import com.esri.core.map.CallbackListener;

import java.util.concurrent.Callable;

/**
 * Callable behind unregisterGeodatabase. The request runs on the executor thread, and its result
 * is both returned and offered to the listener through GeodatabaseSyncTask$5$1.
 */
class GeodatabaseSyncTask$5
	implements Callable<GeodatabaseTaskResult>
{
    final GeodatabaseSyncTask owner;
	final String geodatabaseId;
	final CallbackListener completedCallback;
	
	GeodatabaseSyncTask$5(GeodatabaseSyncTask owner, String geodatabaseId, CallbackListener listener)
	{
		this.owner = owner;
		this.geodatabaseId = geodatabaseId;
		this.completedCallback = listener;
	}
	
	@Override
	public GeodatabaseTaskResult call() {
    	e task = new e( 
    			new UnregisterGeodatabaseParams(geodatabaseId), 
    			owner._serviceUrl, owner._credentials, 
    			new GeodatabaseSyncTask$5$1(this));

    	GeodatabaseTaskResult result = (GeodatabaseTaskResult) task.call();
    	return result;

	}
}
