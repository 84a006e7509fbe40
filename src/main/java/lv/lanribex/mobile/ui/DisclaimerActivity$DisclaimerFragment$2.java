package lv.lanribex.mobile.ui;

import android.content.Intent;
import android.view.View;

import lv.lanribex.mobile.storage.AppSettings;
import lv.lanribex.mobile.ui.map.MapActivity;

class DisclaimerActivity$DisclaimerFragment$2 implements View.OnClickListener {
    final DisclaimerActivity$DisclaimerFragment fragment;

    DisclaimerActivity$DisclaimerFragment$2(DisclaimerActivity$DisclaimerFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Requires the fragment's disclaimer to be set. Its version is stored as read before opening
     * the map, and finishing keeps back from returning here. A failed load shows no terms, so
     * there is nothing to agree to.
     */
    public void onClick(View v) {
        if (!this.fragment.mDisclaimer.isSuccess())
            return;
        // Mark the disclaimer as read
        AppSettings.getInstance().setDisclaimerRead(this.fragment.mDisclaimer.getVersion());
        // Navigate to the map
        this.fragment.startActivity(new Intent(this.fragment.getActivity(), MapActivity.class));
        // Finish this activity
        this.fragment.getActivity().finish();
    }
}
