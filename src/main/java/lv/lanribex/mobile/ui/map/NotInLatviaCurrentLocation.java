/*
 * Same flow as NotInLatvia, but with the current-location message and an extra gate. The alert, or
 * the EnableInternetDialog fallback, is opened only while MapActivity.active is true. The method
 * returns early when blockDialog is set or the activity is null. onCreateDialog builds a
 * one-button alert whose OK just dismisses it.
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

public class NotInLatviaCurrentLocation extends BaseDialogFragment {

  public static void show(FragmentActivity activity) {
    // The null check must come before getSystemService, which is called on the activity.
    if (blockDialog || activity == null) return;
    NetworkInfo activeNetworkInfo =
        ((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE))
            .getActiveNetworkInfo();
    boolean connected = activeNetworkInfo != null && activeNetworkInfo.isConnected();
    // When the map screen is not active, neither dialog appears, even though connectivity was
    // already checked above.
    if (MapActivity.active) {
      if (connected) {
        NotInLatviaCurrentLocation notInLatvia = new NotInLatviaCurrentLocation();
        notInLatvia.show(
            activity.getSupportFragmentManager(),
            NotInLatviaCurrentLocation.class.getSimpleName());
      } else {
        EnableInternetDialog.show(activity);
      }
    }
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    builder.setTitle(R.string.dialog_title);
    builder.setMessage(R.string.not_in_latvia_currentlocation);
    builder.setPositiveButton(
        R.string.dialog_button_ok,
        new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int id) {
            dismiss();
          }
        });

    return builder.create();
  }
}
