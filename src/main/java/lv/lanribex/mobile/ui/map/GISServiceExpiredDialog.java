/*
 * Shows a two-button alert from fixed resource ids and passes both clicks to a listener held in a
 * static field. show() stores the listener, adds the fragment with the tag
 * "GisServiceExpireDialog" in its own transaction and runs pending transactions at once, so the
 * fragment is attached when show() returns.
 */
package lv.lanribex.mobile.ui.map;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import lv.lanribex.mobile.ui.core.BaseDialogFragment;

public class GISServiceExpiredDialog extends BaseDialogFragment implements DialogInterface.OnClickListener{

    private static DialogInterface.OnClickListener mOnClickListener;

    /**
     * There is no blockDialog check, so this dialog is added regardless of that flag.
     */
    public static void show(FragmentActivity activity, DialogInterface.OnClickListener listener){
        GISServiceExpiredDialog dialog = new GISServiceExpiredDialog();
        setOnClickListener(listener);
        FragmentTransaction ft = activity.getSupportFragmentManager()
                .beginTransaction();
        ft.add(dialog, "GisServiceExpireDialog");
        ft.commit();
        activity.getSupportFragmentManager().executePendingTransactions();
    }

    public static void setOnClickListener(DialogInterface.OnClickListener listener){
        mOnClickListener = listener;
    }

    @Override
    public android.app.Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(2131099905);
        builder.setMessage(2131099904);
        builder.setPositiveButton(2131099705, this);
        builder.setNegativeButton(2131099706, this);
        return builder.create();
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Forwards the pressed button constant unchanged.
        if(mOnClickListener != null)mOnClickListener.onClick(dialogInterface, i);
    }
}
