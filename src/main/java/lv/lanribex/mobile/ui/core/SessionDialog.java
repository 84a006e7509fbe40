/*
 * Handles an expired server session. checkSession recognises the session-not-found error text and
 * calls show, which stores the message statically and the activity on a new dialog. Both dialog
 * buttons dismiss it and log out the old session. When the logout handler is called, they reset
 * local state and open a fresh task: continue leads to the authorization screen and cancel to the
 * map screen.
 */
package lv.lanribex.mobile.ui.core;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;

import lv.lanribex.mobile.R;
import lv.lanribex.mobile.core.App;
import lv.lanribex.mobile.storage.AppSettings;
import lv.lanribex.mobile.ui.authorize.AuthLogout;
import lv.lanribex.mobile.ui.authorize.AuthPublic;
import lv.lanribex.mobile.ui.authorize.AuthorizeActivity;
import lv.lanribex.mobile.ui.map.MapActivity;
import lv.lanribex.mobile.ui.market.PaymentStatusService;

public class SessionDialog extends BaseDialogFragment{
	FragmentActivity mActivity;
	/**
	 * Static so that onCreateDialog can read it; each show call overwrites it with the latest
	 * message.
	 */
	private static String sMessage;
	
	public static void show(FragmentActivity activity, String message){
		sMessage = message;
		SessionDialog sessionDialog = new SessionDialog();
		// Set directly rather than through arguments; the button handlers use this activity for
		// services and navigation.
		sessionDialog.mActivity = activity;
		sessionDialog.show(activity.getSupportFragmentManager(), SessionDialog.class.getSimpleName());
		
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.operation_fail);
        builder.setMessage(sMessage);
        builder.setPositiveButton(R.string._continue, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            	dismiss();
            	// The session id is read now, before the handler clears settings, so the logout
            	// targets the session that failed.
            	new AuthLogout(new Handler() {
            		
            		@Override
            		public void handleMessage(Message msg) {
            			
            			// Stops the payment status service and clears the user type on the current
            			// settings instance before destroying it. It then requests a new public
            			// session before navigating.
            			mActivity.stopService(new Intent(mActivity, PaymentStatusService.class));
            			AppSettings.getInstance().setUserType(null);
            			AppSettings.destroyInstance();
            			AppSettings.setPrefsName(null);
            			new AuthPublic(mActivity, null).generateSession();
            			Intent authorizeIntent = new Intent(mActivity, AuthorizeActivity.class);
            			// CLEAR_TASK together with NEW_TASK makes the authorization screen the
            			// root of a new task, dropping the previous back stack.
            			authorizeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            			mActivity.startActivity(authorizeIntent);
            			
            		}
            	}).logout(AppSettings.getInstance().getSessionId());
            }
        });
        builder.setNegativeButton(R.string.app_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                	dismiss();
                	new AuthLogout(new Handler() {
                		
                		@Override
                		public void handleMessage(Message msg) {
                			mActivity.stopService(new Intent(mActivity, PaymentStatusService.class));
                			AppSettings.getInstance().setUserType(null);
                			AppSettings.destroyInstance();
                			AppSettings.setPrefsName(null);
                			new AuthPublic(mActivity, null).generateSession();
                			// Same teardown as the continue button, except that the map screen is
                			// opened.
                			Intent authorizeIntent = new Intent(mActivity, MapActivity.class);
                			authorizeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                			mActivity.startActivity(authorizeIntent);
                			
                		}
                	}).logout(AppSettings.getInstance().getSessionId());
                }
        });

        return builder.create();
        
	}
	
	/**
	 * Returns true only when a dialog was shown; null or any other text returns false. The context
	 * must be a FragmentActivity for the cast.
	 */
	public static boolean checkSession(Context context, String errorMessage){
		
		if (errorMessage != null){
			// Case-insensitive match against three fixed localized messages; any other wording of
			// the error is not caught.
			if ("Session not found!".equalsIgnoreCase(errorMessage)
					||
					"Sesija nav atrasta!".equalsIgnoreCase(errorMessage)
					|| "Сессия не обнаружена!".equalsIgnoreCase(errorMessage)){
				if (App.DEBUG) new StringBuilder("Session id: ").append(AppSettings.getInstance().getSessionId()).
					append(" session number: ").append(AppSettings.getInstance().getSessionNumber());
        		SessionDialog.show((FragmentActivity)context, errorMessage);
        		return true;
        	}
		}
		
		return false;
	}
	
}
