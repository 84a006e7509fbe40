package com.esri.core.tasks.geodatabase;

import com.esri.core.map.CallbackListener;

import java.io.File;

/**
 * Status listener for the generate job: every status received is written as recovery info, and
 * errors go to the caller's listener.
 */
class GeodatabaseSyncTask$1$1
	implements CallbackListener<GeodatabaseStatusInfo>
{
    final GeodatabaseSyncTask$1 parent;
    final File localRecoveryInfoFilesDir;

    GeodatabaseSyncTask$1$1(GeodatabaseSyncTask$1 parent, File file)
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
