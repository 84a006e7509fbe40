/*
 * Registers a sync-enabled geodatabase on an executor thread. It resubmits the geodatabase's
 * stored generate parameters and polls that job to its end, then hands the result URL to b, whose
 * returned status carries the geodatabase id. A non-empty id is stored in the geodatabase's sync
 * parameters and the status passed to the listener; otherwise the listener gets the error. A
 * geodatabase that is not sync enabled returns null with no listener call.
 */
package com.esri.core.tasks.geodatabase;

import com.esri.core.geodatabase.Geodatabase;
import com.esri.core.internal.tasks.b.b;
import com.esri.core.map.CallbackListener;

import java.util.concurrent.Callable;

class GeodatabaseSyncTask$4 implements Callable<GeodatabaseStatusInfo>
{
    final GeodatabaseSyncTask owner;
    final Geodatabase geodatabase;
    final GeodatabaseStatusCallback statusCallback;
    final CallbackListener responseCallback;
	
	GeodatabaseSyncTask$4(GeodatabaseSyncTask owner, Geodatabase geodatabase, 
			GeodatabaseStatusCallback statusCallback, CallbackListener responseCallback)
	{
		this.owner = owner;
		this.geodatabase = geodatabase;
		this.statusCallback = statusCallback;
		this.responseCallback = responseCallback;
	}

	@Override
	public GeodatabaseStatusInfo call() 
	{
		GeodatabaseStatusInfo stat = null;
		
		if (geodatabase.isSyncEnabled())
		{
			GenerateGeodatabaseParameters genParams = geodatabase.getRegisterParameters();
			
			stat = 
				owner.submitGenerateGeodatabaseJobInternal(genParams, 
						new RegisterStatusForwarder(this));
			
			// wait for the generate geodatabase job to complete
			PollAndFetchGeodatabaseTask task = 
				new PollAndFetchGeodatabaseTask(stat, owner._credentials);

			task.setStatusCallback(statusCallback, responseCallback);
			task.call();
			
			stat = task.getStatus();
			
			if (stat.succeeded())
			{
				// register the geodatabase and set the sync parameters for the 
				// geodatabase
				
				b job 
					= new b(stat.getResultUrl(), owner._credentials);
				
				stat = job.a();
				
				String id = stat.getGeodatabaseId();
				// A job that succeeded but returned a null or empty id is still reported as an
				// error, using the status's error or a generic one.
				if (id != null && id.length() > 0)
				{
					SyncGeodatabaseParameters params = geodatabase.getSyncParameters();
					
					params.setGeodatabaseId(id);
					
					// unregisterGeodatabase(Geodatabase) reads the id back from these sync
					// parameters.
					geodatabase.setSyncParameters(params);
					
					if (responseCallback != null)
						responseCallback.onCallback(stat);
				}  else {
					if (responseCallback != null)
						responseCallback.onError(stat.getError() != null ? stat.getError().getThrowable() : new Throwable("Unknown error"));
				}
				
			}  else {
				if (responseCallback != null)
					responseCallback.onError(stat.getError() != null ? stat.getError().getThrowable() : new Throwable("Unknown error"));
			}
			
		}
		    	
		return stat;
	}

	/**
	 * Forwards submission statuses to the status callback. Errors are dropped here because the
	 * polled status is checked after the job ends.
	 */
	static class RegisterStatusForwarder
		implements CallbackListener<GeodatabaseStatusInfo>
	{
		final GeodatabaseSyncTask$4 parent;

		RegisterStatusForwarder(GeodatabaseSyncTask$4 parent)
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
}
