package lv.lanribex.mobile.ui;

import android.widget.CompoundButton;

class DisclaimerActivity$DisclaimerFragment$3 implements CompoundButton.OnCheckedChangeListener {
    final DisclaimerActivity$DisclaimerFragment fragment;

    DisclaimerActivity$DisclaimerFragment$3(DisclaimerActivity$DisclaimerFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * The agree button follows the checkbox on every change and is enabled only while the box is
     * checked.
     */
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        this.fragment.mAgreeButton.setEnabled(isChecked);
    }
}
