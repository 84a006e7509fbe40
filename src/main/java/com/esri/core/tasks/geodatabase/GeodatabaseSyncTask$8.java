/*
 * Listener for the sync job submission that forwards only errors. The completion text is ignored
 * because sumbitSyncJobInternal builds the status from the call's return value and reports it
 * itself.
 */
package com.esri.core.tasks.geodatabase;

import com.esri.core.internal.tasks.TaskListener;
import com.esri.core.map.CallbackListener;

class GeodatabaseSyncTask$8 
	implements TaskListener<String> 
{
    final GeodatabaseSyncTask owner;
	final CallbackListener syncStatusCallback;
	
	GeodatabaseSyncTask$8(GeodatabaseSyncTask owner, CallbackListener listener)
	{
		this.owner = owner;
		this.syncStatusCallback = listener;
	}


	@Override
	public void onCompletion(short flag, String jobStatusResult) 
	{
        // the job status is taken from the return value of the sync call.
	}
	
	@Override
	public void onError(Throwable e) 
	{
        if (syncStatusCallback != null)
            syncStatusCallback.onError(e);
	}
}
