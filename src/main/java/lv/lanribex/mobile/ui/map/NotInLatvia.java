/*
 * Shows a one-button alert with the not_in_latvia message, but only when the device reports a
 * connected active network. When it is offline, EnableInternetDialog is opened instead. The static
 * show method chooses which dialog to open, and onCreateDialog builds the alert once the fragment
 * manager creates the fragment. Nothing is shown while the inherited blockDialog flag is set.
 */
package lv.lanribex.mobile.ui.map;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import lv.lanribex.mobile.R;
import lv.lanribex.mobile.ui.core.BaseDialogFragment;

public class NotInLatvia extends BaseDialogFragment {

  public static void show(FragmentActivity activity) {
    if (blockDialog) return;
    NetworkInfo activeNetworkInfo =
        ((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE))
            .getActiveNetworkInfo();
    // getActiveNetworkInfo returns null when no network is active, so both null and a disconnected
    // network count as offline.
    boolean connected = activeNetworkInfo != null && activeNetworkInfo.isConnected();
    if (connected) {
      NotInLatvia notInLatvia = new NotInLatvia();
      notInLatvia.show(
          activity.getSupportFragmentManager(), NotInLatvia.class.getSimpleName());
    } else {
      EnableInternetDialog.show(activity);
    }
  }
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    AlertDialog.Builder builder =
        new AlertDialog.Builder(getActivity());
    builder.setTitle(R.string.dialog_title);
    builder.setMessage(R.string.not_in_latvia);
    builder.setPositiveButton(
        R.string.dialog_button_ok,
        new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int id) {
            // OK only closes the dialog and starts no other action.
            dismiss();
          }
        });

    return builder.create();
  }
}
