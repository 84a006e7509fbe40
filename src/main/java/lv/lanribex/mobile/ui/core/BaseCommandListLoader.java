package lv.lanribex.mobile.ui.core;

import android.content.BroadcastReceiver;
import android.content.Context;

import java.util.Collections;
import java.util.List;

import lv.lanribex.mobile.api.core.CommandPagerParams;
import lv.lanribex.mobile.api.core.GisCommand;
import lv.lanribex.mobile.loaders.BaseLoader;
import lv.lanribex.mobile.loaders.BaseObserver;
import lv.lanribex.mobile.models.APIListResponse;

/**
 * Runs a paged list command. Total count and message come from the last success; the error message
 * comes from the last failure.
 */
public class BaseCommandListLoader<T> extends BaseLoader<T> {
    private final GisCommand<? extends APIListResponse<T>> mCommand;
    private final CommandPagerParams mParams;
    private int mTotalCount = 0;
    private String mMessage = "";
    private String mErrorMessage = "";
    private Context mContext;

    public BaseCommandListLoader(Context context, GisCommand<? extends APIListResponse<T>> command, CommandPagerParams params) {
        super(context);
        mCommand = command;
        mParams = params;
        mContext = context;
    }


    @Override
    public List<T> loadInBackground() {
        // The params are built on every load, so changes to mParams between loads take effect.
        APIListResponse<T> response = mCommand.execute(mParams.build());

        List<T> result;
        if (response.isSuccess()) {
            result = response.getItems();
            mTotalCount = response.getTotalCount();
            mMessage = response.getMessage();
        } else {
            mErrorMessage = response.getError(mContext);
            result = Collections.emptyList();
        }
        return result;
    }

    public void retry() {
        onContentChanged();
    }

    public int getTotalCount() {
        return mTotalCount;
    }

    public String getMessage() {
        return mMessage;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }


    @Override
    protected BroadcastReceiver createObserver() {
        return new BaseObserver<T>(this);
    }

}
