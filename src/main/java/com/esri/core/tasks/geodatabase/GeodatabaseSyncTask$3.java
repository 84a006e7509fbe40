/*
 * Passes the service-info task's events to the caller's CallbackListener. The FeatureServiceInfo
 * result is forwarded whatever completion flag arrives, and nothing is done when no listener was
 * given.
 */
package com.esri.core.tasks.geodatabase;

import com.esri.core.ags.FeatureServiceInfo;
import com.esri.core.internal.tasks.TaskListener;
import com.esri.core.map.CallbackListener;

class GeodatabaseSyncTask$3 
	implements TaskListener<FeatureServiceInfo> 
{
    final GeodatabaseSyncTask owner;
	final CallbackListener callback;
	
	GeodatabaseSyncTask$3(GeodatabaseSyncTask owner, CallbackListener callback)
	{
		this.owner = owner;
		this.callback = callback;
	}

	@Override
	public void onError(Throwable e) 
	{
        if (callback != null)
        	callback.onError(e);
	}

	@Override
	public void onCompletion(short flag, FeatureServiceInfo result) 
	{
        if (callback != null)
        	callback.onCallback(result);
	}
}
