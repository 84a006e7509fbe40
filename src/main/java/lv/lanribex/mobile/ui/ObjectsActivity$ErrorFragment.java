package lv.lanribex.mobile.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import lv.lanribex.mobile.R;
import lv.lanribex.mobile.ui.core.BaseFragment;

public final class ObjectsActivity$ErrorFragment extends BaseFragment {

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent, so the layout root's own layout params are not applied.
		return inflater.inflate(R.layout.fragment_error, null);
	}
}
