/*
 * Runs one sync of a local geodatabase on an executor thread and returns per-layer edit errors, or
 * null. The steps run in a fixed order: upload the client delta, submit the sync job, poll it,
 * then fetch and apply the server delta. Each step is recorded in a SyncProcessRecoveryInfo kept
 * in the request's recovery directory, so a repeated sync skips finished steps. The interrupt flag
 * is checked between steps, and an interrupt ends the run with null. The nested listeners forward
 * errors to the caller's listener, and SyncCompletionListener also clears the client delta and the
 * recovery info when fetchAndSyncServerDelta reports completion.
 */
package com.esri.core.tasks.geodatabase;

import com.esri.core.geodatabase.Geodatabase;
import com.esri.core.geodatabase.GeodatabaseFeatureTableEditErrors;
import com.esri.core.internal.tasks.PollingHelper;
import com.esri.core.map.CallbackListener;
import com.esri.core.map.ServerError;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.Callable;

class GeodatabaseSyncTask$2 implements Callable<Map<Integer,GeodatabaseFeatureTableEditErrors>>
{
    final GeodatabaseSyncTask owner;
    final File recoveryInfoFilesDir;
    final SyncGeodatabaseParameters params;
    final Geodatabase geodatabase;
    final CallbackListener syncResponseCallback;
    final GeodatabaseStatusCallback statusCallback;

    GeodatabaseSyncTask$2(GeodatabaseSyncTask owner, File file, SyncGeodatabaseParameters params,
    		Geodatabase gdb, CallbackListener syncResponseCallback, GeodatabaseStatusCallback statusCallback)
    {
        this.owner = owner;
        recoveryInfoFilesDir = file;
        this.params = params;
        geodatabase = gdb;
        this.syncResponseCallback = syncResponseCallback;
        this.statusCallback = statusCallback;
    }

    public Map<Integer,GeodatabaseFeatureTableEditErrors> call() throws IOException
    {
		Map<Integer,GeodatabaseFeatureTableEditErrors> errs = null;
		
		File rif_dir = recoveryInfoFilesDir;
		if (rif_dir == null)
		{
			rif_dir = GeodatabaseSyncTask.recoveryDirectoryName(owner, params);
		}
		File spri_file = new File(rif_dir, GeodatabaseSyncTask.SYNC_PROCESS_RECOVERY_FILENAME);
		// When no sync-process record exists yet, the directory is created and the geodatabase
		// path stored in it before the record is opened. An existing record means an earlier
		// attempt is being resumed.
		if (!spri_file.exists())
		{
			owner.generateGdbSyncRecoveryInfo(rif_dir, params, geodatabase.getPath());
		}
			
		SyncProcessRecoveryInfo syncProcessRecoveryInfo = new SyncProcessRecoveryInfo(spri_file);
		
		String uploadId = null;
		if (!Thread.currentThread().isInterrupted())
		{
    		// upload the local delta.
			if (owner.isNotDownloadOnly(params))
			{
				uploadId = 
					owner.submitUploadForSyncJobInternal(geodatabase, params, new UploadListener(this), syncProcessRecoveryInfo);
			} else {
				syncProcessRecoveryInfo.setUploadClientDeltaDone(null);
			}
			
			if (!Thread.currentThread().isInterrupted())
			{
	    		// kick off sync job on the server side and download constructed 
				// delta.
				GeodatabaseStatusInfo gdbStatusInfo 
					= owner.sumbitSyncJobInternal(uploadId, params, new SyncSubmitListener(this), syncProcessRecoveryInfo);
				
				if (!Thread.currentThread().isInterrupted())
				{
					// kick off the polling task and pull constructed delta from server
					PollingHelper<GeodatabaseStatusInfo> poller = new PollingHelper<GeodatabaseStatusInfo>();
					poller.a(statusCallback, syncResponseCallback);
					gdbStatusInfo = poller.a(1000, gdbStatusInfo.getUpdateUrl(), owner._credentials,
						GeodatabaseStatusInfo.Status.PENDING, new GeodatabaseStatusPollHelper());
        		
					if (!Thread.currentThread().isInterrupted())
					{
						// A failed job is marked in the recovery info. The listener gets the
						// server error, or a generic one when the status carries none, and the
						// result stays null.
						if (!gdbStatusInfo.succeeded())
						{
							syncProcessRecoveryInfo.setSyncFailed();
				            if (syncResponseCallback != null)
				    		{
								ServerError error = gdbStatusInfo.getError();
				            	Throwable t = error != null  ? error.getThrowable() : new Throwable("Unknown error");				    			            	
								syncResponseCallback.onError(t);
				    		}
	
							errs = null;
						} else {
			
			        		// pull server result only if there are server results.
							errs = owner.fetchAndSyncServerDelta(params, gdbStatusInfo, statusCallback,
			        			new SyncCompletionListener(this, syncProcessRecoveryInfo), geodatabase, syncProcessRecoveryInfo);
	                	}
					} else {
						errs = null;
					}
				} else {
					errs = null;
				}
			} else {
				errs = null;
			}
		} else {
			// An interrupt at any step returns null and leaves the recovery info with the steps
			// already done, so the next call continues from there.
			errs = null;
		}

		return errs;
	}

	/**
	 * Only errors matter here, because the upload id comes back as the return value of
	 * submitUploadForSyncJobInternal.
	 */
	static class UploadListener
		implements CallbackListener<String>
	{
	    final GeodatabaseSyncTask$2 parent;

	    UploadListener(GeodatabaseSyncTask$2 parent)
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

	/**
	 * The submitted status is taken from the return value, so only submission errors are
	 * forwarded.
	 */
	static class SyncSubmitListener
		implements CallbackListener<GeodatabaseStatusInfo>
	{
	    final GeodatabaseSyncTask$2 parent;

	    SyncSubmitListener(GeodatabaseSyncTask$2 parent)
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

	static class SyncCompletionListener
		implements CallbackListener<Map<Integer,GeodatabaseFeatureTableEditErrors>> 
	{
		final GeodatabaseSyncTask$2 parent;
	    final SyncProcessRecoveryInfo recoveryInfo;

		SyncCompletionListener(GeodatabaseSyncTask$2 parent, SyncProcessRecoveryInfo spri)
		{
			this.parent = parent;
			recoveryInfo = spri;
		}

		@Override
		public void onCallback(Map<Integer, GeodatabaseFeatureTableEditErrors> errors) 
		{
			// the sync is done: remove the client delta and the recovery info.
			String cdp = recoveryInfo.getClientDeltaPath();
			// The client delta is deleted before the recovery info, because the recovery info is
			// the only record of that file's path.
			if (cdp != null)
			{
				File f = new File(cdp);
				if (f.exists())
					f.delete();
			}
			recoveryInfo.cleanupRecoveryInfo();
			if (parent.syncResponseCallback != null)
				parent.syncResponseCallback.onCallback(errors);
		}

		@Override
		public void onError(Throwable e) 
		{
			if (parent.syncResponseCallback != null)
				parent.syncResponseCallback.onError(e);
		}
	}
}
