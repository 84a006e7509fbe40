/*
 * Fetches map tiles in the background for a tiled layer backed by native code. requestTile builds
 * a key from the URL hash, level, column and row, records a FutureTask in the shared pending map
 * and hands it to the pool executor. There a TileRequest calls the subclass's getTile and passes
 * the bytes or the error to PendingTileListener, which drops the pending entry and forwards to
 * TileCallback. TileCallback stores the tile natively, stores an empty tile on failure, or
 * requests the tile again after running out of memory. initLayer must run with tileInfo set, and
 * recycle cancels whatever is still pending.
 */
package com.esri.android.map;

import com.esri.android.map.event.OnStatusChangedListener;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.internal.tasks.TaskListener;
import com.esri.core.io.EsriServiceException;
import com.esri.core.map.CallbackListener;

import java.io.InterruptedIOException;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.RejectedExecutionException;

public abstract class TiledServiceLayer extends TiledLayer {

  /**
   * Keyed by tileKey, so requestTile skips any tile that already has an entry. Entries leave when
   * a fetch ends, in cancelRequest, or all at once in cancelPendingTasks.
   */
  protected final ConcurrentHashMap<String, Future<?>> pending = new ConcurrentHashMap();
  public static final int initWithDpi = 96;
  public static final int WEB_MERCATOR_SPATIAL_REFERENCE_WKID = 102100;
  /**
   * Must be set before initLayer, which reads it whenever a default spatial reference and a
   * non-empty full extent exist.
   */
  TileInfo tileInfo;
  public boolean isBingMap = false;

  public TiledServiceLayer(String url) {
    super(url, true);
  }

  public TiledServiceLayer(boolean isServiceLayer) {
    super(isServiceLayer);
  }

  @Override
  public long create() {
    return nativeCreateLayer();
  }

  public TileInfo getTileInfo() {
    return tileInfo;
  }

  public void setTileInfo(TileInfo tileInfo) {
    this.tileInfo = tileInfo;
  }

  /**
   * Does nothing until a native layer exists, that is while nativeHandle is zero.
   */
  void setCachePath(String path) {
    if (nativeHandle != 0) {
      nativeSetCachePath(nativeHandle, path);
    }
  }

  @Override
  public void initLayer() {

    // The status becomes INITIALIZED only if the spatial reference is non-null, the full extent is
    // non-null and non-empty, and nativeInitialize returns true. Every other case sets one of two
    // error statuses, chosen by isBingMap.
    SpatialReference sr = getDefaultSpatialReference();
    boolean initStatus = false;
    if (sr != null) {
      int wkid = sr.getID();
      String wkt = sr.getText();

      // use the fullExtent of the layer
      Envelope extent = getFullExtent();
      if (extent != null && !extent.isEmpty()) {

        initStatus = nativeInitialize(getID(), wkid, wkt, tileInfo.origin.getX(),
            tileInfo.origin.getY(), extent.getXMin(), extent.getYMin(), extent.getXMax(),
            extent.getYMax(), tileInfo.getScales(), tileInfo.getResolutions(), tileInfo.getLevels(), tileInfo.getDPI(),
            tileInfo.getTileWidth(), tileInfo.getTileHeight());
      }
    }
    // set the status
    if (initStatus) {
      changeStatus(OnStatusChangedListener.STATUS.INITIALIZED);
    } else {
      if (isBingMap) {
        changeStatus(OnStatusChangedListener.STATUS.fromInt(-1005));
      } else {
        changeStatus(OnStatusChangedListener.STATUS.fromInt(-1001));
      }
    }
  }

  protected void requestTile(int level, int col, int row) {
    String id = tileKey(level, col, row);
    if (!pending.containsKey(id)) {
      // The entry is put before the task can run, so the task's own removal always follows it.
      FutureTask<?> future = new FutureTask<Object>(new TileRequest(this, id, level, col, row), null);
      pending.put(id, future);
      try {
        getPoolExecutor().execute(future);

      } catch (RejectedExecutionException e) {
        // A rejected task never runs, so nothing else would clear its entry. Without this the tile
        // could not be requested again. The two-argument remove deletes the entry only while it
        // still maps to this future.
        pending.remove(id, future);
      }
    }
  }

  /**
   * Stores a zero-length tile for the cell even when nothing was pending, so that cell is given a
   * blank result in place of an image.
   */
  protected void cancelRequest(int level, int col, int row) {
    String key = tileKey(level, col, row);
    final Future<?> future = pending.get(key);
    if (future != null) {
      try {
        future.cancel(true);
      } catch (NullPointerException ex) {
      }
    }
    byte[] emptyData = new byte[0];
    storeTile(level, col, row, emptyData);
    pending.remove(key);
  }

  /**
   * Implemented by subclasses to provide the images for each tile.
   * 
   * @param level tile level of detail
   * @param column tile column
   * @param row tile row
   * @return image data in bytes
   * @throws Exception
   */
  public abstract byte[] getTile(int level, int column, int row) throws Exception;


  @Override
  public void recycle() {
    cancelPendingTasks();
    super.recycle();
  }

  /**
   * Each future is cancelled with interruption before the map is cleared. A running TileRequest
   * then sees its thread interrupted, and TileCallback skips storing and retrying.
   */
  protected void cancelPendingTasks() {
    if (!pending.isEmpty()) {
      final Iterator<?> iterator = pending.entrySet().iterator();
      while (iterator.hasNext()) {
        final Map.Entry<?, ?> entry = (Map.Entry<?, ?>) iterator.next();
        final Future<?> future = (Future<?>) entry.getValue();
        if (future != null) {
          try {
            future.cancel(true);
          } catch (Exception e) {
            // Ignores exceptions thrown due to cancelation.
          }
        }
      }
      pending.clear();
    }
  }

  native void nativeSetCachePath(long handle, String path);
  native long nativeCreateLayer();
  native void nativeSetTile(long handle, int level, int column, int row, byte[] image, int imgBytes);
  native boolean nativeInitialize(long handle, int wkid, String wkt, double originX, double originY,
      double xmin, double ymin, double xmax, double ymax, double[] scales, double[] resolutions, int levels, int dpi,
      int tileWidth, int tileHeight);

  /**
   * Failures and cancellations pass a zero-length array here. The byte count is passed separately
   * from the array.
   */
  void storeTile(int level, int col, int row, byte[] data) {
    if (nativeHandle != 0) {
      nativeSetTile(getID(), level, col, row, data, data.length);
    }
  }

  /**
   * For URL hash 12345, level 3, column 5 and row 7 the key is "12345,3.5.7". A negative hash
   * gives something like "-42,3.5.7". PendingTileListener compares the key's prefix with the
   * layer's current hash.
   */
  String tileKey(int level, int col, int row) {
    final StringBuilder builder = new StringBuilder("");

    builder.append(getUrlHashCode()).append(",").append(level).append('.').append(col)
        .append('.')
        .append(row);
    return builder.toString();
  }

  /**
   * A simple class abstactions for a tile request. A Runnable that fetches the tile and store it at
   * a specific cell position in the image response layer.
   */
  static class TileRequest implements Runnable {

    final TiledServiceLayer layer;
    final String key;
    final int level;
    final int col;
    final int row;

    TileRequest(TiledServiceLayer layer, String id, int level, int col, int row) {
      this.layer = layer;
      this.key = id;
      this.level = level;
      this.col = col;
      this.row = row;
    }

    /**
     * Catching Throwable also routes OutOfMemoryError to TileCallback.onError, which retries.
     * Status 1 is the only value that PendingTileListener treats as success.
     */
    @Override
    public void run() {

      PendingTileListener callback = new PendingTileListener(layer, key, new TileCallback(layer, layer.getUrlHashCode(), level, col,
          row));

      try {
        byte[] data = layer.getTile(level, col, row);
        callback.onCompletion((short)1, data);
      } catch (Throwable ex) {
        callback.onError(ex);
      }
    }
  }


  /**
   * The callback for the tile request. Retries the request when out of memory.
   */
  static class TileCallback<T> implements CallbackListener<T> {

    final TiledServiceLayer layer;
    private int urlHashCode;

    private final int level;
    private final int row;
    private final int col;

    public TileCallback(TiledServiceLayer layer, int hashCode, int level, int col, int row) {
      this.layer = layer;
      this.urlHashCode = hashCode;
      this.level = level;
      this.row = row;
      this.col = col;
    }

    /**
     * Interruptions, service exceptions and any other exception store a zero-length tile.
     * OutOfMemoryError stores nothing and requests the tile again. A null error, which
     * PendingTileListener sends for a non-success status, falls to the last branch.
     */
    @Override
    public void onError(Throwable ex) {

      if (ex instanceof InterruptedException || ex instanceof InterruptedIOException) {
        layer.storeTile(level, col, row, new byte[0]);
      } else if (ex instanceof EsriServiceException) {
        layer.storeTile(level, col, row, new byte[0]);
        StringBuilder pos = new StringBuilder("EsriServiceException:").append(level)
            .append(",").append(col).append(",").append(row).append(":").append(ex.getMessage()).append(
                " Response Code=:").append(((EsriServiceException) ex).getCode());
      } else if (ex instanceof OutOfMemoryError) {
        StringBuilder pos = new StringBuilder("XXX out of memory:").append(level)
            .append(",").append(col).append(",").append(row);
        retry();
      } else {
        layer.storeTile(level, col, row, new byte[0]);
        StringBuilder pos = new StringBuilder("Exception occur:").append(level)
            .append(",").append(col).append(",").append(row);
      }
    }

    /**
     * PendingTileListener removed this tile's key before calling back, so requestTile does not
     * skip the new request. An interrupted thread, as after cancel(true), gets no retry.
     */
    private void retry() {
      // Queue the request for a retry.
      if (!Thread.currentThread().isInterrupted()) {
        layer.requestTile(level, col, row);
      }
    }

    /**
     * A null result stores nothing. The result is cast to byte[], and an out-of-memory failure
     * while storing triggers a retry.
     */
    @Override
    public void onCallback(T result) {
      if (!Thread.currentThread().isInterrupted()) {
        if (result != null) {
          try {
            byte[] data = (byte[]) result;
                layer.storeTile(level, col, row, data);
          } catch (OutOfMemoryError tex) {
            retry();
          }
        }
      }
    }

  }
  
  /**
   * In both paths the pending key is removed before the callback runs, so any retry can register a
   * fresh future for the same tile.
   */
  static class PendingTileListener<V> implements TaskListener<V> {
    
    final TiledServiceLayer layer;
    private final String key;
    private final CallbackListener<V> callback;
    
    public PendingTileListener(TiledServiceLayer layer, String key, CallbackListener<V> callback) {
      super();
      this.layer = layer;
      this.key = key;
      this.callback = callback;
    }

    
    @Override
    public void onError(Throwable error) {
      layer.pending.remove(key);
      callback.onError(error);
    }
    
    @Override
    public void onCompletion(short executionStatus, final V total) {
      layer.pending.remove(key);
          // The key holds the URL hash from the moment of the request. If the layer's hash has
          // changed since, the completed tile is dropped. A status other than 1 reaches onError
          // with null, which stores an empty tile.
          if(key.startsWith(String.valueOf(layer.getUrlHashCode()))) {
            if(executionStatus == 1) 
              callback.onCallback(total);
            else
              callback.onError(null);
        }
      }
    
  }
  
  /***
   * all data needed to update layer
   *
   */
  public static class TileInfo {

    Point origin;
    double[] scales;
    double[] resolutions;
    int levels;
    int dpi;
    int tileWidth;
    int tileHeight;

    /**
     * The arrays and the origin are kept and returned by reference, so changes made by a caller
     * reach native initialization.
     */
    public TileInfo(Point origin, double[] scales, double[] resolutions, int levels, int dpi, int tileWidth, int tileHeight) {
      super();
      this.origin = origin;
      this.scales = scales;
      this.resolutions = resolutions;
      this.levels = levels;
      this.dpi = dpi;
      this.tileWidth = tileWidth;
      this.tileHeight = tileHeight;
    }

    public Point getOrigin() {
      return origin;
    }

    public double[] getScales() {
      return scales;
    }

    public double[] getResolutions() {
      return resolutions;
    }

    public int getDPI() {
      return dpi;
    }

    public int getLevels() {
      return levels;
    }

    public int getTileWidth() {
      return tileWidth;
    }

    public int getTileHeight() {
      return tileHeight;
    }
  }
}
