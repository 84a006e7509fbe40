package com.esri.core.tasks.geodatabase;

import com.esri.core.map.CallbackListener;

/**
 * Sync submit listener: the status comes back directly from sumbitSyncJobInternal, so only errors
 * are forwarded to the sync caller.
 */
class GeodatabaseSyncTask$2$2
	implements CallbackListener<GeodatabaseStatusInfo>
{
    final GeodatabaseSyncTask$2 parent;

    GeodatabaseSyncTask$2$2(GeodatabaseSyncTask$2 parent)
    {
    	this.parent = parent;
    }

	@Override
	public void onCallback(GeodatabaseStatusInfo statusInfo) 
	{
		// what to do once the job has been submitted for sync.  This is
		// not needed in this case.
	}

	@Override
	public void onError(Throwable e) 
	{
		if (parent.syncResponseCallback != null)
			 parent.syncResponseCallback.onError(e);
	}
}
