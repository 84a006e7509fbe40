package lv.lanribex.mobile.ui;

import lv.lanribex.mobile.ui.core.BaseActivity.LanguageFragment.OnLanguageChangedListener;

class DisclaimerActivity$DisclaimerFragment$4 implements OnLanguageChangedListener {
    final DisclaimerActivity$DisclaimerFragment fragment;

    DisclaimerActivity$DisclaimerFragment$4(DisclaimerActivity$DisclaimerFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Shows the spinner and calls loader 0 again with the same arguments. The request built in
     * onCreateLoader reads the language at that moment.
     */
    public void onLanguageChanged() {
        this.fragment.showProgress(true);
        this.fragment.getLoaderManager().restartLoader(0, this.fragment.getArguments(), this.fragment);
    }
}
