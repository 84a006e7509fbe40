package lv.lanribex.mobile.ui;

import android.view.View;

class DisclaimerActivity$DisclaimerFragment$1 implements View.OnClickListener {
    final DisclaimerActivity$DisclaimerFragment fragment;

    DisclaimerActivity$DisclaimerFragment$1(DisclaimerActivity$DisclaimerFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Continue in view-only mode closes the activity without recording agreement.
     */
    public void onClick(View v) {
        this.fragment.getActivity().finish();
    }
}
