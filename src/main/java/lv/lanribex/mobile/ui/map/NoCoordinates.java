/*
 * Shows a single-button alert from fixed resource ids with no listener, and the button closes it.
 */
package lv.lanribex.mobile.ui.map;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import lv.lanribex.mobile.ui.core.BaseDialogFragment;

public class NoCoordinates extends BaseDialogFragment {
    public static void show(FragmentActivity activity) {
        // Shows nothing while blockDialog is set.
        if (blockDialog) return;
        NoCoordinates dialog = new NoCoordinates();
        dialog.show(activity.getSupportFragmentManager(), NoCoordinates.class.getSimpleName());
    }

    @Override
    public android.app.Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(2131099687);
        builder.setMessage(2131099739);
        builder.setPositiveButton(2131099708, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Calls the fragment's dismiss(), which removes the fragment from its manager as
                // well as closing the dialog.
                dismiss();
            }
        });
        return builder.create();
    }
}
