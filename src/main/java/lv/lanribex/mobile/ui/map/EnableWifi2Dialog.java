/*
 * Shows a yes/no alert from fixed resource ids and forwards both button clicks to a
 * caller-supplied listener. show() sets the listener through an instance method, but that method
 * writes a static field, so the last listener set is the one every instance calls.
 */
package lv.lanribex.mobile.ui.map;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import lv.lanribex.mobile.ui.core.BaseDialogFragment;

public class EnableWifi2Dialog extends BaseDialogFragment implements DialogInterface.OnClickListener {

    private static DialogInterface.OnClickListener mOnClickListener;

    public static void show(FragmentActivity activity, DialogInterface.OnClickListener listener) {
        // Returns without creating or storing anything while blockDialog is set.
        if(blockDialog) return;
        EnableWifi2Dialog dialog = new EnableWifi2Dialog();
        dialog.setOnClickListener(listener);
        dialog.show(activity.getSupportFragmentManager(), EnableWifi2Dialog.class.getSimpleName());
    }

    @Override
    public android.app.Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(2131099796);
        builder.setMessage(2131099732);
        builder.setPositiveButton(2131099730, this);
        builder.setNegativeButton(android.R.string.no, this);
        return builder.create();
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Does nothing if no listener has been set.
        if (mOnClickListener != null) mOnClickListener.onClick(dialogInterface, i);
    }

    public void setOnClickListener(DialogInterface.OnClickListener listener){
        this.mOnClickListener = listener;
    }
}
