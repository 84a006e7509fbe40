/*
 * Runs the generate-geodatabase job for one request on an executor thread and returns the local
 * path of the downloaded file, or null. A status file in the request's recovery directory decides
 * whether an earlier job is resumed or a new one is submitted. While a new job is submitted,
 * GenerateStatusRecorder writes its status, the parameters and the target path into that
 * directory. The job is then polled through PollAndFetchGeodatabaseTask. On success the file is
 * downloaded and the recovery directory removed; on failure the latest status is written back and
 * the error sent to the listener.
 */
package com.esri.core.tasks.geodatabase;

import com.esri.core.internal.util.c;
import com.esri.core.map.CallbackListener;
import com.esri.core.map.ServerError;
import com.esri.core.map.ServerFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.concurrent.Callable;

class GeodatabaseSyncTask$1 implements Callable<String>
{
    final GeodatabaseSyncTask owner;
    final File recoveryInfoFilesDir;
    final GenerateGeodatabaseParameters params;
    final boolean useCachedJob;
    final String fileName;
    final CallbackListener geodatabaseResponseCallback;
    final GeodatabaseStatusCallback statusCallback;
    
    GeodatabaseSyncTask$1(GeodatabaseSyncTask owner, File file, GenerateGeodatabaseParameters params, 
    		boolean flag, String fileName, CallbackListener geodatabaseResponseCallback, GeodatabaseStatusCallback statusCallback)
    {
        this.owner = owner;
        recoveryInfoFilesDir = file;
        this.params = params;
        useCachedJob = flag;
        this.fileName = fileName;
        this.geodatabaseResponseCallback = geodatabaseResponseCallback;
        this.statusCallback = statusCallback;
    }

    public String call() throws IOException 
    {
		File rif_dir = recoveryInfoFilesDir;
		// When the caller gives no directory, the path is built from the hash codes of the
		// parameters and the service URL, so repeating the same request finds the same recovery
		// files.
		if (rif_dir == null)
		{
			rif_dir = GeodatabaseSyncTask.recoveryDirectoryName(owner, params);
		}

		File rif_file_gdbStatusInfo = new File(rif_dir, GeodatabaseSyncTask.GEODATABASE_STATUS_RECOVERY_FILENAME);
		GeodatabaseStatusInfo status = null;
		boolean submitGenerateGdbJob = true;
		
		if (rif_file_gdbStatusInfo.exists())
		{
			if (useCachedJob)
			{
				// read in geodatabase status recovery info so that we can skip submitting 
				// the generate geodatabase job if it didn't result in failure.
				FileInputStream is = new FileInputStream(rif_file_gdbStatusInfo);
				try
				{
					// The stored status is parsed from the whole file, and the stream is closed
					// even if parsing throws.
					status = GeodatabaseStatusInfo.fromJson(c.a(is));    					
				} finally {
					is.close();
				}
				GeodatabaseStatusInfo.Status sval = status.getStatus();
				// Only a stored FAILED or COMPLETED_WITH_ERRORS status forces a new submission.
				// Any other stored status, such as a job still running, is polled again instead.
				// For example, a stored FAILED sets this to true and a new job is sent.
				submitGenerateGdbJob 
					= GeodatabaseStatusInfo.Status.FAILED == sval
					|| GeodatabaseStatusInfo.Status.COMPLETED_WITH_ERRORS == sval;
			} else {
				// clear any old recovery info that may be lying around.
				owner.cleanupRecoveryInfo(recoveryInfoFilesDir);
			}    		
		}
		
		// if there is no usable previous recovery info, submit the 
		// generate geodatabase job.
		if (submitGenerateGdbJob)
		{
			status = owner.submitGenerateGeodatabaseJobInternal(params, 
				new GenerateStatusRecorder(this, rif_dir)
			);
		}
		
		PollAndFetchGeodatabaseTask task 
			= new PollAndFetchGeodatabaseTask(status, owner._credentials);
		
		task.setStatusCallback(statusCallback, 
				geodatabaseResponseCallback);
		
		String path = null;
		// An interrupt, such as cancelling the Future with interruption, skips polling and
		// download, leaves any recovery files in place and returns null.
		if (!Thread.currentThread().isInterrupted())
		{
			ServerFile downloadFile = task.call();
			
			status = task.getStatus();
			
			if (status.succeeded())
			{
				// download the geodatabase to the requested path.
				path = owner.downloadGeodatabase(fileName, 
						geodatabaseResponseCallback, 
						downloadFile);    				

				// if we've successfully downloaded the geodatabase, delete the recovery info.
				if (new File(path).exists())
				{
					// downloadGeodatabase returns the server file path when the rename fails, so
					// the recovery info is removed only when a file exists at whichever path came
					// back.
					owner.cleanupRecoveryInfo(rif_dir);
				}
				
			} else {
			
				// if the task failed, store its latest status as recovery info.
				owner.writeRecoveryFile(recoveryInfoFilesDir, 
						status.toJson(), 
						GeodatabaseSyncTask.GEODATABASE_STATUS_RECOVERY_FILENAME);
				
		        if (geodatabaseResponseCallback != null)
		        {
		        		ServerError error = status.getError();
		        		geodatabaseResponseCallback.onError(error != null ? error.getThrowable() : new Throwable("Unknown error"));
		        }
			}
		}
		
		return path;
    }

	/**
	 * Listener handed to the job submission. Each status it receives is stored with the parameters
	 * and file name, so a later call with useCachedJob can resume the job. Errors go unchanged to
	 * the response listener.
	 */
	static class GenerateStatusRecorder
		implements CallbackListener<GeodatabaseStatusInfo>
	{
	    final GeodatabaseSyncTask$1 parent;
	    final File localRecoveryInfoFilesDir;

	    GenerateStatusRecorder(GeodatabaseSyncTask$1 parent, File file)
	    {
	    	this.parent = parent;
	    	localRecoveryInfoFilesDir = file;
	    }

		@Override
		public void onCallback(GeodatabaseStatusInfo statusInfo) 
		{
			parent.owner.generateGdbRequestRecoveryInfo(
					localRecoveryInfoFilesDir, 
					parent.params, 
					statusInfo, 
					parent.fileName);	
		}

		@Override
		public void onError(Throwable e) 
		{
			if (parent.geodatabaseResponseCallback != null)
				parent.geodatabaseResponseCallback.onError(e);
		}
	}
}
