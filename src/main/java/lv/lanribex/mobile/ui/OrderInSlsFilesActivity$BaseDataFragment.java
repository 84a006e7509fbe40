package lv.lanribex.mobile.ui;

import lv.lanribex.mobile.models.data.OrderInSls;
import lv.lanribex.mobile.ui.core.BaseFragment;

public abstract class OrderInSlsFilesActivity$BaseDataFragment extends BaseFragment {

	/**
	 * Given through setObject before the view is created; subclasses read it in onCreateView.
	 */
	protected OrderInSls mObject;

	public void setObject(OrderInSls object) {
		mObject = object;
	}

}
