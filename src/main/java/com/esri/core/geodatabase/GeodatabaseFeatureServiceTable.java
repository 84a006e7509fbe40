package com.esri.core.geodatabase;

import com.esri.core.ags.LayerServiceInfo;
import com.esri.core.geodatabase.GeodatabaseEditError.EditOperation;
import com.esri.core.geometry.Envelope;
import lv.lanribex.mobile.helpers.Projection;
import com.esri.core.geometry.MapGeometry;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.internal.tasks.ags.AddAttachmentTask;
import com.esri.core.internal.tasks.ags.DeleteAttachmentsTask;
import com.esri.core.internal.tasks.ags.AttachmentParameters;
import com.esri.core.internal.tasks.ags.UpdateAttachmentTask;
import com.esri.core.internal.tasks.ags.UpdateAttachmentParameters;
import com.esri.core.internal.tasks.ags.ApplyEditsTask;
import com.esri.core.internal.tasks.ags.ApplyEditsParameters;
import com.esri.core.internal.tasks.ags.QueryAttachmentInfosTask;
import com.esri.core.internal.tasks.ags.QueryFeaturesTask;
import com.esri.core.internal.tasks.ags.ServiceInfoParameters;
import com.esri.core.internal.tasks.ags.ServiceInfoTask;
import com.esri.core.internal.tasks.ags.query.FeatureQueryParameters;
import com.esri.core.internal.tasks.TaskExecutors;
import com.esri.core.internal.util.JsonUtil;
import com.esri.core.internal.io.handler.HttpRequestHandler;
import com.esri.core.internal.io.handler.RequestProperties;
import com.esri.core.io.UserCredentials;
import com.esri.core.map.AttachmentInfo;
import com.esri.core.map.CallbackListener;
import com.esri.core.map.Feature;
import com.esri.core.map.FeatureEditResult;
import com.esri.core.map.FeatureResult;
import com.esri.core.tasks.SpatialRelationship;
import com.esri.core.tasks.query.RelatedQueryParameters;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
  * <p>
  * The GeodatabaseFeatureServiceTable allows an offline GeodatabaseFeatureTable
  * to be synchronized with a feature service. Applications can apply edits to
  * the feature service from an offline table. Additionally, the
  * GeodatabaseFeatureServiceTable can query the feature service to download
  * additional features.
  * </p>
  * <p>
  * The GeodatabaseFeatureServiceTable does not synchronize itself. Therefore,
  * if other applications or clients modify the feature service, the
  * GeodatabaseFeatureServiceTable is not automatically notfied. Furthermore,
  * when the feature service is edited as described above, the
  * GeodatabaseFeatureServiceTable is not automatically modified. For example,
  * if a feature that the table has is deleted in the feature service, the
  * table is not automatically remvoed.
  * </p>
  * <p>
  * The GeodatabaseFeatureServiceTable tracks changes to features made in the
  * table. To upload these changes back to the feature service in the form of
  * adds, edits, or deletes, the applyEdits() methods must be called.
  * </p>
 */
public class GeodatabaseFeatureServiceTable extends GeodatabaseFeatureTable{
	private static final String INVALID_EXTENT_MESSAGE = "The extent parameter is invalid.";
	private static final String QUERY_MODE_LOCKED_MESSAGE = "The query mode cannot be changed once the table has been initialized or errored. Make sure you set the query mode before initializing the table.";
	private static final String SPATIAL_REFERENCE_LOCKED_MESSAGE = "The spatial reference cannot be changed once the table has been initialized or errored. Make sure you set the spatial reference before initializing the table.";
	private static final String UNSUPPORTED_OPERATION_MESSAGE = "Operation not currently supported for a GeodatabaseFeatureServiceTable";
	private static final String ATTACHMENT_ID_FIELD = "ATTACHMENTID";
	private static final String REL_OBJECT_ID_FIELD = "REL_OBJECTID";
	private static final String CONTENT_TYPE_FIELD = "CONTENT_TYPE";
	private static final String ATT_NAME_FIELD = "ATT_NAME";
	private static final String REL_GLOBAL_ID_FIELD = "REL_GLOBALID";
	
	/**
	 * If set, the GeodatabaseFeatureTable will be constructed with this spatial reference,
	 * otherwise the spatial reference will be determined from the feature service
	 */
	SpatialReference spatialReference;
	
	/**
	 * The extent found in the information returned by the feature
	 * service, projected to the spatial reference if one is set.
	 */
	private Envelope extent;
	
	/*
	 * The status of whether the load of the data is started.
	 */
	private AtomicBoolean initStarted = new AtomicBoolean(false);
	
    /*
	 * Passed to the service info request.
	 */
	private boolean queryFlag = false;
	
	/**
	 * The user credentials used to log in to the server with required usernames
	 * and password.
	 */
	protected UserCredentials credentials = null;
	
	/*
	 * Used to query additional features.
	 */
	String definitionExpression = null;
	
	/*
	 * Used to query additional features.
	 */
	double bufferFactor = 1.0;
	
	/*
	 * The extent of the last fetch. It is used to allow for refresh of the
	 * table.
	 */
	private final Envelope lastFetchExtent = new Envelope();
	
	/*
	 * Used to synchronize data load.
	 */
	private final Object importLock = new Object();
	
	/** The initialization status of a table. */
	public enum Status { UNINITIALIZED, INITIALIZED, ERRORED }
	
	/*
	 * The initialization status of the table.
	 */
	Status status = Status.UNINITIALIZED;
	
	/*
	 * Describes the exception that made the initialization fail.
	 */
	private String initializationError = null;
	
	/*
	 * Whether dispose() has already released the resources.
	 */
	private boolean disposed = false;
	
	/*
	 * The URL of the feature service, without the table ID.
	 */
	private String baseUrl;
	
	/**
	 * Gets the extent of the full layer as reported by the feature service,
	 * projected to the spatial reference if one was set. It will be null if
	 * the table is not initialized or the feature service did not return an
	 * extent.
	 */
	@Override
	public Envelope getExtent() {
		return extent;
	}
	
	/**
	 * Gets the Table's spatial reference. This is the spatial reference of all
	 * of the features in the table and is the default spatial reference to use
	 * when specifying query paramters. Once the table is initialized, it is
	 * the spatial reference of the underlying table. Before that, it is the
	 * spatial reference set via #setSpatialReference(SpatialReference), or null
	 * if none was set.
	 */
	@Override
	public SpatialReference getSpatialReference() {
		// Before initialization, and after an error, this returns the requested reference, which
		// may be null. Once initialized, it returns the underlying table's reference.
		return (status == Status.INITIALIZED)? super.getSpatialReference() : spatialReference;
	}
	
	/**
	 * Sets the spatial reference to use in the GeodatabaseFeatureTable. This must
	 * be called prior to initializing the table.
	 */
	public void setSpatialReference(SpatialReference spatialReference) {
		// Locked once the status leaves UNINITIALIZED. A call made while a load is running still
		// passes, because the status changes only at the end of loading.
		if(status != Status.UNINITIALIZED){
			throw new IllegalStateException(SPATIAL_REFERENCE_LOCKED_MESSAGE);
		}else{
			this.spatialReference = spatialReference;
		}
	}
	
	/**
	 * Gets the initialization status of the feature service table. If
	 * initialization is ERRORED, then getInitializationError() can be used to
	 * obtain the error that occurred.
	 */
	public Status getStatus() {
		return status;
	}
	
	/**
	 * If the initialization failed, this describes the exception that was thrown.
	 */
	public String getInitializationError(){
		return initializationError;
	}
	
	/**
	 * Produces "message (ClassName : top frame)", or "ClassName : top frame" when the message is
	 * null. It relies on the exception having at least one stack frame.
	 */
	private void setError(Exception error){
		if (error.getMessage() != null) {
			initializationError = error.getMessage() + " (" + error.getClass().getName() + " : " + error.getStackTrace()[0].toString() + ")";
		}else{
			initializationError = error.getClass().getName() + " : " + error.getStackTrace()[0].toString();
		}
		
		status = Status.ERRORED;
	}
	
	/**
	 * Asynchronously initializes the table.
	 * @param listener  (optional) listener for the GeodatabaseFeatureServiceTable.Status.
	 * Specifies the status of the table.
	 * @return the status of the operation
	 */
	public Future<Status> initialize(final CallbackListener<Status> listener){
		// Both success and failure end with onCallback carrying the final status; on failure
		// onError comes first.
		return TaskExecutors.requestPool.submit(new Callable() {
			public Status call() {
				try {
					loadTable();
				} catch (Exception e) {
					setError(e);
					if (listener != null) {
						listener.onError(e);
					}
				} catch (Error error) {
					// The Error is wrapped here and its stack trace filled, so setError can read
					// element 0. The status then becomes ERRORED instead of the future failing.
					Exception wrapper = new Exception(error);
					wrapper.fillInStackTrace();
					setError(wrapper);
					if (listener != null) {
						listener.onError(wrapper);
					}
				}
				
				if (listener != null) {
					listener.onCallback(status);
				}
				
				return status;
			}
		});
	}
	
	/**
	 * Synchronously initializes the table. This performs network requests,
	 * so it should not be run on a UI thread. The status should
	 * be checked to determine success.
	 * @return the status of the operation
	 */
	public Status initialize(){
		// Only Exceptions are caught here. An Error propagates to the caller and the status is
		// left unchanged.
		try {
			loadTable();
		} catch (Exception e) {
			setError(e);
		}
		
		return status;
	}
	
	final void loadTable() throws IOException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException{
		// Only the first call ever loads. Later or concurrent calls return at once with whatever
		// status is current, possibly still UNINITIALIZED. A load that throws is not retried on
		// this instance, because the flag stays set.
		if (initStarted.compareAndSet(false, true)) {
			ServiceInfoParameters request = new ServiceInfoParameters();
			request.setQueryFlag(queryFlag);

			ServiceInfoTask getServiceInfoTask = new ServiceInfoTask(request, getServiceUrl(), credentials, null);
			String serviceInfoStr = getServiceInfoTask.execute();

			// The local copy lives in a new temporary .geodatabase file. It is built from the
			// service info, the base URL without the table id, the optional spatial reference and
			// the credentials.
			File db = File.createTempFile("FeatureServiceTable", ".geodatabase");
			geodatabase = new Geodatabase(serviceInfoStr, baseUrl, db.getAbsolutePath(), spatialReference, credentials);

			// The schema JSON is parsed twice with fresh parsers because a JsonParser only reads
			// forward: once for the layer info and once for the relationships.
			String schemaStr = nativeGetSchema(getHandle(), tableId);
			JsonFactory factory = new JsonFactory();

			JsonParser jp = factory.createJsonParser(schemaStr);
			layerServiceInfo = LayerServiceInfo.fromJson(jp);
			jp.close();

			editFieldsInfo = layerServiceInfo.getEditFieldsInfo();

			jp = factory.createJsonParser(schemaStr);
			relationships = Relationship.listFromJson(jp, geodatabase);
			jp.close();

			if (layerServiceInfo != null) {
				MapGeometry mapGeometryExtent = layerServiceInfo.getExtent();
				
				if (mapGeometryExtent != null && mapGeometryExtent.getGeometry() != null) {
					this.extent = new Envelope();
					mapGeometryExtent.getGeometry().queryEnvelope(this.extent);

					// With a spatial reference set, the extent is projected from the service's
					// reference into it. Otherwise it stays in the service's reference.
					if (spatialReference != null) {
						this.extent = (Envelope)Projection.project(this.extent, mapGeometryExtent.getSpatialReference(), spatialReference);
					}
				}
			}

			// Reached only after every step succeeded. A thrown exception leaves the status to the
			// caller, which sets ERRORED.
			status = Status.INITIALIZED;
		}
	}
	
	/**
	 * Returns null for a null or empty array. Otherwise builds "<oid field> NOT IN (a,b,...)" from
	 * at most the first 2000 ids. Example: ids {5,9} with field OBJECTID give "OBJECTID NOT IN
	 * (5,9)".
	 */
	String buildObjectIdsWhere(long objectIdArray[]) {
		if(objectIdArray == null || objectIdArray.length == 0){
			return null;
		}
		
		int maxClause = 2000;

		StringBuilder where = new StringBuilder();
		where.append(this.getObjectIdField());
		where.append(" NOT IN (");

		if(objectIdArray.length < maxClause){
			maxClause = objectIdArray.length;
		}
		// The first maxClause - 1 ids get a trailing comma, and the last one closes the list.
		for (int idx = 0; idx < (maxClause - 1); ++idx) {
			where.append(objectIdArray[idx] + ",");
		}
		where.append(objectIdArray[maxClause - 1]).append(")");

		return where.toString();
	}
	
	/**
	 * Asynchronously queries features from the server and adds them to the 
	 * GeodatabaseFeatureServiceTable.
	 * @param objectIdArray  an array of ObjectIds to exclude
	 * @param extCoords  extent to bound the new features within
	 * @param bufferFactor  not used; the buffer factor set with
	 * setBufferFactor(double) is applied to the extent instead.
	 */
	public Future<Void> fetchFeatures(final long objectIdArray[], final double extCoords[], final double bufferFactor) {
		// extCoords must be null or exactly xmin, ymin, xmax, ymax. This is checked before any
		// state changes.
		if(extCoords != null && extCoords.length != 4){
			throw new IllegalArgumentException(INVALID_EXTENT_MESSAGE);
		}
		
		// The extent is recorded before the query is submitted, so refreshFeatures reuses it even
		// if the fetch fails or is rejected. A null extCoords keeps the previous extent. The lock
		// matches the one taken in refreshFeatures.
		synchronized (lastFetchExtent) {
			if(extCoords != null){
				lastFetchExtent.setCoords(extCoords[0], extCoords[1], extCoords[2], extCoords[3]);
			}
		}
		
		Future<Void> future = null;
		
		try {
			future = TaskExecutors.syncPool.submit(new Callable<Void>() {
				
				public Void call() {
					try {
						FeatureQueryParameters query = new FeatureQueryParameters();
						if(extCoords != null){
							Envelope ext = new Envelope(extCoords[0], extCoords[1], extCoords[2], extCoords[3]);
							// The extent is scaled about its centre by the table's bufferFactor
							// field, not the method parameter. Factors of 1 or less leave it
							// unchanged. Example: 0,0,10,20 with factor 2 gives width 20 and
							// height 40 around (5,10), i.e. -5,-10,15,30.
							ext = new Envelope(ext.getCenter(), GeodatabaseFeatureServiceTable.this.bufferFactor > 1 ? ext.getWidth() * GeodatabaseFeatureServiceTable.this.bufferFactor : ext.getWidth(), GeodatabaseFeatureServiceTable.this.bufferFactor > 1 ? ext.getHeight() * GeodatabaseFeatureServiceTable.this.bufferFactor : ext.getHeight());
							query.setGeometry(ext);
						}
						
						// The same reference is used for input and output, so the query geometry
						// and the returned features are both in the table's spatial reference.
						if(spatialReference != null){
							query.setOutSpatialReference(spatialReference);
							query.setInSpatialReference(spatialReference);
						}
						
						query.setSpatialRelationship(SpatialRelationship.INTERSECTS);
						query.setOutFields(new String[]{"*"});

						String whereClause = buildObjectIdsWhere(objectIdArray);
						
						// The definition expression is bracketed, placed before the exclusion clause
						// and joined with AND. Example: "(TYPE=1) AND OBJECTID NOT IN (5,9)".
						if(definitionExpression != null && !definitionExpression.isEmpty()){
							if(whereClause != null && !whereClause.isEmpty()){
								whereClause = "(" + definitionExpression + ") AND " + whereClause;
							}else{
								whereClause = definitionExpression;
							}
						}

						query.setWhere(whereClause);

						// Checked before the network request, so a cancelled task never starts the
						// query.
						if (Thread.interrupted()) throw new InterruptedException();

						String serviceUrl = getServiceUrl();
						QueryFeaturesTask queryFeaturesTask = new QueryFeaturesTask(query, serviceUrl, credentials);
						
						InputStream featureStream = queryFeaturesTask.execute();
						
						// Failures are only printed, so the future completes normally with null
						// whether or not the import worked.
						importFeatures(featureStream);
					} catch(InterruptedException e) {
						// Abort our work
						Thread.currentThread().interrupt();
					} catch(InterruptedIOException e) {
						// Restore the interrupt only when the I/O was interrupted by one
						if(e.getCause() instanceof InterruptedException) {
							Thread.currentThread().interrupt();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					return null;
				}
			});
		} catch (RejectedExecutionException e) {
			
		}
		// Null when the pool rejected the task; the fetch extent has still been recorded.
		return future;
	}
	
	/**
	 * Asynchronously applies the adds, edits, and deletes held in the table
	 * to the feature service.
	 * @param listener (optional) listener for the list of GeodatabaseEditErrors. 
	 * If a failure is returned for an add, edit, or delete, the changes to that feature
	 * will not be uploaded back to the server. This list specifies the errors that occurred.
	 * @return the list of GeodatabaseEditErrors. If a failure is returned for an add, edit,
	 * or delete, the changes to that feature will not be uploaded back to the server. This
	 * list specifies the errors that occurred.
	 */
	public Future<List<GeodatabaseEditError>> applyEdits(final CallbackListener<List<GeodatabaseEditError>> listener) {
		// Send to server
		return submitFeatureEdits(getAddedFeatures(), getUpdatedFeatures(), getDeletedFeatures(), listener);
	}
	
	/**
	 * Lists the ids of every added, updated and deleted feature, then removes the ids in the first
	 * list. Callers pass the ids already finished, so the result is everything still pending.
	 * Those pending ids are then rolled back.
	 */
	private ArrayList<Long> collectFeatureIds(List<Long> alreadyFailedIds, List<Feature> addedFeatures, List<Feature> updatedFeatures, List<Feature> deletedFeatures){
		ArrayList<Long> result = new ArrayList<Long>();
		
		if(addedFeatures != null){
			for(Feature feature : addedFeatures){
				result.add(feature.getId());
			}
		}
		
		if(updatedFeatures != null){
			for(Feature feature : updatedFeatures){
				result.add(feature.getId());
			}
		}
		
		if(deletedFeatures != null){
			for(Feature feature : deletedFeatures){
				result.add(feature.getId());
			}
		}
		
		if(alreadyFailedIds != null){
			for(Long id : alreadyFailedIds){
				// This must stay remove(Object) with a boxed Long. Unboxing id to long would call
				// remove(int index) and drop the wrong entry or throw. Only the first equal entry
				// is removed.
				result.remove(id);
			}
		}
		
		return result;
	}
	
	private void acknowledgeFeatureEdits(long uploadId, List<Long> finishedIds, List<Long> succeededIds, List<Long> failedIds){
		long[] deletes = new long[finishedIds.size()];
		long[] deleteOIDs = new long[succeededIds.size()];
		
		int idx = 0;
		// finishedIds and succeededIds are paired by index: entry i is the local id and entry i of
		// the other list is the id the server reports for it. Both lists are read with the same
		// index, so every code path must add to them together.
		for(idx = 0; idx != finishedIds.size(); ++idx){
			deletes[idx] = finishedIds.get(idx);
			deleteOIDs[idx] = succeededIds.get(idx);
		}
		
		long[] rollbacks = new long[failedIds.size()];
		for(idx = 0; idx != failedIds.size(); ++idx){
			rollbacks[idx] = failedIds.get(idx);
		}
		
		nativeAcknowledgeServiceFeatureEdits(getHandle(), tableId, uploadId, deletes, deleteOIDs, rollbacks);
	}
	
	private Future<List<GeodatabaseEditError>> submitFeatureEdits(final List<Feature> added, final List<Feature> updated, final List<Feature> deleted, final CallbackListener<List<GeodatabaseEditError>> listener){
		// The upload is opened on the caller's thread before anything is submitted. Every later
		// path acknowledges this id once: either in the finally block or in the rejection branch.
		final long uploadId = nativeStartUploadFeatures(getHandle(), tableId);
		
		Future<List<GeodatabaseEditError>> future = null;
		
		try {
			future = TaskExecutors.syncPool.submit(new Callable<List<GeodatabaseEditError>>() {

				public List<GeodatabaseEditError> call() {
					ArrayList<Long> finishedIds = new ArrayList<Long>();
					ArrayList<Long> succeededIds = new ArrayList<Long>();
					ArrayList<Long> failedIds = new ArrayList<Long>();
					List<GeodatabaseEditError> errors = new ArrayList<GeodatabaseEditError>();
					
					try {
						ApplyEditsParameters request = new ApplyEditsParameters();
						request.setSpatialReference(getSpatialReference());
						request.adds = added.toArray(new Feature[0]);
						request.updates = updated.toArray(new Feature[0]);
						
						final long[] deleteOIDs = new long[deleted.size()];
						int deleteIdx = 0;
						for(Feature feature : deleted){
							deleteOIDs[deleteIdx++] = (Long)feature.getAttributeValue(getObjectIdField());
						}
						
						request.deletes = deleteOIDs;
						ApplyEditsTask applyEditsTask = new ApplyEditsTask(request, getServiceUrl(), credentials, null);

						if (Thread.interrupted()) throw new InterruptedException();

						// Row 0 is matched to added by position, so it must follow the order of
						// request.adds. The code reports entries of row 1 as DELETE and entries of
						// row 2 as UPDATE.
						final FeatureEditResult[][] featureEditResults = applyEditsTask.execute();
						
						String tableName = getTableName();
						
						int addedIdx = 0;
						for(Feature feature : added){
							// For an add, the local id is the feature's own object id attribute.
							// On success it is paired with the object id the server assigned.
							final Long id = (Long)feature.getAttributeValue(getObjectIdField());
							
							if(featureEditResults[0][addedIdx].isSuccess()){
								finishedIds.add(id);
								succeededIds.add(featureEditResults[0][addedIdx].getObjectId());
							}else{
								failedIds.add(id);
								final GeodatabaseEditError error = new GeodatabaseEditError(
										id,
										null,
										EditOperation.ADD, 
										featureEditResults[0][addedIdx].getError(), 
										tableId, 
										tableName);
								errors.add(error);
							}

							addedIdx++;
						}

						for(FeatureEditResult edit : featureEditResults[1]){
							if(!edit.isSuccess()){
								final GeodatabaseEditError error = new GeodatabaseEditError(
										edit.getObjectId(), 
										edit.getGlobalId(), 
										EditOperation.DELETE, 
										edit.getError(), 
										tableId, 
										tableName);
								errors.add(error);
								failedIds.add(edit.getObjectId());
							}else{
								// The local and server ids are the same value here, so the same id
								// goes into both lists to keep them paired.
								finishedIds.add(edit.getObjectId());
								succeededIds.add(edit.getObjectId());
							}
						}

						for(FeatureEditResult edit : featureEditResults[2]){
							if(!edit.isSuccess()){
								final GeodatabaseEditError error = new GeodatabaseEditError(
										edit.getObjectId(), 
										edit.getGlobalId(),
										EditOperation.UPDATE,
										edit.getError(),
										tableId, 
										tableName);
								errors.add(error);
								failedIds.add(edit.getObjectId());
							}else{
								finishedIds.add(edit.getObjectId());
								succeededIds.add(edit.getObjectId());
							}
						}
					} catch (InterruptedException e) {
						
						// Results already processed stay finished. Everything else is recomputed
						// as failed, including earlier recorded failures, and is rolled back. The
						// interrupt flag is restored afterwards.
						failedIds = collectFeatureIds(finishedIds, added, updated, deleted);
						
						Thread.currentThread().interrupt();
					} catch (Exception e) {
						
						failedIds = collectFeatureIds(finishedIds, added, updated, deleted);
						
						if (listener != null) {
							listener.onError(e);
						}
					} finally {
						// This runs on every path, so the upload is always acknowledged. The
						// listener then receives the error list, possibly empty, even after
						// onError.
						acknowledgeFeatureEdits(uploadId, finishedIds, succeededIds, failedIds);
						if (listener != null) {
							listener.onCallback(errors);
						}
					}

					return errors;
				}
			});
		} catch (RejectedExecutionException e) {
			
			// Nothing was sent, so every pending edit is rolled back. The listener gets onError
			// followed by onCallback(null), and the returned future is null.
			final ArrayList<Long> emptyIds = new ArrayList<Long>();
			final ArrayList<Long> failedIds = collectFeatureIds(null, added, updated, deleted);
			
			acknowledgeFeatureEdits(uploadId, emptyIds, emptyIds, failedIds);
			
			if(listener != null){
				listener.onError(e);
				listener.onCallback(null);
			}
		}
		
		return future;
	}
	
	private ArrayList<Long> collectAttachmentIds(List<Long> alreadyFailedIds, List<Map<String, Object>> addedAttachments, List<Map<String, Object>> updatedAttachments, List<Map<String, Object>> deletedAttachments){
		ArrayList<Long> result = new ArrayList<Long>();
		
		if(addedAttachments != null){
			for(Map<String, Object> map : addedAttachments){
				result.add((Long)map.get(ATTACHMENT_ID_FIELD));
			}
		}
		
		if(updatedAttachments != null){
			for(Map<String, Object> map : updatedAttachments){
				result.add((Long)map.get(ATTACHMENT_ID_FIELD));
			}
		}
		
		if(deletedAttachments != null){
			for(Map<String, Object> map : deletedAttachments){
				result.add((Long)map.get(ATTACHMENT_ID_FIELD));
			}
		}
		
		if(alreadyFailedIds != null){
			for(Long id : alreadyFailedIds){
				// This must stay remove(Object) with a boxed Long. Unboxing id to long would call
				// remove(int index) and drop the wrong entry or throw. Only the first equal entry
				// is removed.
				result.remove(id);
			}
		}
		
		return result;
	}
	
	/**
	 * Asynchronously applies the adds, edits, and deletes of attachments held
	 * by the table to the feature service.
	 * @param listener  (optional) listener for the list of errors from the operation
	 * @return a future for the list of errors from the operation
	 */
	public Future<List<GeodatabaseEditError>> applyAttachmentEdits(final CallbackListener<List<GeodatabaseEditError>> listener){
		
		final List<Map<String, Object>> addedAttachments = getAddedAttachments();
		final List<Map<String, Object>> updatedAttachments = getUpdatedAttachments();
		final List<Map<String, Object>> deletedAttachments = getDeletedAttachments();
		// The upload is opened before submission, and every later path acknowledges it once. The
		// three attachment lists are captured before it is opened.
		final long uploadId = nativeStartUploadAttachments(getHandle(), tableId);
		
		Future<List<GeodatabaseEditError>> future = null;
		
		try {
			future = TaskExecutors.syncPool.submit(new Callable<List<GeodatabaseEditError>>(){
				@Override
				public List<GeodatabaseEditError> call() {
					ArrayList<Long> finishedIds = new ArrayList<Long>();
					ArrayList<Long> succeededIds = new ArrayList<Long>();
					ArrayList<Long> failedIds = new ArrayList<Long>();
					List<GeodatabaseEditError> errors = new ArrayList<GeodatabaseEditError>();
					
					try {
						
						if (Thread.interrupted()) throw new InterruptedException();

						// Order is adds, then deletes, then updates. An exception in one step
						// skips the later steps, and all unfinished attachments are rolled back.
						errors.addAll(uploadAddedAttachments(addedAttachments, finishedIds, succeededIds, failedIds));
						errors.addAll(deleteAttachments(deletedAttachments, finishedIds, succeededIds, failedIds));
						errors.addAll(updateAttachments(updatedAttachments, finishedIds, succeededIds, failedIds));
					} catch (InterruptedIOException e) {

						failedIds = collectAttachmentIds(finishedIds, addedAttachments, updatedAttachments, deletedAttachments);
						
						Thread.currentThread().interrupt();
					} catch(InterruptedException e) {
						// Abort our work
						
						failedIds = collectAttachmentIds(finishedIds, addedAttachments, updatedAttachments, deletedAttachments);
						
						Thread.currentThread().interrupt();
					} catch (Exception e) {
						
						failedIds = collectAttachmentIds(finishedIds, addedAttachments, updatedAttachments, deletedAttachments);
						
						if (listener != null) {
							listener.onError(e);
						}
					}finally{
						acknowledgeAttachmentEdits(uploadId, finishedIds, succeededIds, failedIds);
						if (listener != null) {
							listener.onCallback(errors);
						}
					}

					return errors;
				}
			});
		} catch (RejectedExecutionException e) {
			
			final ArrayList<Long> emptyIds = new ArrayList<Long>();
			final ArrayList<Long> failedIds = collectAttachmentIds(null, addedAttachments, updatedAttachments, deletedAttachments);
			
			acknowledgeAttachmentEdits(uploadId, emptyIds, emptyIds, failedIds);
			
			if(listener != null){
				listener.onError(e);
				listener.onCallback(null);
			}
		}
		
		return future;
	}
	
	private void acknowledgeAttachmentEdits(long uploadId, List<Long> finishedIds, List<Long> succeededIds, List<Long> failedIds){
		long[] deletes = new long[finishedIds.size()];
		long[] deleteOIDs = new long[succeededIds.size()];
		
		int idx = 0;
		// finishedIds and succeededIds are paired by index: local attachment id i goes with server
		// id i. Both are read with the same index, so every path adds to them together.
		for(idx = 0; idx != finishedIds.size(); ++idx){
			deletes[idx] = finishedIds.get(idx);
			deleteOIDs[idx] = succeededIds.get(idx);
		}
		
		long[] rollbacks = new long[failedIds.size()];
		for(idx = 0; idx != failedIds.size(); ++idx){
			rollbacks[idx] = failedIds.get(idx);
		}
		
		nativeAcknowledgeServiceAttachmentEdits(getHandle(), tableId, uploadId, deletes, deleteOIDs, rollbacks);
	}
	
	private List<GeodatabaseEditError> uploadAddedAttachments(final List<Map<String, Object>> addedAttachments, ArrayList<Long> finishedIds, ArrayList<Long> succeededIds, ArrayList<Long> failedIds) throws IOException{
		List<GeodatabaseEditError> errors = new ArrayList<GeodatabaseEditError>();
		
		for( Map<String, Object> attachmentMap : addedAttachments){
			final Long attachmentId = (Long)attachmentMap.get(ATTACHMENT_ID_FIELD);
			final Long relObjectId = (Long)attachmentMap.get(REL_OBJECT_ID_FIELD);
			final String contentType = (String)attachmentMap.get(CONTENT_TYPE_FIELD);
			final String attName = (String)attachmentMap.get(ATT_NAME_FIELD);
			final String relGlobalId = (String)attachmentMap.get(REL_GLOBAL_ID_FIELD);
			
			// An attachment with no locally stored data is skipped. On a normal run it appears in
			// none of the three lists.
			ByteArrayInputStream data = retrieveAttachment(relObjectId, attachmentId);
			if(data != null){
				AttachmentParameters attachmentParams = new AttachmentParameters();
				attachmentParams.setObjectId(relObjectId);
				attachmentParams.setAttachment(data, attName, contentType);

				AddAttachmentTask addAttachmentTask = new AddAttachmentTask(attachmentParams, getServiceUrl(), credentials);
				
				FeatureEditResult addAttachment = addAttachmentTask.execute();
				
				// A failed or missing result rolls back this attachment. Success pairs the local
				// attachment id with the id the server returned.
				if(addAttachment == null){
					failedIds.add(attachmentId);
				}else if(!addAttachment.isSuccess()){
					
					final GeodatabaseEditError error = new GeodatabaseEditError(
							relObjectId, 
							relGlobalId, 
							addAttachment.getObjectId(), 
							addAttachment.getGlobalId(), 
							EditOperation.ADD, 
							addAttachment.getError(), 
							tableId, 
							getTableName());
					errors.add(error);
					failedIds.add(attachmentId);
				}else{
					
					finishedIds.add(attachmentId);
					succeededIds.add(addAttachment.getObjectId());
				}
			}	
		}
		
		return errors;
	}
	
	private List<GeodatabaseEditError> updateAttachments(final List<Map<String, Object>> updatedAttachments, ArrayList<Long> finishedIds, ArrayList<Long> succeededIds, ArrayList<Long> failedIds) throws IOException{
		List<GeodatabaseEditError> errors = new ArrayList<GeodatabaseEditError>();
		
		for( Map<String, Object> attachmentMap : updatedAttachments){
			final Long attachmentId = (Long)attachmentMap.get(ATTACHMENT_ID_FIELD);
			final Long relObjectId = (Long)attachmentMap.get(REL_OBJECT_ID_FIELD);
			final String contentType = (String)attachmentMap.get(CONTENT_TYPE_FIELD);
			final String attName = (String)attachmentMap.get(ATT_NAME_FIELD);
			final String relGlobalId = (String)attachmentMap.get(REL_GLOBAL_ID_FIELD);
			
			ByteArrayInputStream data = retrieveAttachment(relObjectId, attachmentId);
			if(data != null){
				UpdateAttachmentParameters attachmentParams = new UpdateAttachmentParameters(relObjectId, attachmentId, data, attName, contentType);
				UpdateAttachmentTask updateAttachmentTask = new UpdateAttachmentTask(attachmentParams, getServiceUrl(), credentials);
				
				FeatureEditResult updateAttachment = updateAttachmentTask.execute();
				
				if(updateAttachment == null){
					failedIds.add(attachmentId);
				}else if(!updateAttachment.isSuccess()){
					
					final GeodatabaseEditError error = new GeodatabaseEditError(
							relObjectId, 
							relGlobalId, 
							updateAttachment.getObjectId(), 
							updateAttachment.getGlobalId(), 
							EditOperation.UPDATE, 
							updateAttachment.getError(), 
							tableId, 
							getTableName());
					errors.add(error);
					failedIds.add(attachmentId);
				}else{
					
					finishedIds.add(attachmentId);
					succeededIds.add(updateAttachment.getObjectId());
				}
			}	
		}
		
		return errors;
	}
	
	final List<GeodatabaseEditError> deleteAttachments(final List<Map<String, Object>> deletedAttachments, ArrayList<Long> finishedIds, ArrayList<Long> succeededIds, ArrayList<Long> failedIds) throws IOException{
		List<GeodatabaseEditError> errors = new ArrayList<GeodatabaseEditError>();
		
		for( Map<String, Object> attachmentMap : deletedAttachments){
			final Long attachmentId = (Long)attachmentMap.get(ATTACHMENT_ID_FIELD);
			final Long relObjectId = (Long)attachmentMap.get(REL_OBJECT_ID_FIELD);
			final String relGlobalId = (String)attachmentMap.get(REL_GLOBAL_ID_FIELD);
			
			AttachmentParameters attachmentParams = new AttachmentParameters();
			attachmentParams.setAttachmentIds(new long[]{attachmentId});
			attachmentParams.setObjectId(relObjectId);
			
			DeleteAttachmentsTask deleteAttachmentsTask = new DeleteAttachmentsTask(attachmentParams, getServiceUrl(), credentials);
			FeatureEditResult[] deletes = deleteAttachmentsTask.execute();
			
			// Every result in the response is recorded against the same attachmentId. finishedIds
			// and succeededIds grow together, keeping them paired.
			for(FeatureEditResult delete : deletes){
				if(!delete.isSuccess()){
					
					final GeodatabaseEditError error = new GeodatabaseEditError(
							relObjectId, 
							relGlobalId, 
							delete.getObjectId(), 
							delete.getGlobalId(), 
							EditOperation.DELETE, 
							delete.getError(), 
							tableId, 
							getTableName());
					errors.add(error);
					failedIds.add(attachmentId);
				}else{

					finishedIds.add(attachmentId);
					succeededIds.add(delete.getObjectId());
				}
			}
		}
		
		return errors;
	}
	
	/**
	 * Modifies the factor by which the query geometry is buffered
	 * when fetchFeatures() is called. By default the buffer factor
	 * is 1.0. Values greater than one cause the geometry to be
	 * increased in size when fetchFeatures() is called. Values
	 * less than one are not used.
	 * @param bufferFactor the factor by which to buffer the
	 * query geometry
	 */
	public void setBufferFactor(double bufferFactor){
		this.bufferFactor = bufferFactor;
	}
	
	/**
	 * Gets the factor by which the query geometry is buffered
	 * when fetchFeatures() is called.
	 * @return the factor by which the query geometry is buffered
	 */
	public double getBufferFactor(){
		return bufferFactor;
	}
	
	/**
	 * Causes all of the features in the GeodatabaseFeatureServiceTable
	 * to be deleted and then re-retrieved from the feature service
	 * using the last spatial extent used to retrieve features. If no
	 * extent was previously queried, no features are retrieved.
	 */
	public void refreshFeatures(){
		// Delete the features from the native cache
		nativeDeleteAllRows(getHandle(), tableId, true);
		
		// Get the previous fetch extent. This way we can get the features the
		// same way we initially collected them.
		synchronized (lastFetchExtent) {
			// Re-fetches only if an extent was ever recorded. It excludes no ids. The 0 argument
			// has no effect; the table's bufferFactor applies. The monitor is reentrant, so the
			// nested lock in fetchFeatures does not block.
			if (!lastFetchExtent.isEmpty()){
				fetchFeatures(null, new double[]{lastFetchExtent.getXMin(), lastFetchExtent.getYMin(), lastFetchExtent.getXMax(), lastFetchExtent.getYMax()}, 0);
			}
		}
	}
	
	/**
	 * Constructs a GeodatabaseFeatureServiceTable with an URL and a table ID.
	 * @param url  URL of a feature service
	 * @param tableId  ID of a feature service table
	 */
	public GeodatabaseFeatureServiceTable(String url, int tableId){
		baseUrl = url;
		super.tableId = tableId;
		this.credentials = null;
	}
	
	/**
	 * Constructs a GeodatabaseFeatureServiceTable with an URL and credentials.
	 * @param url  URL for accessing a feature service
	 * @param credentials  used to authenticate with a feature service
	 * @param tableId  ID of a feature service table
	 */
	public GeodatabaseFeatureServiceTable(String url, UserCredentials credentials, int tableId){
		this(url, tableId);
		this.credentials = credentials;
	}
	
	/**
	 * Modifies the definition expression used. The definition expression
	 * is used to only add features into the table that meet its criteria.
	 * @param definitionExpression query expression used when retrieving
	 * features from a feature service
	 */
	public void setDefinitionExpression(String definitionExpression){
		this.definitionExpression = definitionExpression;
	}
	
	/**
	 * Gets the definition expression used. The definition expression
	 * is used to only add features into the table that meet its criteria.
	 * @return the definition expression used 
	 */
	public String getDefinitionExpression(){
		return definitionExpression;
	}
	
	/**
	 * Asynchronously queries the attachment infos for a feature from the feature
	 * service and populates the table with this information.
	 * @param objectId  id of the feature to which this attachment belongs
	 * @param listener  (optional) listener for the list of AttachmentInfo
	 * @return a list of AttachmentInfo. This is the list of all attachments on
	 * the feature at the time of the call. This list will not
	 * be updated if attachments are added or removed.
	 */
	@Override
	public Future<List<AttachmentInfo>> queryAttachmentInfos(final long objectId, final CallbackListener<List<AttachmentInfo>> listener){
		Future<List<AttachmentInfo>> future = null;
		
		try {
			future = TaskExecutors.requestPool.submit(new Callable<List<AttachmentInfo>>() {
				
				public List<AttachmentInfo> call() {
					List<AttachmentInfo> results = null;
					// get any data that is cached in the local store
					try {
						// When the native table says the feature has no attachments, an empty list
						// is returned without a request. A non-null local result is also returned
						// directly. Only a null result triggers the server query.
						if (nativeFeatureHasNoAttachments(getHandle(), tableId, objectId)) {
							results = new ArrayList<AttachmentInfo>();
						} else {
							results = queryAttachmentInfos(objectId);
						}
						
						if(results != null){
							if(listener != null){
								listener.onCallback(results);
							}
							
							return results;
						}

						AttachmentParameters queryTaskParam = new AttachmentParameters();
						queryTaskParam.setObjectId(objectId);

						QueryAttachmentInfosTask queryAttachmentInfosTask = new QueryAttachmentInfosTask(queryTaskParam, getServiceUrl(), credentials);

						if (Thread.interrupted()) throw new InterruptedException();

						InputStream data = queryAttachmentInfosTask.execute();
						
						// Results are re-read from the local store after import, so callers get
						// the stored form rather than the raw response.
						importAttachmentInfos(objectId, data);
						results = queryAttachmentInfos(objectId);
						
						if(listener != null){
							listener.onCallback(results);
						}
						
						return results;
					} catch(InterruptedException e) {
						// Abort our work
						Thread.currentThread().interrupt();
					} catch(InterruptedIOException e) {
						// Restore the interrupt only when the I/O was interrupted by one
						if(e.getCause() instanceof InterruptedException) {
							Thread.currentThread().interrupt();
						}
					} catch (Exception e) {
						if (listener != null){
							listener.onError(e);
							listener.onCallback(null);
						}
					}

					return null;
				}
			});
		} catch (RejectedExecutionException e) {
			
		}
		
		return future;
	}
	
	/**
	 * Asynchronously attempts to retrieve an attachment from the
	 * table or from the Feature Service. If it is retrieved from the server,
	 * it is added to the table such that all future calls will be answered
	 * by the table. Additionally, if more than one attachment is available,
	 * additional attachments can be queried using queryAttachmentInfos() and
	 * then retrieved.
	 * @param objectId id of the feature to which this attachment belongs
	 * @param attachmentId id of the specific attachment to provide
	 * @param listener  (optional) listener for the attachment
	 * @return the attachment data as a stream
	 */
	@Override
	public Future<InputStream> retrieveAttachment(final long objectId, final long attachmentId, final CallbackListener<InputStream> listener){
		Future<InputStream> future = null;
		
		try {
			
				future = TaskExecutors.requestPool.submit(new Callable<InputStream>() {

				@Override
				public InputStream call(){
					// get any cached data
					try {
						ByteArrayInputStream data = retrieveAttachment(objectId, attachmentId);

						// If we have the data, return it
						if (data != null) {
							if(listener != null){
								listener.onCallback(data);
							}
							
							return data;
						}

						// Builds <service url>/<objectId>/attachments/<attachmentId>, requested
						// with f=json. The downloaded data is imported and then read back from the
						// local store.
						StringBuilder sbUrl = new StringBuilder(getServiceUrl()).append('/').append(objectId).append("/").append("attachments").append("/").append(attachmentId);

						HashMap<String, String> params = new HashMap<String, String>();

						params.put("f", "json");

						if (Thread.interrupted()) throw new InterruptedException();

						InputStream inputStream = HttpRequestHandler.request(sbUrl.toString(), params, RequestProperties.create(getServiceUrl(), credentials));
						
						importAttachment(objectId, attachmentId, inputStream);
						
						data = retrieveAttachment(objectId, attachmentId);

						if(listener != null){
							listener.onCallback(data);
						}
						
						return data;
					} catch(InterruptedException e) {
						// Abort our work
						Thread.currentThread().interrupt();
					} catch(InterruptedIOException e) {
						// Restore the interrupt only when the I/O was interrupted by one
						if(e.getCause() instanceof InterruptedException) {
							Thread.currentThread().interrupt();
						}
					} catch (Exception e) {
						if (listener != null) {
							listener.onError(e);
							listener.onCallback(null);
						}
					}

					return null;
				}
			});
		} catch (RejectedExecutionException e) {
			
		}
		
		return future;
	}
	
	/**
	 * Releases resources. Should be called when the table is no longer needed.
	 */
	public void dispose(){
		// The flag makes repeated calls, including the one from finalize, do nothing after the
		// first.
		if(!disposed){
			disposed = true;
			
			if (geodatabase != null) {
				geodatabase.dispose();
			}
		}
	}
	
	/**
	 * Gets the URL of the feature service for this table.
	 * @return the URL of the feature service for this table
	 */
	public String getServiceUrl(){
		// The table id is appended to the base URL; for example "FeatureServer" with table 2 gives
		// "FeatureServer/2".
		return baseUrl + "/" + tableId;
	}
	
	@Override
	public Future<Map<Long, FeatureResult>> queryRelated(RelatedQueryParameters oneToAnyRelationshipQuery, CallbackListener<Map<Long, FeatureResult>> listener) {
		// Related queries always throw on this table type.
		throw new UnsupportedOperationException(UNSUPPORTED_OPERATION_MESSAGE);
	}
	
	@Override
	protected void finalize() throws Throwable{
		super.finalize();
		
		dispose();
	}
	
	/**
	 * Returns null for null input. Copies in 4096-byte chunks and always closes the file. The
	 * input stream is left open for the caller to close.
	 */
	private File writeTempFile(InputStream input, String prefix, String suffix) throws IOException{
		if(input == null){
			return null;
		}
		
		File file = File.createTempFile(prefix, suffix);
		OutputStream output = new FileOutputStream(file);
		try{
			byte[] buffer = new byte[4096];
			
			int read;
			while((read = input.read(buffer)) != -1){
				output.write(buffer, 0, read);
			}
		}finally{
			output.close();
		}
		
		return file;
	}
	
	/**
	 * Native import reads by path, so the stream is first copied to a temporary file. importLock
	 * serialises imports across concurrent fetches and attachment loads. The stream is closed and
	 * the file deleted even when the import throws.
	 */
	private void importFeatures(InputStream featureStream) throws IOException{
		if(featureStream != null){
			File importFile = null;
			
			try{
				importFile = writeTempFile(featureStream, "EsriFeatures", ".json");
				
				synchronized (importLock) {
					importFeaturesByFilePath(importFile.getAbsolutePath());
				}
			}finally{
				featureStream.close();

				if(importFile != null){
					importFile.delete();
				}
			}
		}
	}
	
	private void importAttachmentInfos(long objectId, InputStream attInfoStream) throws IOException{
		if(attInfoStream != null){
			File importFile = null;
			
			try{
				importFile = writeTempFile(attInfoStream, "EsriAttachmentInfos", ".json");
				
				synchronized (importLock) {
					importAttachmentInfosByFilePath(objectId, importFile.getAbsolutePath());
				}
			}finally{
				attInfoStream.close();

				if(importFile != null){
					importFile.delete();
				}
			}
		}
	}
	
	private void importAttachment(long objectId, long attachmentId, InputStream attachmentStream) throws IOException{
		if(attachmentStream != null){
			File importFile = null;
			
			try{
				importFile = writeTempFile(attachmentStream, "EsriAttachment", ".byte");
				
				synchronized (importLock) {
					importAttachmentByFilePath(objectId, attachmentId, importFile.getAbsolutePath());
				}
			}finally{
				attachmentStream.close();

				if(importFile != null){
					importFile.delete();
				}
			}
		}
	}
	
	private void importFeaturesByFilePath(String path) {
		nativeImportFeaturesByFilePath(getHandle(), tableId, path, true);
	}
	
	private void importAttachmentInfosByFilePath(long objectId, String path){
		if(path != null){
			nativeImportAttachmentInfosByFilePath(getHandle(), tableId, objectId, path);
		}
	}
	
	private void importAttachmentByFilePath(long objectId, long attachmentId, String path){
		if(path != null){
			nativeImportAttachmentByFilePath(getHandle(), tableId, objectId, attachmentId, path);
		}
	}
	
	protected List<Map<String, Object>> getAddedAttachments() {
		return parseAttachmentMaps( nativeGetInsertedAttachmentJSONMap(getHandle(), tableId));
	}
	
	protected List<Map<String, Object>> getDeletedAttachments() {
		return parseAttachmentMaps( nativeGetDeletedAttachmentJSONMap(getHandle(), tableId));
	}
	
	protected List<Map<String, Object>> getUpdatedAttachments() {
		return parseAttachmentMaps( nativeGetUpdatedAttachmentJSONMap(getHandle(), tableId));
	}
	
	/**
	 * Expects {"attachmentattributes":[{"attachment":{...}},...]}. Null input gives an empty list,
	 * and input that does not start with an object gives null. Parse errors are rethrown as
	 * RuntimeException.
	 */
	private List<Map<String, Object>> parseAttachmentMaps(String jsonAttachments){
		List<Map<String, Object>> attachmentMaps = new ArrayList<Map<String,Object>>();
		
		try{
			if(jsonAttachments != null){
				JsonParser jp = JsonUtil.createParser(jsonAttachments);
				if(JsonUtil.startsObject(jp)){
					while(jp.nextToken() != JsonToken.END_OBJECT){
						if("attachmentattributes".equals(jp.getCurrentName())){
							while(jp.nextToken() != JsonToken.END_ARRAY){
								if("attachment".equals(jp.getCurrentName())){
									jp.nextToken();
									attachmentMaps.add(JsonUtil.parseMap(jp));
								}
							}
						}
					}
				}else{
					attachmentMaps = null;
				}
			}
		}catch(Exception e){
			throw new RuntimeException(e);
		}
		
		return attachmentMaps;
	}
	
	/**
	 * Returns the objectId from the table for the feature with the specified 
	 * objectId. Post edit, this may be the same as the objectId specified if it is 
	 * a permanent objectId, or may be different if it is a temporary to permanent
	 * objectId change. If the specified objectId cannot be found, an exception is
	 * thrown.
	 * @param objectId the objectId to confirm
	 * @return the objectId from the table for the feature with the specified objectId.
	 */
	public long lookupObjectID(long objectId){
		// Maps an object id to the id currently stored, which may differ after an add was
		// uploaded. A null or empty native result becomes IllegalArgumentException.
		long[] results = nativeCheckIDs(getHandle(), tableId, new long[]{objectId});
		
		if(results == null || results.length == 0){
			throw new IllegalArgumentException("Object ID does not match a feature in the table.");
		}
		
		return results[0];
	}
	
	native long nativeStartUploadFeatures(long handle, int tableId);
	native void nativeAcknowledgeServiceFeatureEdits(long handle, int tableId, long uploadId, long[] uploadedObjectIds, long[] globalIds, long[] rollbackObjectIds);
	
	native long nativeStartUploadAttachments(long handle, int tableId);
	native void nativeAcknowledgeServiceAttachmentEdits(long handle, int tableId, long uploadId, long[] uploadedAttachmentIds, long[] globalIds, long[] rollbackAttachmentIds);
	
	native void nativeImportAttachmentByFilePath(long handle, int tableId, long objectId, long attachmentId, String path);
	native void nativeImportAttachmentInfosByFilePath(long handle, int tableId, long objectId, String path);
	native void nativeImportFeaturesByFilePath(long handle, int tableId, String path, boolean sparse);
	
	native boolean nativeFeatureHasNoAttachments(long handle, int tableId, long objectId);
	
	native void nativeDeleteAllRows(long handle, int tableId, boolean keepRowIds);
	
	native String nativeGetInsertedAttachmentJSONMap(long handle, int tableId);
	native String nativeGetDeletedAttachmentJSONMap(long handle, int tableId);
	native String nativeGetUpdatedAttachmentJSONMap(long handle, int tableId);
}
