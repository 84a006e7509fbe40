/*
 * Shows the five advanced search forms as pages of a ViewPager with a dot indicator. Each page
 * uses the same layout and reveals only the form for its position, and that form's button builds
 * the search Intent from its text fields. FORMS and ACTIONS are parallel arrays: position i shows
 * FORMS[i] and searches with ACTIONS[i].
 */
package lv.lanribex.mobile.ui.search;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import lv.lanribex.mobile.R;
import lv.lanribex.mobile.core.APIActions;
import lv.lanribex.mobile.ui.core.BaseActivity;
import lv.lanribex.mobile.widgets.CirclePageIndicator;

/**
 * One page per advanced search type. Search starts SearchResultActivity with the type's action,
 * "fromAdvanced" and every field of the form as a String extra named by the field's tag, which is
 * the request parameter (address fields start with "add_").
 */
public class AdvancedSearchActivity extends BaseActivity {

    /**
     * The order must match ACTIONS index for index. For example, position 4 pairs adv_address with
     * SEARCH_ADVANCE_ADDRESSES_ACTION.
     */
    private static final int[] FORMS = {R.id.adv_properties, R.id.adv_parcels, R.id.adv_buildings,
            R.id.adv_premise_groups, R.id.adv_address};

    private static final String[] ACTIONS = {APIActions.SEARCH_PROPERTIES_OBJECTS_ACTION,
            APIActions.SEARCH_PARCELS_OBJECTS_ACTION, APIActions.SEARCH_BUILDINGS_OBJECTS_ACTION,
            APIActions.SEARCH_PREMISE_GROUPS_OBJECTS_ACTION, APIActions.SEARCH_ADVANCE_ADDRESSES_ACTION};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.advanced_search);

        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return FORMS.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // The page View itself is the key object, as returned by instantiateItem.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                View page = getLayoutInflater().inflate(R.layout.search_advanced_page, container, false);
                // Every page inflates all five forms, and only the one at this position is made
                // visible here.
                final ViewGroup form = (ViewGroup) page.findViewById(FORMS[position]);
                form.setVisibility(View.VISIBLE);
                // The search button of each form must have the id android.R.id.button1.
                form.findViewById(android.R.id.button1).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // position is captured when the page is built, so the button always
                        // searches with the action of its own page.
                        onSearchStart(form, ACTIONS[position]);
                    }
                });
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        ((CirclePageIndicator) findViewById(R.id.pager_indicator)).setViewPager(pager);

        setupActionBar();
        getSupportActionBar().setTitle(getString(R.string.advanced_search).toUpperCase());
    }

    final void onSearchStart(ViewGroup form, String action) {
        Intent intent = new Intent(this, SearchResultActivity.class).setAction(action)
                .putExtra("fromAdvanced", true);
        // Only direct children of the form are read, so an EditText nested in a child layout is
        // never sent.
        for (int i = 0; i < form.getChildCount(); i++) {
            View field = form.getChildAt(i);
            if (field instanceof EditText) {
                // The tag must be a String. Blank fields are sent as an empty string, and when two
                // fields share a tag the later one overwrites the earlier one in the extras.
                intent.putExtra((String) field.getTag(), ((EditText) field).getText().toString().trim());
            }
        }
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.up_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button acts like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
