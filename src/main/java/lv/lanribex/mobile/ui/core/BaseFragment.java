/*
 * Base fragment that casts its host to BaseActivity and hides the soft keyboard for a given window
 * token.
 */
package lv.lanribex.mobile.ui.core;

import android.content.Context;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.view.inputmethod.InputMethodManager;

public abstract class BaseFragment extends Fragment{
	
	public BaseActivity getContainedActivity(){
		return (BaseActivity)getActivity();
	}
	
	protected void hideKeyboard(IBinder windowToken) {
		// Requires an attached activity; HIDE_NOT_ALWAYS keeps a keyboard open if the user opened
		// it explicitly.
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(windowToken, InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	
}
