// Stand-in of the ArcGIS Android runtime class: which steps of a sync are done (client delta made,
// delta uploaded, sync submitted, upload acknowledged), kept as a properties file so that an
// interrupted sync resumes after the last done step.
package com.esri.core.tasks.geodatabase;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

public class SyncProcessRecoveryInfo {

    private static final String DELTA = "clientDeltaPath", UPLOAD = "uploadId", ACK = "acknowledged", SYNC = "syncStatus";
    private final File file;
    private final Properties p = new Properties();

    public SyncProcessRecoveryInfo(File file) {
        this.file = file;
        if (file.exists()) {
            try {
                InputStream in = new FileInputStream(file);
                p.load(in);
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /** Stores value ("" for null), or removes the key if remove. */
    private void set(String key, String value, boolean remove) {
        if (remove) p.remove(key);
        else p.setProperty(key, value == null ? "" : value);
        try {
            OutputStream out = new FileOutputStream(file);
            p.store(out, null);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private String get(String key) {
        String v = p.getProperty(key);
        return v == null || v.isEmpty() ? null : v;
    }

    public boolean createdClientDelta() {
        return p.containsKey(DELTA);
    }

    public void setCreatedClientDelta(String path) {
        set(DELTA, path, false);
    }

    public String getClientDeltaPath() {
        return get(DELTA);
    }

    public boolean uploadClientDeltaDone() {
        return p.containsKey(UPLOAD);
    }

    public void setUploadClientDeltaDone(String uploadId) {
        set(UPLOAD, uploadId, false);
    }

    public String getUploadId() {
        return get(UPLOAD);
    }

    public boolean acknowledgedUpload() {
        return p.containsKey(ACK);
    }

    public void setAcknowledgedUpdload() {
        set(ACK, "true", false);
    }

    public boolean syncComplete() {
        return p.containsKey(SYNC);
    }

    /** Records the submitted sync's status answer. */
    public void setSyncComplete(String statusJson) {
        set(SYNC, statusJson, false);
    }

    public String getSyncStatusUrl() {
        return get(SYNC);
    }

    /** The sync job failed: a later run submits it again. */
    public void setSyncFailed() {
        set(SYNC, null, true);
    }

    /** Deletes this request's recovery directory, and its parent once empty. */
    public void cleanupRecoveryInfo() {
        File dir = file.getParentFile();
        for (File f : dir.listFiles()) f.delete();
        dir.delete();
        String[] rest = dir.getParentFile().list();
        if (rest != null && rest.length == 0) dir.getParentFile().delete();
    }
}
