package lv.lanribex.mobile.ui.core;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import lv.lanribex.mobile.api.core.CommandParams;
import lv.lanribex.mobile.api.core.GisCommand;
import lv.lanribex.mobile.models.APIResponse.BaseResponse;

/**
 * Loads a single command response. The response is returned whether or not it succeeded, so
 * callers check isSuccess themselves.
 */
public class BaseCommandLoader<T extends BaseResponse> extends AsyncTaskLoader<T> {
    private final GisCommand<T> mCommand;
    private final CommandParams mParams;
    private String mMessage = "";
    private String mErrorMessage = "";
    private Context mContext;

    public BaseCommandLoader(Context context, GisCommand<T> command, CommandParams params) {
        super(context);
        mContext = context;
        mCommand = command;
        mParams = params;
    }

    public void retry() {
        onContentChanged();
    }

    public String getMessage() {
        return mMessage;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }

    @Override
    public T loadInBackground() {
        T response = mCommand.execute(mParams.build());

        if (response.isSuccess()) {
            mMessage = response.getMessage();
        } else {
            mErrorMessage = response.getError(mContext);
        }
        return response;
    }

    @Override
    protected void onStartLoading() {
        // Every start of loading runs the command again; no earlier result is reused.
        forceLoad();
    }

}
