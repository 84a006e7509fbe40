/*
 * Shows versioned terms text in a WebView and, unless the user is only viewing it, makes them
 * agree before the map opens. The activity hosts a DisclaimerFragment and hands it a
 * DisclaimerResponse from the intent extra if one is present; otherwise the fragment loads one
 * through a loader, using the stored session id and the current language. With the intent action
 * JUST_SHOW only a Continue button appears, and it just finishes the activity; otherwise ticking
 * the checkbox enables Agree, which records the version and opens MapActivity. The activity
 * measures the screen width into a static field that both classes read to choose a compact custom
 * action bar title.
 */
package lv.lanribex.mobile.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

import lv.lanribex.mobile.R;
import lv.lanribex.mobile.api.DisclaimerCommand;
import lv.lanribex.mobile.api.DisclaimerCommand.Params;
import lv.lanribex.mobile.models.DisclaimerResponse;
import lv.lanribex.mobile.storage.AppSettings;
import lv.lanribex.mobile.ui.authorize.AuthPublic;
import lv.lanribex.mobile.ui.core.BaseActivity;
import lv.lanribex.mobile.ui.core.BaseActivity.LanguageFragment;
import lv.lanribex.mobile.ui.core.BaseActivity.LanguageFragment.OnLanguageChangedListener;
import lv.lanribex.mobile.ui.core.BaseCommandLoader;
import lv.lanribex.mobile.ui.core.BaseFragment;
import lv.lanribex.mobile.ui.core.SessionDialog;
import lv.lanribex.mobile.ui.map.MapActivity;

public class DisclaimerActivity extends BaseActivity {

    public static final String EXTRA_DISCLAIMER = "disclaimer";
    /**
     * Static so the nested fragment can read the width measured in onCreate without a reference to
     * the activity; it is shared by all instances, and a width of 480 pixels or less is treated as
     * narrow.
     */
    public static int screenWidth = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extract the disclaimer to show
        DisclaimerResponse disclaimer = getIntent().getParcelableExtra(EXTRA_DISCLAIMER);
        // Create the fragment
        DisclaimerFragment fragment = new DisclaimerFragment();
        // Without an extra the fragment keeps a null disclaimer, and that null is what makes it
        // start the loader later.
        if (disclaimer != null)
            fragment.setDisclaimer(disclaimer);
        // Set the content
        setContentView(fragment);

        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        // Display.getSize exists only from API 13 (HONEYCOMB_MR2), so older devices fall back to
        // getWidth.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            display.getSize(size);
            screenWidth = size.x;
        } else {
            screenWidth = display.getWidth();  // deprecated
        }

        getSupportActionBar().setIcon(android.R.color.transparent);
        // On narrow screens the plain title is hidden and replaced by an inflated view whose text
        // is shrunk to 13, so the long terms title fits.
        if (screenWidth <= 480) {
            getSupportActionBar().setDisplayShowCustomEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            // Set custom title view
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.custom_action_bar, null);
            ((TextView) view.findViewById(R.id.title)).setTextSize(13);
            ((TextView) view.findViewById(R.id.title)).setText(R.string.terms_conditions);
            getSupportActionBar().setCustomView(view);

        } else {
            // Display option flags for wide screens
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
            getSupportActionBar().setTitle(getString(R.string.terms_conditions));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The disclaimer menu, which holds the language item, is only inflated when the intent has
        // no action, so the JUST_SHOW view offers no language switch.
        if (getIntent().getAction() == null)
            getMenuInflater().inflate(R.menu.disclaimer, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow enabled for wide screens behaves like the back key.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public static class DisclaimerFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<DisclaimerResponse> {
        /**
         * Package-private, like mDisclaimer, so the static listener classes below can reach them
         * through their fragment reference.
         */
        Button mAgreeButton;
        private CheckBox mAgreeCheckbox;
        private Button mContinue;
        private View mContentView;
        private View mLoaderView;
        private LinearLayout mFooter;
        DisclaimerResponse mDisclaimer;
        private WebView mMessageText;
        private MenuItem mLanguageItem;

        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
            return inflater.inflate(R.layout.disclaimer_layout, container, false);
        }

        public void onViewCreated(View view, Bundle state) {
            super.onViewCreated(view, state);
            this.mMessageText = (WebView) view.findViewById(android.R.id.text1);
            // Sets the fallback encoding for content loaded without an explicit charset; the load
            // calls below also pass UTF-8.
            this.mMessageText.getSettings().setDefaultTextEncodingName("utf-8");
            this.mAgreeCheckbox = (CheckBox) view.findViewById(android.R.id.checkbox);
            this.mAgreeButton = (Button) view.findViewById(android.R.id.button1);
            this.mContinue = (Button) view.findViewById(android.R.id.button2);
            this.mContentView = view.findViewById(R.id.container);
            this.mLoaderView = view.findViewById(R.id.loader);
        }

        public void onActivityCreated(Bundle state) {
            super.onActivityCreated(state);
            setHasOptionsMenu(true);
            // Any action other than JUST_SHOW, like no action at all, gets the full agree flow.
            if (getActivity().getIntent().getAction() != null) {
                if (getActivity().getIntent().getAction().equals("JUST_SHOW")) {
                    justShow();
                } else {
                    startDisclaimerShow();
                }
            } else
                startDisclaimerShow();
            // Runs after either branch, so it is the only place the text is loaded or a load is
            // started in JUST_SHOW mode. In the other mode, initLoader with id 0 reuses the loader
            // that startDisclaimerShow already created instead of starting a second one.
            if (this.mDisclaimer != null) {
                getContainedActivity().getSupportActionBar().setTitle(getString(R.string.title_disclaimer_form,
                        new Object[] { Float.valueOf(this.mDisclaimer.getVersion()) }));
                // A null base URL leaves relative links in the HTML unresolved; the message string
                // is rendered as HTML.
                this.mMessageText.loadDataWithBaseURL(null, this.mDisclaimer.getMessage(), "text/html", "UTF-8", null);
            } else {
                showProgress(true);
                getLoaderManager().initLoader(0, getArguments(), this);
            }
        }

        /**
         * Hides both agree controls, so in this mode the terms can only be read and dismissed.
         */
        private void justShow() {
            this.mAgreeButton.setVisibility(View.GONE);
            this.mAgreeCheckbox.setVisibility(View.GONE);
            this.mContinue.setVisibility(View.VISIBLE);
            this.mContinue.setOnClickListener(new ContinueClickListener(this));
        }

        private void startDisclaimerShow() {
            // The listeners are attached even before any text exists, so Agree may be tapped while
            // mDisclaimer is still null.
            this.mAgreeButton.setOnClickListener(new AgreeClickListener(this));
            this.mAgreeCheckbox.setOnCheckedChangeListener(new AgreeCheckedListener(this));
            if (this.mDisclaimer != null) {
                // Repeats the activity's narrow-screen title logic, but with the versioned
                // disclaimer title instead of the plain terms title.
                if (DisclaimerActivity.screenWidth <= 480) {
                    getContainedActivity().getSupportActionBar().setDisplayShowCustomEnabled(true);
                    getContainedActivity().getSupportActionBar().setDisplayShowTitleEnabled(false);
                    LayoutInflater inflater = (LayoutInflater) getContainedActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View view = inflater.inflate(R.layout.custom_action_bar, null);
                    ((TextView) view.findViewById(R.id.title)).setTextSize(13);
                    ((TextView) view.findViewById(R.id.title))
                            .setText(getString(R.string.title_disclaimer_form, new Object[] { Float.valueOf(this.mDisclaimer
                                    .getVersion()) }));
                    getContainedActivity().getSupportActionBar().setCustomView(view);
                } else {
                    getContainedActivity().getSupportActionBar().setTitle(getString(R.string.title_disclaimer_form,
                            new Object[] { Float.valueOf(this.mDisclaimer.getVersion()) }));
                }
                String message = this.mDisclaimer.getMessage();
                this.mMessageText.loadDataWithBaseURL(null, message, "text/html", "UTF-8", null);
            } else {
                showProgress(true);
                getLoaderManager().initLoader(0, getArguments(), this);
            }
        }

        public Loader<DisclaimerResponse> onCreateLoader(int id, Bundle params) {
            // The arguments bundle is ignored; the request is built only from the session id in
            // AppSettings and the activity's current language, which is why restarting the loader
            // after a language change fetches translated text.
            DisclaimerCommand.Params parameters = new DisclaimerCommand.Params(AppSettings.getInstance().getSessionId());
            parameters.setLanguage(getContainedActivity().getLanguage());

            return new BaseCommandLoader<DisclaimerResponse>(getActivity(), new DisclaimerCommand(), parameters);
        }

        public void onLoadFinished(Loader<DisclaimerResponse> loader, DisclaimerResponse data) {
            // The response is stored even when it failed, so AgreeClickListener later sees
            // isSuccess false and ignores taps.
            this.mDisclaimer = data;
            if (this.mDisclaimer.isSuccess()) {
                // The text is shown only when SessionDialog.checkSession returns false for the
                // response message.
                if (!SessionDialog.checkSession(getActivity(), data.getMessage())) {
                    if (DisclaimerActivity.screenWidth <= 480) {
                        getContainedActivity().getSupportActionBar().setDisplayShowCustomEnabled(true);
                        getContainedActivity().getSupportActionBar().setDisplayShowTitleEnabled(false);
                        LayoutInflater inflater = (LayoutInflater) getContainedActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View view = inflater.inflate(R.layout.custom_action_bar, null);
                        ((TextView) view.findViewById(R.id.title)).setTextSize(13);
                        ((TextView) view.findViewById(R.id.title)).setText(String.format(Locale.US, "%s v %.1f", new Object[] {
                                getString(R.string.terms_conditions), Float.valueOf(this.mDisclaimer.getVersion()) }));
                        getContainedActivity().getSupportActionBar().setCustomView(view);
                    } else {
                        getContainedActivity().getSupportActionBar().setTitle(
                                String.format(Locale.US, "%s v %.1f", new Object[] { getString(R.string.terms_conditions),
                                        Float.valueOf(this.mDisclaimer.getVersion()) }));
                    }
                    String message = this.mDisclaimer.getMessage();

                    this.mMessageText.loadDataWithBaseURL(null, message, "text/html", "UTF-8", null);
                }
            } else {
                // A failed response asks AuthPublic to generate a public session with this
                // fragment, and shows no text.
                new AuthPublic(getActivity(), this).generateSession();
            }
            // Runs in every case, so the spinner is hidden even after a failure or a session
            // prompt.
            showProgress(false);
        }

        /**
         * Swaps the spinner and the content. Hiding it also reapplies the button and checkbox
         * labels and the language item title, so after a language reload these controls pick up
         * the newly chosen language.
         */
        final void showProgress(boolean loading) {
            if (loading) {
                this.mLoaderView.setVisibility(View.VISIBLE);
                this.mContentView.setVisibility(View.GONE);
            } else {
                this.mLoaderView.setVisibility(View.GONE);
                this.mContentView.setVisibility(View.VISIBLE);
                this.mAgreeButton.setText(R.string.agree);
                this.mAgreeCheckbox.setText(R.string.terms_approved);
                // mLanguageItem is null until onPrepareOptionsMenu has run, and stays null when no
                // language item was inflated.
                if (this.mLanguageItem != null)
                    this.mLanguageItem.setTitle(getContainedActivity().getLanguage().toUpperCase());
            }
        }

        public void onLoaderReset(Loader<DisclaimerResponse> loader) {
            showProgress(false);
        }

        /**
         * Must be called before the fragment reaches onActivityCreated, because a non-null value
         * there skips loading entirely.
         */
        public void setDisclaimer(DisclaimerResponse disclaimer) {
            this.mDisclaimer = disclaimer;
        }

        protected void chooseLanguage() {
            // LanguageFragment calls back through LanguageReloadListener once the language has
            // been changed.
            LanguageFragment.choose(getActivity(),
                    new LanguageReloadListener(this));
        }

        public boolean onOptionsItemSelected(MenuItem item) {
            switch (item.getItemId()) {
            case R.id.action_language:
                chooseLanguage();

                return true;
            }

            return super.onOptionsItemSelected(item);
        }

        public void onPrepareOptionsMenu(Menu menu) {
            // Kept so showProgress can relabel the item later; the label is the language code in
            // upper case, for example "lv" becomes "LV".
            this.mLanguageItem = menu.findItem(R.id.action_language);
            if (this.mLanguageItem != null)
                this.mLanguageItem.setTitle(getContainedActivity().getLanguage().toUpperCase());
            super.onPrepareOptionsMenu(menu);
        }

        /**
         * In JUST_SHOW mode Continue records nothing and only closes the screen.
         */
        static class ContinueClickListener implements View.OnClickListener {
            final DisclaimerFragment fragment;

            ContinueClickListener(DisclaimerFragment fragment) {
                this.fragment = fragment;
            }

            public void onClick(View v) {
                this.fragment.getActivity().finish();
            }
        }

        static class AgreeClickListener implements View.OnClickListener {
            final DisclaimerFragment fragment;

            AgreeClickListener(DisclaimerFragment fragment) {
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

        static class AgreeCheckedListener implements CompoundButton.OnCheckedChangeListener {
            final DisclaimerFragment fragment;

            AgreeCheckedListener(DisclaimerFragment fragment) {
                this.fragment = fragment;
            }

            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Agree is enabled only while the checkbox is ticked, and unticking it disables
                // Agree again.
                this.fragment.mAgreeButton.setEnabled(isChecked);
            }
        }

        static class LanguageReloadListener implements OnLanguageChangedListener {
            final DisclaimerFragment fragment;

            LanguageReloadListener(DisclaimerFragment fragment) {
                this.fragment = fragment;
            }

            public void onLanguageChanged() {
                this.fragment.showProgress(true);
                // restartLoader discards the previous loader and calls onCreateLoader again, so
                // the new request uses the newly chosen language; showProgress hides the old text
                // until onLoadFinished.
                this.fragment.getLoaderManager().restartLoader(0, this.fragment.getArguments(), this.fragment);
            }
        }
    }
}
