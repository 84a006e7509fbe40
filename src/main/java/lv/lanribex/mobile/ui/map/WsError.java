/*
 * Shows web-service error alerts. Each of the three show methods stores the message, the activity
 * and an optional listener in static fields, and sets the per-instance goBack flag before showing.
 * With a listener, OK is handed to it. Without one, OK ends the whole process when goBack is true
 * and otherwise just dismisses. goBack survives re-creation through the saved state, while
 * onDestroy clears the static activity and listener.
 */
package lv.lanribex.mobile.ui.map;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import lv.lanribex.mobile.R;
import lv.lanribex.mobile.core.App;
import lv.lanribex.mobile.storage.AppSettings;
import lv.lanribex.mobile.ui.core.BaseDialogFragment;

public class WsError extends BaseDialogFragment {
  /**
   * Saved with the fragment, so a re-created dialog keeps it.
   */
  boolean goBack = true;

  private static OnClickListener mOnClickListener;
  private static String mMessage;
  private static FragmentActivity mActivity;

  /**
   * Default variant: OK with goBack true ends the app, and any earlier listener is cleared.
   */
  public static void show(FragmentActivity activity, String sMessage) {
    WsError dialog = new WsError();
    mMessage = sMessage;
    mActivity = activity;
    dialog.goBack = true;
    mOnClickListener = null;
    dialog.show(mActivity.getSupportFragmentManager(), WsError.class.getSimpleName());
  }

  /**
   * The listener takes over OK, so goBack is false and the process-ending branch is never built.
   */
  public static void show(
      FragmentActivity activity, String sMessage, OnClickListener onClickListener) {
    WsError dialog = new WsError();
    mMessage = sMessage;
    mActivity = activity;
    dialog.goBack = false;
    mOnClickListener = onClickListener;
    dialog.show(mActivity.getSupportFragmentManager(), WsError.class.getSimpleName());
  }

  /**
   * Plain error whose OK only dismisses: goBack is false and no listener is set.
   */
  public static void showWithoutGoBack(FragmentActivity activity, String sMessage) {
    WsError dialog = new WsError();
    mMessage = sMessage;
    mActivity = activity;
    dialog.goBack = false;
    mOnClickListener = null;
    dialog.show(mActivity.getSupportFragmentManager(), WsError.class.getSimpleName());
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Written under the key "goBack" and read back in onCreateDialog.
    outState.putBoolean("goBack", goBack);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // The activity and its listener are needed only while the dialog lives.
    mActivity = null;
    mOnClickListener = null;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    // Only a re-created dialog has saved state; a missing key falls back to true, the same default
    // as the field.
    if (savedInstanceState != null) goBack = savedInstanceState.getBoolean("goBack", true);
    AlertDialog.Builder builder =
        new AlertDialog.Builder(
            getActivity());
    builder.setTitle(R.string.dialog_title);
    builder.setMessage(mMessage);
    // The listener is read when the dialog is built, so one set after creation is not attached to
    // the button.
    if (mOnClickListener == null) {
      builder.setPositiveButton(
          R.string.dialog_button_ok,
          new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
              if (App.DEBUG) {
                WsError.class.getName();
              }
              // AppSettings is fetched and then destroyed before the process exits; killProcess
              // follows System.exit.
              if (goBack) {
                AppSettings.getInstance();
                AppSettings.destroyInstance();
                System.exit(0);
                android.os.Process.killProcess(android.os.Process.myPid());
              }

              // Only reached when goBack is false.
              dialog.dismiss();
            }
          });
    } else builder.setPositiveButton(R.string.dialog_button_ok, mOnClickListener);

    return builder.create();
  }
}
