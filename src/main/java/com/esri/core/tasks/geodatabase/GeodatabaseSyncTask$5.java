/*
 * Sends an unregister request for one geodatabase id to the task's service URL with its
 * credentials. The nested forwarder passes that request's completion and errors to the caller's
 * listener, ignores the completion flag and skips a null listener.
 */
package com.esri.core.tasks.geodatabase;

import com.esri.core.internal.tasks.TaskListener;
import com.esri.core.internal.tasks.b.e;
import com.esri.core.map.CallbackListener;

import java.util.concurrent.Callable;

/**
 * Callable behind unregisterGeodatabase. The request runs on the executor thread, and its result
 * is both returned and offered to the listener through UnregisterResultForwarder.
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
    			new UnregisterResultForwarder(this));

    	// The request's result becomes the Future's value, so a caller without a listener still
    	// receives it.
    	return task.call();

	}

	static class UnregisterResultForwarder
		implements TaskListener<GeodatabaseTaskResult> 
	{
		final GeodatabaseSyncTask$5 parent;

		UnregisterResultForwarder(GeodatabaseSyncTask$5 parent)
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
}
