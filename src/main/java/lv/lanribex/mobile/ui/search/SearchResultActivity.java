/*
 * Shows search results for a query. The intent's action goes through SearchType.fromString and
 * SearchResultFactory to build a typed result fragment, which is placed in R.id.container, and the
 * query from EXTRA_SEARCH_STRING pre-fills a clearable field at the top. Submitting that field
 * calls the fragment's onSearchStart, which clears the list, stores the new query in the
 * fragment's arguments and restarts loader 0, so a new search replaces the current one in place.
 * Each result fragment also puts a SearchNoResultsFragment into R.id.container2; its button either
 * goes back or opens AdvancedSearchActivity, depending on the fromAdvanced flag.
 */
package lv.lanribex.mobile.ui.search;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import lv.lanribex.mobile.R;
import lv.lanribex.mobile.ui.core.BaseActivity;
import lv.lanribex.mobile.ui.core.BaseFragment;
import lv.lanribex.mobile.ui.core.BaseListFragment;
import lv.lanribex.mobile.widgets.SearchWithClearView;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;

public class SearchResultActivity extends BaseActivity {

    /**
     * Key for the query, both in the intent sent by SearchActivity and in the result fragment's
     * arguments when a search is repeated here.
     */
    public static final String EXTRA_SEARCH_STRING = "search_string";

    private PullToRefreshAttacher mPullToRefreshAttacher;

    SearchResultFragment<?> mSearchFragment;

    SearchWithClearView mSearch;

    boolean mFromAdvanced;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search_result);

        // False when the extra is absent, which is the case for intents built by SearchActivity.
        mFromAdvanced = getIntent().getBooleanExtra("fromAdvanced", false);
        if (mFromAdvanced) {
            // Hides this view for searches launched from the advanced screen and shows it
            // otherwise; both branches set visibility explicitly, so the layout default does not
            // matter.
            findViewById(2131558507).setVisibility(View.GONE);
        } else {
            findViewById(2131558507).setVisibility(View.VISIBLE);
        }

        // Created before the fragment is added, so getRefreshable already returns this attacher
        // from that point on.
        mPullToRefreshAttacher = PullToRefreshAttacher.get(this);

        mSearchFragment = SearchResultFactory.createFragment(
                SearchType.fromString(getIntent().getAction()), getIntent().getExtras());

        // The layout set above must already be in place so that R.id.container and R.id.query
        // exist when they are used here and below.
        setContentView(mSearchFragment, R.id.container);

        mSearch = (SearchWithClearView) findViewById(R.id.query);
        mSearch.imgCloseButton = getResources().getDrawable(R.drawable.ic_action_discard);
        mSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mSearch.clrButtonHandler();
                if (mSearch.justCleared) {
                    mSearch.justCleared=false;
                }
            }

            @Override
            public void afterTextChanged(Editable   s) {
            }
        });
        // The text is set after the watcher is attached, so the clear button is refreshed for the
        // pre-filled query.
        mSearch.setText(getIntent().getStringExtra(EXTRA_SEARCH_STRING));
        mSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                // Consumes the action every time and hands the raw text to the current fragment,
                // which reloads in place.
                mSearchFragment.onSearchStart(textView.getText().toString());
                return true;
            }
        });

        setupActionBar();
        // The title follows getLanguage: "en" and "ru" get their own strings, and any other value
        // keeps the Latvian default.
        String language = getLanguage();
        String title = "MEKLĒŠANAS REZULTĀTI";
        if (language.equals("en")) title = "SEARCH RESULTS";
        else if (language.equals("ru")) title = "РЕЗУЛЬТАТЫ ПОИСКА";
        getSupportActionBar().setTitle(title);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.up_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final PullToRefreshAttacher getRefreshable() {
        return mPullToRefreshAttacher;
    }

    /**
     * A search result fragment hosting the search results list.
     * Each SearchResultFragment is responsible for its own loader.
     */
    public abstract static class SearchResultFragment<T> extends BaseListFragment<T> {

        private static final int MSG_SHOW_ERROR_DIALOG = 7474;

        private String mErrorMessage;

        /**
         * Sets a loading-spinner layout as the list's empty view and places a no-results fragment
         * in R.id.container2. The showAdvanced and fromAdvanced arguments are copied to that
         * fragment; without arguments they default to true and false.
         */
        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            View v = View.inflate(getActivity(), R.layout.progress_loading, null);
            SearchNoResultsFragment ff = new SearchNoResultsFragment();
            boolean mShowAdvancedButton = true;
            boolean mFromAdvanced = false;
            if (getArguments() != null) {
                mShowAdvancedButton = getArguments().getBoolean("showAdvanced");
                mFromAdvanced = getArguments().getBoolean("fromAdvanced");
            }
            Bundle b = new Bundle();
            b.putBoolean("showAdvanced", mShowAdvancedButton);
            b.putBoolean("fromAdvanced", mFromAdvanced);
            ff.setArguments(b);
            // Goes through the activity's fragment manager, so container2 belongs to the activity
            // layout rather than to this fragment.
            getActivity().getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container2, ff)
                    .commit();
            setEmptyView(v);
        }

        @Override
        public void onLoadFinished(Loader<List<T>> loader, List<T> objects) {
            super.onLoadFinished(loader, objects);
        }

        public void setTitle(String title) {
            // Looks up android.R.id.text1 in the activity; the null check lets layouts without
            // that view skip the update.
            TextView text = ((TextView) getActivity().findViewById(android.R.id.text1));
            if (text != null) {
                text.setText(title);
            }
        }

        /**
         * Requires existing arguments. The new query overwrites EXTRA_SEARCH_STRING in them, and
         * the same bundle is passed to restartLoader, which drops loader 0's current load and
         * starts a new one. For example, submitting "ab" after "abc" empties the list and loads
         * for "ab".
         */
        public void onSearchStart(String s) {
            clearAdapter();
            getArguments().putString(SearchResultActivity.EXTRA_SEARCH_STRING, s);
            getLoaderManager().restartLoader(0, getArguments(), this);
        }
    }

    public static class SearchNoResultsFragment extends BaseFragment {

        /**
         * One static value shared by all instances: when true, the button and the simple-search
         * message are shown; when false, the button is hidden and the advanced-search message is
         * used.
         */
        public static boolean mShowAdvancedButton = true;

        boolean mFromAdvanced = false;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Inflated with a null parent, so no container supplies layout params for the XML
            // root.
            View res = inflater.inflate(R.layout.search_no_results, null, false);
            TextView title = (TextView) res.findViewById(R.id.not_found_title);
            TextView message = (TextView) res.findViewById(R.id.not_found_message);
            if (getArguments() != null) {
                mFromAdvanced = getArguments().getBoolean("fromAdvanced");
            }
            if (mShowAdvancedButton) {
                res.findViewById(android.R.id.button1).setVisibility(View.VISIBLE);
                message.setText(R.string.no_simple_search_results_message);
            } else {
                res.findViewById(android.R.id.button1).setVisibility(View.GONE);
                message.setText(R.string.no_advanced_search_results_message);
            }
            // The title font is loaded from the app assets each time the view is created.
            title.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/Gotham-Medium.otf"));
            return res;
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            view.findViewById(android.R.id.button1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // From the advanced screen, back returns to it; otherwise a new advanced
                    // search screen is started on top.
                    if (mFromAdvanced) {
                        getActivity().onBackPressed();
                    } else {
                        getActivity().startActivity(new Intent(getActivity(), AdvancedSearchActivity.class));
                    }

                }
            });
        }
    }

}
