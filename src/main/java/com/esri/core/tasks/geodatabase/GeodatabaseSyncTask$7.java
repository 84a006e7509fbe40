/*
 * Relays the outcome of the client-delta upload. Errors are printed and passed on; unless one
 * occurred, the listener receives the value of result.b(), the same value
 * submitUploadForSyncJobInternal returns as the upload id.
 */
package com.esri.core.tasks.geodatabase;

import com.esri.core.internal.tasks.TaskListener;
import com.esri.core.internal.tasks.ags.ao;
import com.esri.core.map.CallbackListener;

class GeodatabaseSyncTask$7 implements TaskListener<ao>
{
    final GeodatabaseSyncTask owner;
	final CallbackListener uploadCallback;
	private boolean _errored;
	
	GeodatabaseSyncTask$7(GeodatabaseSyncTask owner, CallbackListener listener)
	{
		this.owner = owner;
		this.uploadCallback = listener;
		_errored = false;
	}

	@Override
	public void onError(Throwable e) 
	{
		_errored = true;
		e.printStackTrace();
		if (uploadCallback != null)
		{
			uploadCallback.onError(e);
		}
	}

	@Override
	public void onCompletion(short flag, ao result) 
	{
		if (!_errored
					&& uploadCallback != null)
		{
			uploadCallback.onCallback(result.b());
		}
	}
	
	
}
