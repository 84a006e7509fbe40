/*
 * Shows a non-cancelable alert with a caller-supplied message and forwards its OK click to a
 * caller's listener. Message and listener live in static fields, so onCreateDialog uses whatever
 * the latest show or setOnClickListener stored. Without a listener the alert has no button and
 * ignores back presses, so it stays until dismissed from code.
 */
package lv.lanribex.mobile.ui.map;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import lv.lanribex.mobile.R;
import lv.lanribex.mobile.ui.core.BaseDialogFragment;

public class WaitingForPaimentDialog extends BaseDialogFragment
    implements DialogInterface.OnClickListener {
  private static OnClickListener mOnClickListener;
  private static String sMessage;

  /**
   * Fragments need a public no-argument constructor so the framework can re-create them.
   */
  public WaitingForPaimentDialog() {}

  public static void show(
      FragmentActivity activity, OnClickListener listener, String sMessage) {
    if (blockDialog) return;
    WaitingForPaimentDialog dialog = new WaitingForPaimentDialog();
    // Static, so a later show replaces the message for any dialog built after it.
    WaitingForPaimentDialog.sMessage = sMessage;
    setOnClickListener(listener);
    dialog.show(activity.getSupportFragmentManager(), WaitingForPaimentDialog.class.getSimpleName());
  }

  public static void setOnClickListener(OnClickListener listener) {
    mOnClickListener = listener;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    AlertDialog.Builder builder =
        new AlertDialog.Builder(getActivity());
    builder.setTitle(R.string.dialog_title);
    builder.setMessage(sMessage);
    builder.setCancelable(false);
    if (mOnClickListener != null)
      builder.setPositiveButton(R.string.dialog_button_ok, this);
    return builder.create();
  }

  @Override
  public void onClick(DialogInterface dialog, int id) {
    // The dialog itself is the button listener; it passes the click on only if a listener is set
    // at click time.
    if (mOnClickListener != null) mOnClickListener.onClick(dialog, id);
  }
}
