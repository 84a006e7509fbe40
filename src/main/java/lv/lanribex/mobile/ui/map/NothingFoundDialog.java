/*
 * Shows a one-button alert with the nothing_found message when the device is online. Otherwise it
 * opens EnableInternetDialog, so an empty result is not blamed on missing data when the real cause
 * is no connection. The static show method picks the dialog, and onCreateDialog builds the alert.
 * Both are skipped while blockDialog is set.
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

public class NothingFoundDialog extends BaseDialogFragment {

  public static void show(FragmentActivity activity) {
    if (blockDialog) return;
    NetworkInfo activeNetworkInfo =
        ((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE))
            .getActiveNetworkInfo();
    // A null network info (no active network) and a disconnected one both take the
    // EnableInternetDialog branch.
    boolean connected = activeNetworkInfo != null && activeNetworkInfo.isConnected();
    if (connected) {
      NothingFoundDialog notInLatvia = new NothingFoundDialog();
      notInLatvia.show(
          activity.getSupportFragmentManager(), NothingFoundDialog.class.getSimpleName());
    } else {
      EnableInternetDialog.show(activity);
    }
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    AlertDialog.Builder builder =
        new AlertDialog.Builder(getActivity());
    builder.setTitle(R.string.dialog_title);
    builder.setMessage(R.string.nothing_found);
    builder.setPositiveButton(
        R.string.dialog_button_ok,
        new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int id) {
            // Dismissing is the only effect of OK.
            dismiss();
          }
        });

    return builder.create();
  }
}
