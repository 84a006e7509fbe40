/*
 * Full-screen tutorial of six pages shown in a ViewPager with a circle page indicator. The skip
 * button reads "start" on the last page; pressing it closes the screen when the intent action is
 * "JUST_SHOW", and otherwise marks the tutorial as read and opens DisclaimerActivity. Outside that
 * mode a language button opens the language chooser, and a change rebuilds the pager adapter so
 * the pages inflate again in the new language. The skip button and pager live in static fields
 * that the callbacks use.
 */
package lv.lanribex.mobile.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import lv.lanribex.mobile.R;
import lv.lanribex.mobile.storage.AppSettings;
import lv.lanribex.mobile.ui.core.BaseActivity;
import lv.lanribex.mobile.ui.core.BaseActivity.LanguageFragment;
import lv.lanribex.mobile.ui.core.BaseActivity.LanguageFragment.OnLanguageChangedListener;
import lv.lanribex.mobile.ui.core.BaseFragment;
import lv.lanribex.mobile.widgets.CirclePageIndicator;
import lv.lanribex.mobile.widgets.PageIndicator;

public class TutorialActivity extends BaseActivity {
	
	
	
	private PageIndicator mPageIndicator;
	Button mLanguageButton;
	/**
	 * Static, so each onCreate overwrites them and they refer to the most recently created
	 * instance.
	 */
	static Button sSkipButton;
	static ViewPager sViewPager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tutorial);
		setFullScreen();
		
		sViewPager = (ViewPager) findViewById(R.id.pager);
		
		mPageIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
		mPageIndicator.setOnPageChangeListener(new OnPageChangeListener() {
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			
			@Override
			public void onPageSelected(int position) {
				// Index 5 is the last of the six layouts in TutorialPagerAdapter; changing the
				// page count requires changing this number too.
				if(position == 5)
					sSkipButton.setText(getResources().getText(R.string.start));
				else
					sSkipButton.setText(getResources().getText(R.string.skip));
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		updateText(sViewPager);
		
		sSkipButton = (Button) findViewById(android.R.id.button1);
		sSkipButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The same JUST_SHOW check decides below whether the language button is shown, so
				// both must test the same action.
				if (getIntent().getAction() != null && getIntent().getAction().equals("JUST_SHOW")) {
					finish();
				} else {
					// This screen does not finish itself here, so it stays on the back stack under
					// DisclaimerActivity.
					AppSettings.getInstance().setIsTutorialRead(true);
					startActivity(new Intent(TutorialActivity.this, DisclaimerActivity.class));
				}
			}
		});
		
		mLanguageButton = (Button) findViewById(android.R.id.button2);
		if (getIntent().getAction() != null && getIntent().getAction().equals("JUST_SHOW")) {
			mLanguageButton.setVisibility(View.GONE);
		} else {
			mLanguageButton.setVisibility(View.VISIBLE);
			mLanguageButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					chooseLanguage();
				}
			});
		}
	}
	
	static class TutorialPagerAdapter extends FragmentStatePagerAdapter {
		final TutorialActivity activity;
		private final int[] pages = {
			R.layout.tutorial_page_0, 
			R.layout.tutorial_page_1, 
			R.layout.tutorial_page_2, 
			R.layout.tutorial_page_3, 
			R.layout.tutorial_page_4, 
			R.layout.tutorial_page_5
		};
		
		public TutorialPagerAdapter(TutorialActivity ctx, FragmentManager fm) {
			super(fm);
			this.activity = ctx;
		}
		
		@Override
		public Fragment getItem(int page) {
			// The page index maps directly onto the pages array; getCount limits it to 0 through
			// 5.
			return TutorialFragment.newInstance(pages[page]);
		}
		
		@Override
		public int getCount() {
			return pages.length;
		}
		
	}
	
	public final static class TutorialFragment extends BaseFragment {
		
		/**
		 * The layout id goes into the arguments so FragmentStatePagerAdapter can recreate the page
		 * after its state is restored.
		 */
		static Fragment newInstance(final int layoutId) {
			TutorialFragment f = new TutorialFragment();
			
			final Bundle args = new Bundle();
			args.putInt("layout", layoutId);
			
			f.setArguments(args);
			
			return f;
		}
		
		@Override
		public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			// Falls back to the first page when there are no arguments, and inflates without a
			// parent, so the root's layout params are not applied.
			return inflater.inflate(getArguments() != null ? getArguments().getInt("layout") : R.layout.tutorial_page_0, null, false);
		}
		
	}
	
	final void updateText(ViewPager view) {
		// A new adapter makes the pager recreate its page fragments, which inflate again with the
		// current language resources, and the indicator is then re-bound to the pager.
		view.setAdapter(new TutorialPagerAdapter(this, getSupportFragmentManager()));
		mPageIndicator.setViewPager(view);
	}
	
	final void chooseLanguage() {
		// After a language change, the pages are rebuilt and both button labels are reset; the
		// skip label becomes "skip" even on the last page.
		LanguageFragment.choose(this, new OnLanguageChangedListener() {
			
			@Override
			public void onLanguageChanged() {
				updateText(sViewPager);
				sSkipButton.setText(R.string.skip);
				mLanguageButton.setText(R.string.language);
			}
		});
		
	}
}
