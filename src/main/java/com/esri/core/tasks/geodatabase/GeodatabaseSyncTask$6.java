/*
 * Turns the generate job's submission response into a GeodatabaseStatusInfo for the listener. Only
 * completion flag 1 is forwarded, and never after onError has set _errored. Errors are printed and
 * passed on.
 */
package com.esri.core.tasks.geodatabase;

import com.esri.core.internal.tasks.TaskListener;
import com.esri.core.map.CallbackListener;

class GeodatabaseSyncTask$6 
	implements TaskListener<String> 
{
    final GeodatabaseSyncTask owner;
	final CallbackListener statusUrlCallback;
	private boolean _errored;
	
	GeodatabaseSyncTask$6(GeodatabaseSyncTask owner, CallbackListener listener)
	{
		this.owner = owner;
		this.statusUrlCallback = listener;
	}

	@Override
	public void onError(Throwable e) 
	{
		_errored = true;
		e.printStackTrace();
		if (statusUrlCallback != null)
		{
			statusUrlCallback.onError(e);
		}
	}

	@Override
	public void onCompletion(short flag, String result) 
	{
		if (!_errored
	        	&& flag == 1 
	        	&& statusUrlCallback != null)
        {
			statusUrlCallback.onCallback(
					new GeodatabaseStatusInfo(result));
    			
        }
	}
	
}
