// Stand-in of the ArcGIS Android runtime class com.esri.core.geodatabase.Geodatabase. The real one
// keeps a local SQLite geodatabase in native code; this one only holds the path, the service
// description it was made from and the sync parameters. It records no local edits, so
// createClientDelta writes an empty file, acknowledgeUpload does nothing and syncServerDelta
// applies nothing and reports no edit errors ("[]").
package com.esri.core.geodatabase;

import com.esri.core.geometry.SpatialReference;
import com.esri.core.io.UserCredentials;
import com.esri.core.tasks.geodatabase.GenerateGeodatabaseParameters;
import com.esri.core.tasks.geodatabase.SyncGeodatabaseParameters;

import java.io.File;
import java.io.IOException;

public class Geodatabase {

    final String serviceInfo;
    final SpatialReference spatialReference;
    private final String path;
    private SyncGeodatabaseParameters syncParameters;
    private GenerateGeodatabaseParameters registerParameters;

    /** Opens the geodatabase at path. */
    public Geodatabase(String path) {
        // Only keeps the path and opens or checks no file, unlike the runtime, whose constructor
        // throws FileNotFoundException when the file is missing.
        this(null, null, path, null, null);
    }

    /** A feature service table's local store, made from the layer's description. */
    public Geodatabase(String serviceInfo, String baseUrl, String path, SpatialReference sr, UserCredentials credentials) {
        this.serviceInfo = serviceInfo;
        this.path = path;
        this.spatialReference = sr;
    }

    public String getPath() {
        return path;
    }

    public boolean hasLocalEdits() {
        return false;
    }

    public boolean isSyncEnabled() {
        return syncParameters != null;
    }

    public SyncGeodatabaseParameters getSyncParameters() {
        return syncParameters;
    }

    public void setSyncParameters(SyncGeodatabaseParameters params) {
        syncParameters = params;
    }

    public GenerateGeodatabaseParameters getRegisterParameters() {
        return registerParameters;
    }

    public void setRegisterParameters(GenerateGeodatabaseParameters params) {
        registerParameters = params;
    }

    public void createClientDelta(String deltaPath) throws IOException {
        new File(deltaPath).createNewFile();
    }

    public void acknowledgeUpload(SyncGeodatabaseParameters params) {
    }

    /** Returns the edit errors as a JSON array. */
    public String syncServerDelta(String deltaPath) {
        return "[]";
    }

    public void dispose() {
    }
}
