package com.esri.core.tasks.geodatabase;

import com.esri.core.map.CallbackListener;

/**
 * Upload listener: success needs nothing, because the upload id is returned directly. Errors go to
 * the sync caller.
 */
class GeodatabaseSyncTask$2$1
	implements CallbackListener<String>
{
    final GeodatabaseSyncTask$2 parent;

    GeodatabaseSyncTask$2$1(GeodatabaseSyncTask$2 parent)
    {
    	this.parent = parent;
    }

	@Override
	public void onCallback(String uploadId) 
	{
		// nothing to do once the upload is complete.
	}

	@Override
	public void onError(Throwable e) 
	{
		if (parent.syncResponseCallback != null)
			parent.syncResponseCallback.onError(e);
	}
}
