/*
 * Shows a yes/no alert from fixed resource ids and forwards both clicks to a listener kept in a
 * static field. show() takes an ActionBarActivity but uses only its support fragment manager. It
 * stores the listener first, so each later show() replaces the listener that every open instance
 * reports to.
 */
package lv.lanribex.mobile.ui.map;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import lv.lanribex.mobile.ui.core.BaseDialogFragment;

public class EnableGpsWifiDialog extends BaseDialogFragment implements DialogInterface.OnClickListener{

    private static DialogInterface.OnClickListener mOnClickListener;

    public static void show(final ActionBarActivity activity, DialogInterface.OnClickListener listener){
        // Returns before touching the listener while blockDialog is set.
        if(blockDialog)return;
        EnableGpsWifiDialog dialog = new EnableGpsWifiDialog();
        setOnClickListener(listener);
        dialog.show(activity.getSupportFragmentManager(), EnableGpsWifiDialog.class.getSimpleName());
    }

    public static void setOnClickListener(DialogInterface.OnClickListener listener){
        mOnClickListener = listener;
    }

    @Override
    public android.app.Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(2131099722);
        builder.setMessage(2131099721);
        builder.setPositiveButton(2131099730, this);
        builder.setNegativeButton(android.R.string.no, this);
        return builder.create();
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
       // Passes the dialog and the button constant through unchanged.
       if(mOnClickListener != null)mOnClickListener.onClick(dialogInterface, i);
    }
}
