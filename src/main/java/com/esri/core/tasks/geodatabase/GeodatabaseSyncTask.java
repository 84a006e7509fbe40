package com.esri.core.tasks.geodatabase;

import com.esri.core.ags.FeatureServiceInfo;
import com.esri.core.geodatabase.Geodatabase;
import com.esri.core.geodatabase.GeodatabaseEditError;
import com.esri.core.geodatabase.GeodatabaseFeatureTableEditErrors;
import com.esri.core.internal.tasks.PollingHelper;
import com.esri.core.internal.tasks.ags.ap;
import com.esri.core.internal.tasks.ags.aq;
import com.esri.core.internal.tasks.ags.q;
import com.esri.core.internal.tasks.b.c;
import com.esri.core.internal.tasks.b.d;
import com.esri.core.internal.tasks.e_2;
import com.esri.core.io.EsriSecurityException;
import com.esri.core.io.UserCredentials;
import com.esri.core.map.CallbackListener;
import com.esri.core.map.ServerFile;
import com.esri.core.tasks.geodatabase.GeodatabaseStatusInfo.ResponseType;
import com.esri.core.tasks.geodatabase.GeodatabaseStatusInfo.Status;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Future;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * Asynchronously downloads datasets from an ArcGIS Server feature service into
 * a geodatabase and synchronizes them.
 * 
 */
public class GeodatabaseSyncTask {

	/**
	 * Package-private so the job callables can read the credentials and service URL through their
	 * owner reference.
	 */
	UserCredentials _credentials;
	String _serviceUrl;
	/**
	 * Set once, from the parent directory of the first geodatabase path given to
	 * generateGeodatabase or syncGeodatabase. Later calls keep that directory even when their
	 * geodatabase lives elsewhere.
	 */
	private String _recoveryDir;
	
	/**
	 * Names of the files inside one request's recovery directory.
	 */
	private static final String GEODATABASE_PATH_RECOVERY_FILENAME = "GeodatbasePath";
	private static final String REQUEST_PARAMETERS_RECOVERY_FILENAME = "RequestParameters";
	static final String GEODATABASE_STATUS_RECOVERY_FILENAME = "GeodatabaseStatus";
	static final String SYNC_PROCESS_RECOVERY_FILENAME = "SyncProcessRecoveryInfo";
	/**
	 * Directory within the recovery directory that is used to store
	 * geodatabase generation recovery info. A specific directory
	 * is made for each call to generate geodatabase. That directory is named
	 * for the hash code of the request parameters (of type
	 * <code>GenerateGeodatabaseParameters</code>) and of the service URL.
	 */
	public static final String GENERATE_GDB_REQUEST_RECOVERY_INFO_DIR 
		= "GenerateGdbRequest";
	
	/**
	 * Directory within the recovery directory that is used to store
	 * sync recovery info. A specific directory is made for each
	 * call to sync geodatabase. That directory is named for the hash code of
	 * the request parameters (of type <code>SyncGeodatabaseParameters</code>).
	 */
	public static final String SYNC_GDB_REQUEST_RECOVERY_INFO_DIR 
		= "SyncGdbRequest";

    /**
     * Constructs a new GeodatabaseSyncTask using the specified URL to an
     * ArcGIS Server service and credentials.
     *
     * @param serviceUrl The URL to an ArcGIS Server service. 
     * @param credentials Credentials to access the service. May be null if the service
     * doesn't require credentials for access. 
     */
	public GeodatabaseSyncTask(String serviceUrl, UserCredentials credentials)
	{
		_serviceUrl = serviceUrl;
		_credentials = credentials;
	}

	// recovery directory lookups for the job callables.
	static File recoveryDirectoryName(GeodatabaseSyncTask task, GenerateGeodatabaseParameters params)
	{
		// Static bridges that let the job callables, which are separate classes, reach the private
		// overloads below.
		return task.generateRecoveryDirectoryName(params);
	}

	static File recoveryDirectoryName(GeodatabaseSyncTask task, SyncGeodatabaseParameters params)
	{
		return task.generateRecoveryDirectoryName(params);
	}
	
    /**
     * Asynchronously generates a geodatabase using the given parameters and 
     * the current service, and downloads it to the location provided via the
     * <code>localGdbPath</code> parameter.
     * <p>
     * The status of the generate job is stored as recovery info next to the
     * geodatabase path. When <code>useCachedJob</code> is <code>true</code> and
     * a stored status exists that neither failed nor completed with errors, the
     * stored job is reused instead of submitting a new one. When it is
     * <code>false</code>, any stored recovery info is cleared first.
     * 
     * @param params the parameters of the generate geodatabase job.
     * @param localGdbPath where the geodatabase will be stored if successful.
     * @param useCachedJob whether a previously submitted job may be reused.
     * @param statusCallback GeodatabaseStatusCallback to receive status update during 
     * execution.
     * @param listener callback that is invoked with the path to the 
     * downloaded geodabatase if successful or an error otherwise.
     * @return A handle to the asynchronous task that will generate the geodatabase.
     * The handle to the running task can be used to cancel the task before it 
     * completes or get the result if the task succeeded.
     */
	public Future<String> generateGeodatabase(
				GenerateGeodatabaseParameters params, String localGdbPath, 
				boolean useCachedJob,
				GeodatabaseStatusCallback statusCallback,  
				CallbackListener<String> listener)
	{
		// For a bare file name getParent() is null. The recovery root then resolves against the
		// working directory and _recoveryDir stays null, so the next call tries again.
		if (_recoveryDir == null)
			_recoveryDir = new File(localGdbPath).getParent();
		
		// The recovery directory is computed on the caller's thread before submission, so the job
		// always receives a non-null directory tied to these parameters.
		return generateGeodatabase(params, localGdbPath, useCachedJob, 
				statusCallback, listener, generateRecoveryDirectoryName(params));
	}
	
	/**
	 * Runs on the shared executor. The returned Future yields the downloaded geodatabase path, or
	 * null if the job was interrupted or failed.
	 */
	private Future<String> generateGeodatabase(final GenerateGeodatabaseParameters params,final String fileName,
			final boolean useCachedJob,final GeodatabaseStatusCallback statusCallback, 
			final CallbackListener<String> geodatabaseResponseCallback, final File recoveryInfoFilesDir)
	{
		// submit the job and fetch results.
		return e_2.b.submit(new GeodatabaseSyncTask$1(this, recoveryInfoFilesDir, params, useCachedJob, 
				fileName, geodatabaseResponseCallback, statusCallback));
	}

    /**
     * Asynchronously synchronizes data between the local geodatabase and an
     * ArcGIS Server feature service, downloading updates from the server to
     * the geodatabase and/or applying edits to the server.
     * <p>
     * The progress of the sync process is stored as recovery info next to the
     * geodatabase, so that an interrupted sync can continue from the last
     * completed step.
     *
     * @param params The parameters for this synchronization task, provided by the Geodatabase.
     * @param gdb The geodatabase to synchronize (see <code>Geodatabase.getSyncParameters</code>).
     * @param status callback that receives update on the status of the job.
     * @param listener callback that is invoked with the results of the sync process.
     * @return A handle to the asynchronous task that will synchronize the geodatabase.
     * The handle to the running task can be used to cancel the task before it 
     * completes or get the result if the task succeeded.
     */
	public Future<Map<Integer,GeodatabaseFeatureTableEditErrors>> syncGeodatabase(
			final SyncGeodatabaseParameters params, final Geodatabase gdb, GeodatabaseStatusCallback status,
	    	final CallbackListener<Map<Integer,GeodatabaseFeatureTableEditErrors>> listener)
    {
		// Same rule as generateGeodatabase: only the first geodatabase's directory decides the
		// recovery root.
		if (_recoveryDir == null)
			_recoveryDir = new File(gdb.getPath()).getParent();
		
		return submitSyncJobAndApplyResults(params, gdb, status, listener, generateRecoveryDirectoryName(params));
    }

    private Future<Map<Integer,GeodatabaseFeatureTableEditErrors>> submitSyncJobAndApplyResults(
    			final SyncGeodatabaseParameters params, final Geodatabase geodatabase, 
    			final GeodatabaseStatusCallback statusCallback,
    			final CallbackListener<Map<Integer,GeodatabaseFeatureTableEditErrors>> 
    				syncResponseCallback,
    			final File recoveryInfoFilesDir)
    {
		// The sync callable resumes from any SyncProcessRecoveryInfo already stored in
		// recoveryInfoFilesDir.
		return e_2.b.submit(new GeodatabaseSyncTask$2(this, recoveryInfoFilesDir, params, geodatabase, 
				syncResponseCallback, statusCallback));
    }
    
    /**
     * Returns layer information about a feature service.
     * 
     * @return FeatureServiceInfo object that contains information about the
     * service's layers and tables.
     */
    public FeatureServiceInfo fetchFeatureServiceInfo() throws 
    		IOException, ClassNotFoundException, IllegalAccessException, 
    		InstantiationException, NoSuchMethodException, InvocationTargetException
    {
		// Synchronous variant: the request runs on the caller's thread and its exceptions reach
		// the caller.
		q task = 
			new q(_serviceUrl, _credentials);
		
		return task.a();
    }

    /**
     * Asynchronously returns layer information about a feature service.
     *
     * @param listener callback that is invoked with the service properties.
     * @return A handle to the asynchronous task that will fetch the service information.
     * The handle to the running task can be used to cancel the task before it 
     * completes or get the result if the task succeeded.
     */
    public Future<FeatureServiceInfo> fetchFeatureServiceInfo(
     		final CallbackListener<FeatureServiceInfo> listener)
     {
		// The caller's listener is wrapped so that a null listener simply receives nothing.
		final q task = 
			new q(_serviceUrl, _credentials, new GeodatabaseSyncTask$3(this, listener));

    	return e_2.b.submit(task);
     }

    /**
     * Asynchronously registers a geodatabase for sync access without downloading 
     * any data or attachments. Nothing is done unless the geodatabase is sync
     * enabled.
     *
     * @param gdb the geodatabase to register for sync.
     * @param status the geodatabase job status callback.
     * @param listener callback that is invoked on a successful result. The result  
     *  is a GeodatabaseStatusInfo object that includes the geodatabase ID, which
     *  is also set on the geodatabase's sync parameters.
     * @return A handle to the asynchronous task that will generate the result.
     * The handle to the running task can be used to cancel the task before it 
     * completes or get the result if the task succeeded.
     * @see Geodatabase#isSyncEnabled()
     */
    public Future<GeodatabaseStatusInfo> registerGeodatabase(final Geodatabase gdb,
			final GeodatabaseStatusCallback status, final CallbackListener<GeodatabaseStatusInfo> listener) 
	{
		return e_2.b.submit(new GeodatabaseSyncTask$4(this, gdb, status, listener));
	}

	/**
	 * Asynchronously unregisters a registered geodatabase.
	 * 
	 * @param gdb the geodatabase to unregister.
	 * @param listener callback that will receive a GeodatabaseTaskResult with the
	 *        status.
	 */
	public Future<GeodatabaseTaskResult> unregisterGeodatabase(final Geodatabase gdb,
			final CallbackListener<GeodatabaseTaskResult> listener) 
	{		
		// A null gdb or null sync parameters throw on the caller's thread, before anything is
		// submitted.
		return unregisterGeodatabase(
				gdb.getSyncParameters().getGeodatabaseId(), 
				listener);
	}	

	/**
	 * Asynchronously unregisters a registered geodatabase.
	 * 
	 * @param geodatabaseId the id of the registered database to unregister.
	 * @param listener callback that will receive a GeodatabaseTaskResult with the
	 *        status.
	 */
	public Future<GeodatabaseTaskResult> unregisterGeodatabase(final String geodatabaseId,
			final CallbackListener<GeodatabaseTaskResult> listener) 
	{		
		return e_2.b.submit(new GeodatabaseSyncTask$5(this, geodatabaseId, listener));
	}
	
	/**
	 * Runs the submit request synchronously on the current thread and parses its string result.
	 * The listener only sees the status when the completion callback reports success.
	 */
	@SuppressWarnings("rawtypes")
	final	GeodatabaseStatusInfo submitGenerateGeodatabaseJobInternal(GenerateGeodatabaseParameters params, final CallbackListener<GeodatabaseStatusInfo> listener)
	{    	
		c task = 
			new c(params, _serviceUrl, _credentials, new GeodatabaseSyncTask$6(this, listener));
		
		return new GeodatabaseStatusInfo(task.call());
	}

	/**
	 * Creates the client delta, then uploads it. Each finished step is recorded in the recovery
	 * info so that a resumed sync skips it. Returns null when interrupted, when no delta file
	 * exists, or when no upload ran. A failure to create the delta is reported and rethrown, so
	 * the sync stops before its edits could be acknowledged.
	 */
	final String submitUploadForSyncJobInternal(final Geodatabase gdb, 
			final SyncGeodatabaseParameters params, final CallbackListener<String> listener, 
			SyncProcessRecoveryInfo syncProcessRecoveryInfo) throws IOException
    {
    	// create the changelist and upload it.
    	// then hand the ID off to the sync process.

		final File gdbFile = new File(gdb.getPath());
        final File parentDir = gdbFile.getParentFile();
		// The timestamp keeps successive attempts apart; at time 1234567 the file is
		// client_delta_1234567.geodatabase.
		File cDeltafile = new File(parentDir, "client_delta_" + System.currentTimeMillis() + ".geodatabase");
		String uploadId = null;
		ap task = null;
		
    	if (!Thread.currentThread().isInterrupted())
    	{
    		// A resumed run reuses the delta path recorded earlier instead of creating a new file.
    		if (syncProcessRecoveryInfo == null || !syncProcessRecoveryInfo.createdClientDelta())
    		{

		    	if (gdb.hasLocalEdits())
		    	{
			     	// package up changes and upload them.
			    	try {
			    		gdb.setSyncParameters(params);
		                 gdb.createClientDelta(cDeltafile.getAbsolutePath());
		            } 
		            catch (final RuntimeException e) 
		            {
		                // Errors are reported and end the sync; nothing is recorded, so a later run
		                // creates the delta again.
		                if (listener != null)
		                    listener.onError(e);    	
		                throw e;
		            } 
		            catch (final IOException e) 
		            {
		                if (listener != null)
		                    listener.onError(e);    	
		                throw e;
		            }
		    	}
		    	
		    	// Marked as created even when there were no local edits. The recorded path may
		    	// then name a file that was never written, which the exists check tolerates.
		    	if (syncProcessRecoveryInfo != null)
		    		syncProcessRecoveryInfo.setCreatedClientDelta(cDeltafile.getAbsolutePath());
		    } else {
		    	if (syncProcessRecoveryInfo != null)
		    		cDeltafile = new File(syncProcessRecoveryInfo.getClientDeltaPath());
		    }
			
	    	if (!Thread.currentThread().isInterrupted())
	    	{
	    		// An upload task is built only when the delta still needs uploading and the file
	    		// is really there.
	    		if ((syncProcessRecoveryInfo == null || !syncProcessRecoveryInfo.uploadClientDeltaDone())
	    				&& cDeltafile.exists())
				{
					aq upload_source = new aq(cDeltafile, "application/octet-stream");
	    			
		    		task = 
		    			new ap(upload_source, _serviceUrl, _credentials, new GeodatabaseSyncTask$7(this, listener));
				}
				
		        if (!Thread.currentThread().isInterrupted())
		        {
		    		if (syncProcessRecoveryInfo == null || !syncProcessRecoveryInfo.uploadClientDeltaDone())
		    		{
						// With no task the upload id stays null, yet the step is still recorded as
						// done, with a null id.
						if (task != null)
							uploadId = task.call().b();
		    			
		    			if (syncProcessRecoveryInfo != null)
		    				syncProcessRecoveryInfo.setUploadClientDeltaDone(uploadId);
		    		} else {
		    			// A resumed run takes the upload id from the recovery info instead of
		    			// uploading again.
		    			if (syncProcessRecoveryInfo != null)
		    				uploadId = syncProcessRecoveryInfo.getUploadId();
		    		}
				}
	    	}
    	}
    	
    	return uploadId;
    }
    
    /**
     * Downloads into the destination's directory and renames the result to destFileName. It
     * returns the server file's path when the old file can't be deleted or the rename fails, and
     * destFileName unchanged when interrupted or after an exception.
     */
    final String downloadGeodatabase(String destFileName, 
    	    final CallbackListener<String> listener, final ServerFile downloadFile)
    {
		if (!Thread.currentThread().isInterrupted())
		{
	        try
	        {
	            final File destFile = new File(destFileName);
	            final File destDir = destFile.getParentFile();
	            downloadFile.download(destDir);
	            final String serverFilePath = downloadFile.getPath();
	            // A file already at the destination is removed first, since File.renameTo may fail
	            // when the target exists.
	            if (destFile.exists() && !destFile.delete())
	            {
	            	destFileName = serverFilePath;
	            	if (listener != null)
	            	{
	            		listener.onError(
	            				new RuntimeException("File " + destFile.getPath() + " already exists and could not be deleted."));
	            	}
	            }
	            
	            File serverFile = new File(serverFilePath);
	            
	            // The rename is still attempted when the delete above failed.
	            boolean success = serverFile.renameTo(destFile);
	            if(!success)
	            {
	            	destFileName = serverFilePath;
	            	if (listener != null)
	            		listener.onError(new RuntimeException("Failed to rename downloaded geodatabase file (" + serverFilePath + ") to " + destFile.getPath() + "."));
	            }
	 
	            // Called even after either onError above, then with the server file path, so a
	            // listener can receive both.
	            if (listener != null)
	            {
	            	listener.onCallback(destFileName);
	            }
	        } catch (final IOException e) {
	            if (listener != null)
	            {
	                listener.onError(e);
	            }
	        } 
	        catch (final EsriSecurityException e)
	        {
	            if (listener != null)
	            {
	                listener.onError(e);
	            }
	        }
	        catch (final Exception e)
	        {
	            if (listener != null)
	            {
	                listener.onError(e);
	            }
	        }
		}
		
		return destFileName;
    }

    
	final Map<Integer,GeodatabaseFeatureTableEditErrors> fetchAndSyncServerDelta(
			SyncGeodatabaseParameters params, GeodatabaseStatusInfo statusInfo,
        	GeodatabaseStatusCallback statusCallback,
			CallbackListener<Map<Integer,GeodatabaseFeatureTableEditErrors>> listener, final Geodatabase gdb, 
			SyncProcessRecoveryInfo syncProcessRecoveryInfo) throws IOException
	{
		Map<Integer,GeodatabaseFeatureTableEditErrors> ret = null;
		
		// poll for the job status here if the job hasn't finished yet.
		if (!Status.COMPLETED.equals(statusInfo.getStatus())
				&& !Status.COMPLETED_WITH_ERRORS.equals(statusInfo.getStatus())
		        	&& !Status.FAILED.equals(statusInfo.getStatus()))
		{
			// Polls only while the job hasn't finished. A status that is already final goes
			// straight to the steps below.
			PollingHelper<GeodatabaseStatusInfo> task = 
					new PollingHelper<GeodatabaseStatusInfo>();
			
			if (statusCallback != null)
				task.a(statusCallback, listener);
			
			statusInfo = task.a(1000, statusInfo.getUpdateUrl(),
					_credentials, Status.PENDING, 
					new GeodatabaseStatusPollHelper());
			
			// On failure the error is reported and the method continues. The status is not
			// COMPLETED, so the acknowledge step is skipped, but the response-type branch still
			// runs.
			if (!statusInfo.succeeded())
			{
	            if (listener != null)
	            {
	            	listener.onError(statusInfo.getError().getThrowable());
	            }
			}
		}
					
		// Read before acknowledging and read again afterwards, because acknowledgeUpload changes
		// the stored sync parameters.
		SyncGeodatabaseParameters newParams = gdb.getSyncParameters();
		
		// The upload is acknowledged at most once per sync, and only for a completed job that
		// sends data up.
		if ((syncProcessRecoveryInfo == null || !syncProcessRecoveryInfo.acknowledgedUpload()) 
				&& (Status.COMPLETED.equals(statusInfo.getStatus())
		        		|| Status.COMPLETED_WITH_ERRORS.equals(statusInfo.getStatus()))
				&& isNotDownloadOnly(params) 
				&& !Thread.currentThread().isInterrupted())
		{
	    	try
	    	{
	    		if (gdb.hasLocalEdits())
	    		{
	    			gdb.acknowledgeUpload(newParams);
	    			newParams = gdb.getSyncParameters();
	    		}
	    		
	    		// Recorded even without local edits, so a resumed run doesn't acknowledge again.
	    		if (syncProcessRecoveryInfo != null)
	    			syncProcessRecoveryInfo.setAcknowledgedUpdload();
	    	} catch (final RuntimeException e)
	    	{
	    		if (listener != null)
	    		{
	    			listener.onError(e);
	    		}
	    	}
		}
		
		boolean get_server_delta = false;
		
		if (!Thread.currentThread().isInterrupted())
		{
    		// without edits only the server generations are stored in the sync parameters.
    		if (statusInfo.getResponseType() == ResponseType.NO_EDITS)
    		{
    			try
    			{
    				// The geodatabase model keeps one server generation. The per-layer model
    				// updates only layers present in the response; the others keep their previous
    				// generation.
    				if (SyncModel.GEODATABASE.equals(newParams.getSyncModel()))
    				{
    					newParams.setGeodatabaseServerGen(statusInfo.getReplicaServerGen());
    				} else {
    					
    					Map<Integer,Long> layerIdsAndGenerations = statusInfo.getLayerServerGens();
    					
    					for (LayerSyncInfo syncLayer : newParams.getSyncLayers())
    					{
    						Integer layerId = new Integer(syncLayer.getLayerId());
    						if (layerIdsAndGenerations.containsKey(layerId))
    						{
    							Long layerRepServerGen = layerIdsAndGenerations.get(layerId);
    							syncLayer.setServerGen(layerRepServerGen);
    						}
    					}
    				}
    				
    				gdb.setSyncParameters(newParams);
    			} catch (final IOException e) {
    				if (listener != null)
    					listener.onError(e);
    			} 
    			catch (final Exception e) {
    				if (listener != null)
    					listener.onError(e);
    			}
    			
    			// Invoked even after a catch above has called onError, and with null because no
    			// server delta is applied.
    			if (listener != null)
    			{
    				listener.onCallback(null);
    			}	
    		} else {		
    			get_server_delta = true;
    		}
		}

		if (get_server_delta)
		{			
			// download the server delta from the result URL and apply it to the geodatabase.
			Map<Integer,GeodatabaseFeatureTableEditErrors> syncResults = null;
			
			try
			{
				// Only a malformed result URL reaches the outer handler; every later failure is
				// caught by the inner ones.
				ServerFile sf = new ServerFile(statusInfo.getResultUrl());
				File gdbFile = new File(gdb.getPath());
				File parentDir = gdbFile.getParentFile();
				
				JsonParser parser = null;
				
	            try
	            {   
		            File tmpFile = File.createTempFile("server_delta", "geodatabase", parentDir);
		            tmpFile.delete();
		            tmpFile.mkdir();
			
					// The server delta is downloaded next to the geodatabase.
					File serverDeltaFile = sf.download(parentDir);	
					
	        		// syncServerDelta returns the edit-error JSON that is parsed below.
	        		parser = 
	        			com.esri.core.internal.util.c.c(
	        					gdb.syncServerDelta(
	        							serverDeltaFile.getAbsolutePath()
	        							)
	        					);
	        		
					syncResults = generateEditErrorsMap(parser);	
					ret = syncResults;
					
					// cleanup.
					if (serverDeltaFile.exists())
					{
						// The delta file is deleted only after a successful apply. After an
						// exception it is left in place.
						serverDeltaFile.delete();
					}
	            	
					if (listener != null)
					{
						listener.onCallback(syncResults);
					}
	            } 
	            catch (final IOException e) 
		        {
		            if (listener != null)
		            {
	                	e.printStackTrace();

		            	listener.onError(e);
		            }
		        }              
	            catch(final Exception e) 
		        {
		            if (listener != null)
		            {
	                	e.printStackTrace();

		            	listener.onError(e);
		            }
		        } 
				finally
				{
	            	// The parser is closed on every path once it has been created.
	            	if (parser != null)
	            	{
						parser.close();
	            	}
				}
            } catch (MalformedURLException e) {
            	e.printStackTrace();
            	if (listener != null)
            		listener.onError(e);
            }
		}
		
		// Null unless a server delta was applied, including the no-edits case.
		return ret;
	}
	
	/**
	 * Expects the parser to be inside a JSON array and reads up to its END_ARRAY. Errors are
	 * grouped by layer id, with attachment and feature errors kept apart; no errors give an empty
	 * map.
	 */
	private Map<Integer,GeodatabaseFeatureTableEditErrors> generateEditErrorsMap(JsonParser parser) throws IOException
	{
		Map<Integer,GeodatabaseFeatureTableEditErrors> errs 
				= new HashMap<Integer, GeodatabaseFeatureTableEditErrors>();
		
		GeodatabaseEditError err;
		int layerId;
		GeodatabaseFeatureTableEditErrors ret_err;
		
		while(parser.nextToken() != JsonToken.END_ARRAY)
		{
			if(parser.getCurrentToken() == JsonToken.START_OBJECT)
			{
				err = GeodatabaseEditError.fromJson(parser);
				ret_err = null;				
				layerId = -1;
				
				if (err != null)
				{
					layerId = err.getLayerId();
					ret_err = errs.get(layerId);
					if (ret_err == null)
					{
						ret_err = new GeodatabaseFeatureTableEditErrors();
						errs.put(layerId, ret_err);
					}
					
					if (err.isAttachment())
					{
						ret_err.addAttachmentError(err);
					} else {
						if (err != null)
							ret_err.addFeatureError(err);
					}
				}
            }
		}
		
		return errs;
	}
	
	/**
	 * True when any part of the sync uploads. In the per-layer model an empty layer list gives
	 * false.
	 */
	final boolean isNotDownloadOnly(SyncGeodatabaseParameters params)
	{
		if (params.getSyncModel() != SyncModel.GEODATABASE)
		{
			for (LayerSyncInfo info : params.getSyncLayers())
				if (info.getSyncDirection() != SyncDirection.DOWNLOAD)
					return true;
			
			return false;
		} else {
			return params.getSyncDirection() != SyncDirection.DOWNLOAD;
		}
	}
	
	/**
	 * Keyed on both hashes. For example, a parameters hash of 12 and a URL hash of -34 give
	 * GenerateGdbRequest/12_-34. Parameters with equal hashes share a directory.
	 */
	private File generateRecoveryDirectoryName(GenerateGeodatabaseParameters params)
	{
		File serviceRecoveryInfoRootDir = new File(_recoveryDir, GENERATE_GDB_REQUEST_RECOVERY_INFO_DIR);
		return new File(serviceRecoveryInfoRootDir, 
				new Integer(params.hashCode()).toString()
				+ "_" + new Integer(_serviceUrl.hashCode()).toString());
	}

	/**
	 * Keyed on the parameters hash only, so equal parameters share one directory whatever the
	 * service.
	 */
	private File generateRecoveryDirectoryName(SyncGeodatabaseParameters params)
	{
		File serviceRecoveryInfoRootDir = new File(_recoveryDir, SYNC_GDB_REQUEST_RECOVERY_INFO_DIR);
		return new File(serviceRecoveryInfoRootDir, new Integer(params.hashCode()).toString());
		
	}


	/**
	 * Stores recovery info for GeodatabaseSyncTask.generateGeodatabase(): the
	 * job status, the request parameters and the local geodatabase path.
	 */
	final void generateGdbRequestRecoveryInfo(File infoStorageDir, GenerateGeodatabaseParameters params, GeodatabaseStatusInfo result,
			String localGeodatabaseName)
	{
		try {
			if (!infoStorageDir.exists())
				infoStorageDir.mkdirs();
			
			writeRecoveryFile(infoStorageDir, result.toJson(), GeodatabaseSyncTask.GEODATABASE_STATUS_RECOVERY_FILENAME);
			writeRecoveryFile(infoStorageDir, params.toJson(), GeodatabaseSyncTask.REQUEST_PARAMETERS_RECOVERY_FILENAME);
			writeRecoveryFile(infoStorageDir, localGeodatabaseName, GeodatabaseSyncTask.GEODATABASE_PATH_RECOVERY_FILENAME);
			
		} catch (final IOException e) {
			e.printStackTrace();
		}
		catch (final Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Overwrites any existing file. PrintStream doesn't throw on write errors, and only a failure
	 * to open the file is printed.
	 */
	final void writeRecoveryFile(File storageDir, String json, String fileName)
	{
		PrintStream ps = null;
		try {
			ps = new PrintStream(new File(storageDir, fileName));
			ps.print(json);
		} catch (final FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (ps != null)
				ps.close();
		}
	}

	/**
	 * Writes only the geodatabase path.
	 */
	final void generateGdbSyncRecoveryInfo(File infoStorageDir, SyncGeodatabaseParameters params, String localGeodatabaseName)
	{
		try {
			if (!infoStorageDir.exists())
				infoStorageDir.mkdirs();
			
			writeRecoveryFile(infoStorageDir, localGeodatabaseName, GEODATABASE_PATH_RECOVERY_FILENAME);
			
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}
	
	/*
	 * Deletes the files in the given recovery directory, the directory itself
	 * and its parent directory if that is left empty.
	 */
	final void cleanupRecoveryInfo(File infoStorageDir)
	{
		// Skipped when the thread is interrupted, so an interrupted job keeps its recovery info.
		if (infoStorageDir != null
					&& infoStorageDir.exists()
					&& !Thread.currentThread().isInterrupted())
		{
			File[] sub = infoStorageDir.listFiles();
			
			if (sub != null)
			{
				// Only plain files are removed. A non-empty subdirectory makes the directory
				// delete fail, and the directory stays.
				for (File f : sub)
					f.delete();
			}
			
			infoStorageDir.delete();
			File parentDir = infoStorageDir.getParentFile();
			// Also removes the GenerateGdbRequest or SyncGdbRequest root once its last request
			// directory is gone.
			if (parentDir.listFiles().length == 0)
				parentDir.delete();
		}
	}
	
	/**
	 * Returns null when the submit throws. A resumed run doesn't submit again and rebuilds the
	 * status from the result string stored by setSyncComplete.
	 */
	final GeodatabaseStatusInfo sumbitSyncJobInternal(String uploadId, final SyncGeodatabaseParameters params, final CallbackListener<GeodatabaseStatusInfo> syncStatusCallback, 
			SyncProcessRecoveryInfo syncProcessRecoveryInfo)
	{
    	// Set even when null, which is the download-only case.
    	params.setUploadId(uploadId);
    	GeodatabaseStatusInfo gdbStatusInfo = null;
    	
		// The sync job is submitted at most once per recovery directory.
		if (syncProcessRecoveryInfo == null || !syncProcessRecoveryInfo.syncComplete())
		{    	
	    	d syncTask = 
	    		new d(params, _serviceUrl, _credentials, new GeodatabaseSyncTask$8(this, syncStatusCallback));
	
			try
			{
	    		String jobStatusResult = syncTask.call();
	    		gdbStatusInfo = new GeodatabaseStatusInfo(jobStatusResult); 
				if (syncStatusCallback != null)
					syncStatusCallback.onCallback(gdbStatusInfo);
				
				if (syncProcessRecoveryInfo != null)
					syncProcessRecoveryInfo.setSyncComplete(jobStatusResult);
	
	    	} catch (final Exception e) {
	            if (syncStatusCallback != null)
	            	syncStatusCallback.onError(e);
	    	}
		} else {
			if (syncProcessRecoveryInfo != null)
			{
				String jobStatusResult = syncProcessRecoveryInfo.getSyncStatusUrl();
				gdbStatusInfo = new GeodatabaseStatusInfo(jobStatusResult);
			}
			// otherwise return null for status info since there was no result jobStatusResult.
		}
		
    	return gdbStatusInfo;
	}
}
