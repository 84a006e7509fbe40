/*
 * Shows a single-button alert with a caller-given message, and runs an optional listener after the
 * button has dismissed the dialog. Both show() overloads create a fresh fragment, set its message
 * and listener on that instance, keep the activity statically and show through its fragment
 * manager. onDestroy drops that activity reference.
 */
package lv.lanribex.mobile.ui.map;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import lv.lanribex.mobile.ui.core.BaseDialogFragment;

public class Dialog extends BaseDialogFragment {
    private String mMessage;
    /**
     * Static, and used only to reach the fragment manager in show(); onDestroy clears it.
     */
    private static FragmentActivity mActivity;
    /**
     * Package-private and left null by the two-argument show(), in which case the button only
     * dismisses.
     */
    DialogInterface.OnClickListener mDialogClickListener;

    public static void show(FragmentActivity activity, String message){
        Dialog dialog = new Dialog();
        dialog.mMessage = message;
        mActivity = activity;
        dialog.show(mActivity.getSupportFragmentManager(), Dialog.class.getSimpleName());
    }

    public static void show(FragmentActivity activity, String message, DialogInterface.OnClickListener onClickListener){
        Dialog dialog = new Dialog();
        dialog.mMessage = message;
        mActivity = activity;
        dialog.mDialogClickListener = onClickListener;
        dialog.show(mActivity.getSupportFragmentManager(), Dialog.class.getSimpleName());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the static reference whenever any instance is destroyed, even if a newer show()
        // has replaced it.
        mActivity = null;
    }

    @Override
    public android.app.Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(2131099687);
        builder.setMessage(mMessage);
        builder.setPositiveButton(2131099708, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Dismisses first, so the listener runs with the dialog already closed.
                dialogInterface.dismiss();
                if (mDialogClickListener != null)
                    mDialogClickListener.onClick(dialogInterface, i);
            }
        });
        return builder.create();
    }
}
