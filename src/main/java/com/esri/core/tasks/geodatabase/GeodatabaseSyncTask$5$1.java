package com.esri.core.tasks.geodatabase;

import com.esri.core.internal.tasks.TaskListener;

/**
 * Passes the unregister result or error to the caller's listener, ignoring the completion flag. A
 * null listener receives nothing.
 */
class GeodatabaseSyncTask$5$1
	implements TaskListener<GeodatabaseTaskResult> 
{
	final GeodatabaseSyncTask$5 parent;

	GeodatabaseSyncTask$5$1(GeodatabaseSyncTask$5 parent)
	{
		this.parent = parent;
	}

	@Override
	public void onCompletion(short flag,
			GeodatabaseTaskResult result) 
	{
		if (parent.completedCallback != null)
			parent.completedCallback.onCallback(result);
	}

	@Override
	public void onError(Throwable e) 
	{
		if (parent.completedCallback != null)
			parent.completedCallback.onError(e);
	}
}
