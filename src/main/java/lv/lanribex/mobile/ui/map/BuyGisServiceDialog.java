/*
 * Shows a two-button alert whose texts all come from fixed resource ids and passes each click to a
 * listener set by show(). The listener is a static field, so it is stored before the fragment is
 * shown, and a later call replaces it for every instance.
 */
package lv.lanribex.mobile.ui.map;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import lv.lanribex.mobile.ui.core.BaseDialogFragment;

public class BuyGisServiceDialog extends BaseDialogFragment implements DialogInterface.OnClickListener{

    private static DialogInterface.OnClickListener mOnClickListener;

    /**
     * There is no blockDialog check here, so the dialog is shown regardless of that flag.
     */
    public static void show(FragmentActivity activity, DialogInterface.OnClickListener listener){
        BuyGisServiceDialog dialog = new BuyGisServiceDialog();
        setOnClickListener(listener);
        dialog.show(activity.getSupportFragmentManager(), BuyGisServiceDialog.class.getSimpleName());
    }

    public static void setOnClickListener(DialogInterface.OnClickListener listener){
        mOnClickListener = listener;
    }

    @Override
    public android.app.Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(2131099710);
        builder.setMessage(2131099709);
        builder.setPositiveButton(2131099705, this);
        builder.setNegativeButton(2131099706, this);
        return builder.create();
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Both buttons arrive here, and i tells the listener which one was pressed; nothing
        // happens if no listener was set.
        if(mOnClickListener != null)mOnClickListener.onClick(dialogInterface, i);
    }
}
