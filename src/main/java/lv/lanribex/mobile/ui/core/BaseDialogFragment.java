package lv.lanribex.mobile.ui.core;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

/**
 * Base for dialogs hosted by a BaseActivity.
 */
public abstract class BaseDialogFragment extends DialogFragment {
    public static boolean blockDialog = false;

    public BaseActivity getContainedActivity() {
        // Throws ClassCastException when the host is any other activity type.
        return (BaseActivity) getActivity();
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
        manager.executePendingTransactions();
    }
}
