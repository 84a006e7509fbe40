/*
 * Shows a two-button alert with a fixed title and a message chosen by the caller, passing each
 * click to a caller-supplied listener. show() stores the message and listener in static fields
 * before the fragment is shown, and onCreateDialog reads them back, so both reflect the most
 * recent show() call.
 */
package lv.lanribex.mobile.ui.map;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import lv.lanribex.mobile.ui.core.BaseDialogFragment;

public class BuyServiceDialog extends BaseDialogFragment implements DialogInterface.OnClickListener{

    private static DialogInterface.OnClickListener mOnClickListener;
    /**
     * Read whenever onCreateDialog runs, so a dialog rebuilt later shows the message from the
     * latest show() call.
     */
    private static String sMessage;

    public static void show(FragmentActivity activity, DialogInterface.OnClickListener listener, String message){
        // Returns before storing anything while blockDialog is set.
        if (blockDialog) return;
        BuyServiceDialog dialog = new BuyServiceDialog();
        sMessage = message;
        setOnClickListener(listener);
        dialog.show(activity.getSupportFragmentManager(), BuyServiceDialog.class.getSimpleName());
    }

    public static void setOnClickListener(DialogInterface.OnClickListener listener){
        mOnClickListener = listener;
    }

    @Override
    public android.app.Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(2131099711);
        builder.setMessage(sMessage);
        builder.setPositiveButton(2131099705, this);
        builder.setNegativeButton(2131099706, this);
        return builder.create();
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        if(mOnClickListener != null)mOnClickListener.onClick(dialogInterface, i);
    }
}
