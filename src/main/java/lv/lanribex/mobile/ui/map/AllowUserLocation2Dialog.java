/*
 * Shows a yes/no alert through the support fragment manager and hands both button clicks to a
 * caller-supplied listener. show() creates the fragment and stores the listener, the framework
 * then calls onCreateDialog, and each press goes through onClick to that listener. The listener
 * lives in a static field, so every instance shares whichever one was set last.
 */
package lv.lanribex.mobile.ui.map;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import lv.lanribex.mobile.ui.core.BaseDialogFragment;

public class AllowUserLocation2Dialog extends BaseDialogFragment implements DialogInterface.OnClickListener {
    private static DialogInterface.OnClickListener mOnClickListener;

    public static void show(FragmentActivity activity, DialogInterface.OnClickListener onClickListener) {
        // Returns without showing anything while blockDialog is set.
        if (blockDialog) return;
        AllowUserLocation2Dialog dialog = new AllowUserLocation2Dialog();
        dialog.setOnClickListener(onClickListener);
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        ft.add(dialog, "AllowUserLocation");
        ft.commit();
        // Runs the add at once, so the fragment is attached before show() returns.
        activity.getSupportFragmentManager().executePendingTransactions();
    }

    @Override
    public android.app.Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getResources().getString(2131099911));
        builder.setMessage(getResources().getString(2131099910));
        builder.setPositiveButton(2131099708, this);
        builder.setNegativeButton(android.R.string.no, this);
        return builder.create();
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        if (mOnClickListener != null) mOnClickListener.onClick(dialogInterface, i);
    }

    public void setOnClickListener(DialogInterface.OnClickListener onClickListener) {
        // Writes the static field through this, so it replaces the listener for every instance.
        this.mOnClickListener = onClickListener;
    }
}
