package lv.lanribex.mobile.ui;

import android.os.Handler;
import android.os.Message;

import lv.lanribex.mobile.ui.core.BaseCommandLoader;
import lv.lanribex.mobile.ui.search.SearchResultFactory.ErrorDialog;

/**
 * Shows the loader's error dialog from a message posted to this thread's looper, so it runs after
 * onLoadFinished has returned.
 */
class HistoryDetailsActivity$HistoryObjectDetailFragment$4 extends Handler
{

    final HistoryDetailsActivity$HistoryObjectDetailFragment fragment;
    final String errorMessage;
    final BaseCommandLoader loader;

    public void handleMessage(Message message)
    {
        // 7002 must match the value sent in onLoadFinished. Any other message is ignored.
        if (message.what == 7002)
        {
            ErrorDialog.show(fragment.getActivity(), errorMessage, loader);
        }
    }

    HistoryDetailsActivity$HistoryObjectDetailFragment$4(HistoryDetailsActivity$HistoryObjectDetailFragment fragment, String s, BaseCommandLoader basecommandloader)
    {
        this.fragment = fragment;
        errorMessage = s;
        loader = basecommandloader;
    }
}
