/*
 * Shows a one-button alert whose title and text come from the caller, and forwards the button
 * press to a caller-supplied listener. Title, text and listener are static fields that show() sets
 * before the fragment is shown. onCreateDialog reads them, so a rebuilt dialog shows whatever the
 * latest show() call stored.
 */
package lv.lanribex.mobile.ui.map;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import lv.lanribex.mobile.ui.core.BaseDialogFragment;

public class LoginMessageDialog extends BaseDialogFragment implements DialogInterface.OnClickListener{

    private static String mTitle;
    private static String mText;
    private static DialogInterface.OnClickListener mOnClickListener;

    public static void show(FragmentActivity activity, DialogInterface.OnClickListener listener, String title, String text){
        // While blockDialog is set, none of the static fields change.
        if (blockDialog) return;
        mTitle = title;
        mText = text;
        LoginMessageDialog dialog = new LoginMessageDialog();
        setOnClickListener(listener);
        dialog.show(activity.getSupportFragmentManager(), LoginMessageDialog.class.getSimpleName());
    }

    public static void setOnClickListener(DialogInterface.OnClickListener listener){
        mOnClickListener = listener;
    }

    @Override
    public android.app.Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(mTitle);
        builder.setMessage(mText);
        // Only this button reaches onClick; closing the alert by any other means does not call the
        // listener.
        builder.setPositiveButton(2131099708, this);
        return builder.create();
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        if(mOnClickListener != null)mOnClickListener.onClick(dialogInterface, i);
    }
}
