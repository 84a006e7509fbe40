package com.esri.core.tasks.geodatabase;

import com.esri.core.map.CallbackListener;

/**
 * Passes each status of the register job to the status callback. Errors are dropped here.
 */
class GeodatabaseSyncTask$4$1
	implements CallbackListener<GeodatabaseStatusInfo>
{
	final GeodatabaseSyncTask$4 parent;
	
	GeodatabaseSyncTask$4$1(GeodatabaseSyncTask$4 parent)
	{
		this.parent = parent;
	}
	
    @Override
    public void onCallback(GeodatabaseStatusInfo info) 
    {
		if (parent.statusCallback != null)
			parent.statusCallback.statusUpdated(info);
    }

    @Override
    public void onError(Throwable e) 
    {
    }
}
