/*
 * Shows a non-cancelable two-button alert and keeps a public static flag that says whether it is
 * on screen. Both show() overloads store a listener in a static field and disable cancel, so the
 * user has to press a button. The one-argument overload supplies its own listener, which updates
 * AppSettings and then either opens Wi-Fi settings or moves the task to the back. onCreateDialog
 * sets isShowing to true and onDismiss sets it back to false.
 */
package lv.lanribex.mobile.ui.map;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import lv.lanribex.mobile.storage.AppSettings;
import lv.lanribex.mobile.ui.core.BaseDialogFragment;

public class EnableInternetDialog extends BaseDialogFragment implements DialogInterface.OnClickListener {

    private static DialogInterface.OnClickListener mOnClickListener;
    /**
     * Public and written only by onCreateDialog and onDismiss; neither show() overload reads it.
     */
    public static boolean isShowing = false;

    public static void show(FragmentActivity activity, DialogInterface.OnClickListener listener) {
        EnableInternetDialog dialog = new EnableInternetDialog();
        // Back presses and outside touches cannot close it, so only a button press or code can
        // dismiss it.
        dialog.setCancelable(false);
        dialog.setOnClickListener(listener);
        dialog.show(activity.getSupportFragmentManager(), EnableInternetDialog.class.getSimpleName());
    }

    public static void show(final FragmentActivity activity) {
        EnableInternetDialog dialog = new EnableInternetDialog();
        dialog.setCancelable(false);

        // Positive opens the Wi-Fi settings, negative sends the app to the background
        dialog.setOnClickListener(new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        dialog.dismiss();
                        // Clears the message flag and sets afterSettings to true before the Wi-Fi
                        // settings activity is started.
                        AppSettings.getInstance().setMessageShowing(false);
                        AppSettings.getInstance().setAfterSettings(true);
                        activity.startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        AppSettings.getInstance().setMessageShowing(false);
                        // Moves the whole task to the back before dismissing. Any other which
                        // value falls through the switch and does nothing.
                        activity.moveTaskToBack(true);
                        dialog.dismiss();
                        break;
                }

            }
        });
        dialog.show(activity.getSupportFragmentManager(), EnableInternetDialog.class.getSimpleName());
    }



    @Override
    public android.app.Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(2131099825);
        builder.setMessage(2131099824);
        builder.setPositiveButton(2131099907, this);
        builder.setNegativeButton(2131099706, this);
        isShowing = true;
        return builder.create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        isShowing = false;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        if (mOnClickListener != null) mOnClickListener.onClick(dialogInterface, i);
    }

    public void setOnClickListener(DialogInterface.OnClickListener listener) {
        mOnClickListener = listener;
    }
}
