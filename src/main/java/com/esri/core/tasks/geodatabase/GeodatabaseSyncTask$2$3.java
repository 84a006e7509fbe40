package com.esri.core.tasks.geodatabase;

import com.esri.core.geodatabase.GeodatabaseFeatureTableEditErrors;
import com.esri.core.map.CallbackListener;

import java.io.File;
import java.util.Map;

/**
 * Final sync listener: on success it deletes the client delta and the recovery info, then passes
 * the edit errors on. Errors are forwarded without any cleanup, so a later run can resume.
 */
class GeodatabaseSyncTask$2$3
	implements CallbackListener<Map<Integer,GeodatabaseFeatureTableEditErrors>> 
{
	final GeodatabaseSyncTask$2 parent;
    final SyncProcessRecoveryInfo recoveryInfo;

	GeodatabaseSyncTask$2$3(GeodatabaseSyncTask$2 parent, SyncProcessRecoveryInfo spri)
	{
		this.parent = parent;
		recoveryInfo = spri;
	}

	@Override
	public void onCallback(Map<Integer, GeodatabaseFeatureTableEditErrors> errors) 
	{
		// the sync is done: remove the client delta and the recovery info.
		String cdp = recoveryInfo.getClientDeltaPath();
		// The path is null when no client delta was ever recorded.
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
