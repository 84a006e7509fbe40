/*
 * Runs one service task for a web map layer, directly or as a Callable, and pairs its result with
 * the credentials in use. When a failure is not an interruption, it asks the listener to supply
 * new credentials and retry, to skip the layer, or to let the error be reported to the map view
 * when no web map is set. Interruptions and execution exceptions yield null silently.
 */
package com.esri.android.map;

import com.esri.android.map.event.MapLoadAction;
import com.esri.android.map.event.OnWebMapLoadListener;
import com.esri.core.internal.tasks.ServiceTask;
import com.esri.core.io.UserCredentials;
import com.esri.core.portal.WebMap;
import com.esri.core.portal.WebMapLayer;

import java.io.InterruptedIOException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

@SuppressWarnings("rawtypes")
class WebMapLoadTask<V>
    implements Callable {

  final OnWebMapLoadListener listener;
  final ServiceTask<V> task;
  final WebMap webMap;
  final MapView mapView;
  final WebMapLayer layer;

  @Override
  public Object call() {
    return load();
  }

  public WebMapLoadTask(ServiceTask<V> task, WebMap webMap,
                        MapView mapView, WebMapLayer layer, OnWebMapLoadListener listener) {
    this.task = task;
    this.listener = listener;
    this.webMap = webMap;
    this.mapView = mapView;
    this.layer = layer;
  }

  /**
   * A CONTINUE_OPEN_WITH_THE_PARAMETER answer re-enters load, which can call this method again on
   * a new failure. The cycle repeats as long as the listener keeps supplying credentials. A null
   * action, or any other action, reaches the reporting step and returns null.
   */
  LoadResult<V> handleLoadError(Exception error) {
    MapLoadAction<UserCredentials> action = this.listener.onWebMapLoadError(this.mapView, this.webMap,
        this.layer, null, error, this.task.getCredentials());
    if ((action != null) && (action.getAction() != null)) {

      switch (action.getAction()) {

        case CONTINUE_OPEN_WITH_THE_PARAMETER:
          this.task.setCredentials(action.getParameter());
          return load();

        case CONTINUE_OPEN_AND_SKIP_CURRENT_LAYER:
          return null;
      }
    }
    if (this.webMap == null) {
      this.mapView.reportError(error);
    }
    return null;
  }

  public LoadResult<V> load() {

    LoadResult<V> loadResult = null;
    try {
      loadResult = new LoadResult(this.task.execute(), this.task.getCredentials());
    } catch (ExecutionException executionException) {
    } catch (InterruptedException interruptedException) {
    } catch (InterruptedIOException interruptedIOException) {
    } catch (Exception e) {
      // An interrupted thread suppresses both the listener and the error report, leaving the
      // result null.
      if (!Thread.currentThread().isInterrupted()) {
        if (this.listener != null) {
          return handleLoadError(e);
        }
        if (this.webMap == null) {
          this.mapView.reportError(e);
        }
      }
    }
    return loadResult;
  }

  /**
   * The credentials are read after execute succeeds, so they include any that handleLoadError
   * supplied on a retry.
   */
  static class LoadResult<V> {

    V result;
    UserCredentials credentials;

    LoadResult(V result, UserCredentials credentials) {
      this.result = result;
      this.credentials = credentials;
    }
  }
}
