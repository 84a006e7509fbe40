/*
 * Caches the last loaded list and hands it back at once when the loader starts again, loading anew
 * only when needed. Subclasses supply the background load and the observer. The observer is made
 * on the first start and released in onReset.
 */
package lv.lanribex.mobile.loaders;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import java.util.List;

/**
 * List loader after the SDK's custom loader sample: keeps the last list, watches for content
 * changes through the observer from createObserver, and reloads after a relevant config change.
 */
public abstract class BaseLoader<T> extends AsyncTaskLoader<List<T>> {
    /**
     * Tracks the resources configuration, so a relevant change forces a reload.
     */
    final InterestingConfigChanges mLastConfig = new InterestingConfigChanges();
    private List<T> mData;
    private BroadcastReceiver mObserver;

    public BaseLoader(Context context) {
        super(context);
    }

    /**
     * The receiver registers itself; it is unregistered when the loader is reset.
     */
    protected abstract BroadcastReceiver createObserver();

    @Override
    public void deliverResult(List<T> data) {
        if (isReset())
            return;
        // Kept even while stopped, so the next start can deliver it without loading.
        mData = data;
        if (isStarted())
            super.deliverResult(data);
    }

    @Override
    protected void onStartLoading() {
        // Hands out the cached list at once; a reload may still follow below.
        if (mData != null)
            deliverResult(mData);
        if (mObserver == null)
            mObserver = createObserver();
        boolean configChange = mLastConfig.applyNewConfig(getContext().getResources());
        // Loads when a content change is pending, nothing is cached yet, or the configuration
        // changed; otherwise the cached list is enough.
        if (takeContentChanged() || mData == null || configChange)
            forceLoad();
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        super.onReset();
        // Cancels any running load before the data and the observer are dropped.
        onStopLoading();
        mData = null;
        // Null when the loader was reset without ever being started.
        if (mObserver != null) {
            getContext().unregisterReceiver(mObserver);
            mObserver = null;
        }
    }
}
