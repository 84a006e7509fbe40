package lv.lanribex.mobile.ui;

import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import lv.lanribex.mobile.R;
import lv.lanribex.mobile.models.DisclaimerResponse;
import lv.lanribex.mobile.ui.core.BaseActivity;

/**
 * Hosts a DisclaimerFragment as its whole content and styles the action bar title according to the
 * screen width measured here.
 */
public class DisclaimerActivity extends BaseActivity {

    public static final String EXTRA_DISCLAIMER = "disclaimer";
    /**
     * Width in pixels, static so the fragment can read it. It stays 0 until onCreate runs, and
     * every new instance overwrites it.
     */
    public static int screenWidth = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extract the disclaimer to show
        DisclaimerResponse disclaimer = getIntent().getParcelableExtra(EXTRA_DISCLAIMER);
        // Create the fragment
        DisclaimerActivity$DisclaimerFragment fragment = new DisclaimerActivity$DisclaimerFragment();
        // Without the extra, the fragment holds no disclaimer and loads one through its loader.
        if (disclaimer != null)
            fragment.setDisclaimer(disclaimer);
        // Set the content
        setContentView(fragment);

        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        // getSize needs API 13, so older devices fall back to getWidth.
        if (Build.VERSION.SDK_INT >= 13) {  /*API 13*/
            display.getSize(size);
            screenWidth = size.x;
        } else {
            screenWidth = display.getWidth();  // deprecated
        }

        getSupportActionBar().setIcon(android.R.color.transparent);
        // Screens up to 480 px wide get a custom title view with 13 sp text. A 480 px screen takes
        // this branch and a 481 px screen does not.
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
            getSupportActionBar().setDisplayOptions(12);
            getSupportActionBar().setTitle(getString(R.string.terms_conditions));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The disclaimer menu, and with it the language item, is inflated only when the intent has
        // no action.
        if (getIntent().getAction() == null)
            getMenuInflater().inflate(R.menu.disclaimer, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The home button behaves like back.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
