/*
 * Registers itself in its constructor, so creating one is enough to start listening for
 * PAYMENT_SUCCESS_REFRESH.
 */
package lv.lanribex.mobile.loaders;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import lv.lanribex.mobile.core.APIActions;

/**
 * Tells its loader that the content changed when a payment has finished, since lists of orders and
 * history change then.
 */
public class BaseObserver<T> extends BroadcastReceiver {
    final BaseLoader<T> mLoader;

    public BaseObserver(BaseLoader<T> loader) {
        mLoader = loader;
        mLoader.getContext().registerReceiver(this, new IntentFilter(APIActions.PAYMENT_SUCCESS_REFRESH));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A started loader reloads at once; a stopped one keeps the change flag until its next
        // onStartLoading.
        mLoader.onContentChanged();
    }
}
