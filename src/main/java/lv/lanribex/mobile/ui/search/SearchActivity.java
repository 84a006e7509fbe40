/*
 * Presents a search screen with a clearable query field and three radio buttons (orders, cadastral
 * objects, addresses); choosing a button only changes the field's hint. Pressing the keyboard
 * action runs onSearchStart, which checks the query against the rules of the checked type. On
 * failure it shows a centered long toast; on success it starts SearchResultActivity with a
 * type-specific intent action and the query under EXTRA_SEARCH_STRING. A separate button opens
 * AdvancedSearchActivity, and the activity itself only hosts the fragment and maps the up button
 * to back navigation.
 */
package lv.lanribex.mobile.ui.search;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import lv.lanribex.mobile.R;
import lv.lanribex.mobile.ui.core.BaseActivity;
import lv.lanribex.mobile.ui.core.BaseFragment;
import lv.lanribex.mobile.ui.map.MapFragment;
import lv.lanribex.mobile.widgets.SearchWithClearView;

public class SearchActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Resets the static flag on MapFragment each time this screen is created; being static,
        // the value is shared process-wide.
        MapFragment.isLbsRunning = false;

        // A new fragment is built on every onCreate and handed to BaseActivity's setContentView
        // overload instead of being added by a transaction here.
        SearchFragment mSearchFragment = new SearchFragment();
        setContentView(mSearchFragment);

        setupActionBar();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the menu that carries up navigation; returning true lets the menu be shown.
        getMenuInflater().inflate(R.menu.up_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home (up) item acts like the back key, so leaving returns to whichever screen
        // started this one.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Fragment with the search field and the choice of search type
     * (orders, cadastral objects or addresses).
     */
    public static class SearchFragment extends BaseFragment {

        SearchWithClearView mSearch;

        private RadioButton mOrdersView;
        private RadioButton mObjectsView;
        private RadioButton mAddressView;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View res = inflater.inflate(R.layout.fragment_search, container, false);
            return res;
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            // The clear-button drawable is assigned right after lookup, before any text change
            // calls clrButtonHandler.
            mSearch = (SearchWithClearView) view.findViewById(R.id.query);
            mSearch.imgCloseButton = getResources().getDrawable(R.drawable.ic_action_discard);
            mSearch.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Each edit lets the custom view refresh its clear button; justCleared is then
                    // dropped so it does not outlive the first text change after it was set.
                    mSearch.clrButtonHandler();
                    if (mSearch.justCleared) {
                        mSearch.justCleared=false;
                    }
                }

                @Override
                public void afterTextChanged(Editable   s) {
                }
            });

            mSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                    // The return value tells the editor whether the action was handled: false for
                    // empty or rejected input leaves the default keyboard behaviour, true once the
                    // result screen has been started.
                    return onSearchStart(textView.getText().toString());
                }
            });

            // These three buttons decide which branch onSearchStart takes; their click listeners
            // only swap the hint, and validation waits until submit.
            mOrdersView = (RadioButton) view.findViewById(R.id.exclusive);
            mObjectsView = (RadioButton) view.findViewById(R.id.by_cadnum);
            mAddressView = (RadioButton) view.findViewById(R.id.by_address);

            mObjectsView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSearch.setHint(R.string.cadnum_label_hint);
                }
            });
            mAddressView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSearch.setHint(R.string.address_label_hint);
                }
            });
            mOrdersView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSearch.setHint(R.string.orders_label_hint);
                }
            });

            // Opens advanced search without passing the text currently in the field.
            view.findViewById(android.R.id.button1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getActivity(), AdvancedSearchActivity.class));
                }
            });
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            setHasOptionsMenu(true);
        }

        /**
         * Returns false without starting anything on empty or rejected input. Emptiness is tested
         * first, which matters because TextUtils.isDigitsOnly returns true for an empty string.
         */
        final boolean onSearchStart(String query) {
            if (TextUtils.isEmpty(query)) {
                return false;
            }

            String action = null;

            // Orders accept digits only: "12345" passes, while "12a" shows wrong_orders_number.
            if (mOrdersView.isChecked()) {
                if (!TextUtils.isDigitsOnly(query)) {
                    Toast toast = Toast.makeText(getActivity(), R.string.wrong_orders_number, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    return false;
                }

                action = "lv.lanribex.mobile.intent.action.SEARCH_ORDERS";
                // Unchecking the other two leaves only the searched type selected when the user
                // comes back.
                mObjectsView.setChecked(false);
                mAddressView.setChecked(false);
            } else if (mObjectsView.isChecked()) {
                // Accepts either an all-digit number of length 11, 14, 15 or 17, or any text
                // containing a non-digit that is at least 3 characters long. For example,
                // "12345678901" (11 digits) passes. "1234" fails the length list and, being all
                // digits, also fails the second clause, so it gets wrong_cadnum. "ab" contains
                // non-digits but is shorter than 3, so it gets too_short_string.
                if (!(TextUtils.isDigitsOnly(query) && (query.length() == 11 || query.length() == 15 || query.length() == 14 || query.length() == 17)) && !(!TextUtils.isDigitsOnly(query) && query.length() > 2)) {
                    // wrong number
                    if (!TextUtils.isDigitsOnly(query) && query.length() < 3) {
                        Toast toast = Toast.makeText(getActivity(), R.string.too_short_string, Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    } else {
                        Toast toast = Toast.makeText(getActivity(), R.string.wrong_cadnum, Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                    return false;
                }
                action = "lv.lanribex.mobile.intent.action.SEARCH_OBJECTS";
                mOrdersView.setChecked(false);
                mAddressView.setChecked(false);
            } else if (mAddressView.isChecked()) {
                // Addresses need only three characters of any kind: "ab" is refused as too short,
                // "abc" passes.
                if (query.length() < 3) {
                    Toast toast = Toast.makeText(getActivity(), R.string.too_short_string, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    return false;
                }
                action = "lv.lanribex.mobile.intent.action.SEARCH_ADDRESSES";
                mObjectsView.setChecked(false);
                mOrdersView.setChecked(false);
            }
            // The action string chosen above is turned by SearchType.fromString in
            // SearchResultActivity into the result fragment that gets built.
            startActivity(
                    new Intent(getActivity(), SearchResultActivity.class)
                            .setAction(action)
                            .putExtra(SearchResultActivity.EXTRA_SEARCH_STRING, query)
            );
            return true;
        }

        @Override
        public void onPrepareOptionsMenu(Menu menu) {
            super.onPrepareOptionsMenu(menu);
        }
    }

}
