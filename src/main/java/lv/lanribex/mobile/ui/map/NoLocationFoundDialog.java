/*
 * Shows a yes/no alert from fixed resource ids in which only the positive answer changes state. A
 * positive press turns on location tracking in AppSettings and then calls the listener held by
 * this instance. A negative press just dismisses the fragment without telling the listener.
 */
package lv.lanribex.mobile.ui.map;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import lv.lanribex.mobile.storage.AppSettings;
import lv.lanribex.mobile.ui.core.BaseDialogFragment;

public class NoLocationFoundDialog extends BaseDialogFragment{

    /**
     * An instance field, unlike the static listeners in the other dialogs here, so each dialog
     * keeps the listener that its own show() passed in.
     */
    DialogInterface.OnClickListener mOnClickListener;

    public static void show (FragmentActivity activity, DialogInterface.OnClickListener onClickListener){
        if(blockDialog) return;
        NoLocationFoundDialog dialog = new NoLocationFoundDialog();
        dialog.setOnClickListener(onClickListener);
        dialog.show(activity.getSupportFragmentManager(), NoLocationFoundDialog.class.getSimpleName());
    }

    @Override
    public android.app.Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(2131099992);
        builder.setMessage(2131099715);
        builder.setPositiveButton(2131099881, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The setting is written before the listener runs, so code in the listener that
                // reads it already finds it true.
                AppSettings.getInstance().setIsTrackLocation(true);
                if(mOnClickListener != null)mOnClickListener.onClick(dialogInterface, i);
            }
        });
        builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dismiss();
            }
        });
        return builder.create();
    }

    public void setOnClickListener(DialogInterface.OnClickListener onClickListener){
        mOnClickListener = onClickListener;
    }
}
