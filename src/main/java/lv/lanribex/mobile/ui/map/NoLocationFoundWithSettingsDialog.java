package lv.lanribex.mobile.ui.map;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import lv.lanribex.mobile.ui.core.BaseDialogFragment;

/**
 * Three-button prompt about a missing location. Every button forwards to the listener given to
 * show(), held by this instance only.
 */
public class NoLocationFoundWithSettingsDialog extends BaseDialogFragment implements DialogInterface.OnClickListener{

   private DialogInterface.OnClickListener mOnClickListener;

    /**
     * Values for the type argument of show().
     */
    public static final int GPS = 1;
    public static final int NETWORK = 2;
    public static final int BOTH = 3;
    /**
     * Set by show() for onCreateDialog. It is static, so the latest type applies to any instance
     * built afterwards.
     */
    private static int mType = 0;

    public static void show (FragmentActivity activity, int type, DialogInterface.OnClickListener onClickListener){
        if(blockDialog)return;
        NoLocationFoundWithSettingsDialog dialog = new NoLocationFoundWithSettingsDialog();
        mType = type;
        dialog.setOnClickListener(onClickListener);
        dialog.show(activity.getSupportFragmentManager(), NoLocationFoundWithSettingsDialog.class.getSimpleName());
    }

    @Override
    public android.app.Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(2131099992);

        // Message depends on which location provider is unavailable
        int text = 2131099828;
        // Only GPS and NETWORK get their own message. BOTH, 0 or any other number keeps the
        // default.
        switch (mType){
            case GPS: text = 2131099829; break;
            case NETWORK: text = 2131099830;break;
        }
        builder.setMessage(text);
        // The listener receives BUTTON_POSITIVE, BUTTON_NEGATIVE or BUTTON_NEUTRAL and must handle
        // all three.
        builder.setPositiveButton(2131099881, this);
        builder.setNegativeButton(2131099706, this);
        builder.setNeutralButton(2131099907, this);

        return builder.create();
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        if(mOnClickListener != null)mOnClickListener.onClick(dialogInterface, i);
    }

    public void setOnClickListener(DialogInterface.OnClickListener listener) {
        mOnClickListener = listener;
    }
}
