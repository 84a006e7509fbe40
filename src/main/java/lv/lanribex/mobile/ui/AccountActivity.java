/*
 * Shows the user's account orders in two tabs, a history list and an orders list, swapped into one
 * fragment container. onCreate reads the stored rights to decide which tabs are visible and
 * selects one. It also asks GetServiceGroups to load service groups for the current session.
 * selectTab records the selected tab in mSelectedTab, which the filter and refresh menu items
 * read. The filter screens are started with request codes 1 and 2; onActivityResult reselects the
 * matching tab and restarts its loader. Leaving by back clears the stored filters.
 */
package lv.lanribex.mobile.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.List;

import lv.lanribex.mobile.R;
import lv.lanribex.mobile.core.App;
import lv.lanribex.mobile.helpers.Utils;
import lv.lanribex.mobile.models.data.Right;
import lv.lanribex.mobile.storage.AppSettings;
import lv.lanribex.mobile.ui.core.BaseActivity;
import lv.lanribex.mobile.ui.core.BaseListFragment;
import lv.lanribex.mobile.ui.orders.GetServiceGroups;
import lv.lanribex.mobile.ui.orders.HistoryFilterActivity;
import lv.lanribex.mobile.ui.orders.MyHistoryFragment;
import lv.lanribex.mobile.ui.orders.MyOrdersFragment;
import lv.lanribex.mobile.ui.orders.OrdersInSlsFilterActivity;

public class AccountActivity extends BaseActivity {
	FragmentManager fragmentManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_account);
		
		// The tabs and tabs_info arrays and both listeners are field initializers, so they already
		// exist here even though they are declared below.
		for (int item : tabs)
            findViewById(item).setOnClickListener(mOnTabSelectListener);
		for (int item : tabs_info)
            findViewById(item).setOnClickListener(mOnTabInfoSelectListener);
		
		// This must be set before selectTab runs below, because selectTab uses fragmentManager to
		// replace the fragment.
		fragmentManager = getSupportFragmentManager();
		
		setupActionBar();
		getLanguage();
		String title = getString(R.string.btnSlsOrders);
        getSupportActionBar().setTitle(title);
        
        List<Right> rights = AppSettings.getInstance().getRights();
        boolean rightOrders = Utils.checkRight(rights, "user_orders", Right.RIGHT_IGNORE, Right.RIGHT_IGNORE);
        boolean rightPaisOrders = Utils.checkRight(rights, "pais_order_parts", Right.RIGHT_IGNORE, Right.RIGHT_IGNORE);
        // With only "user_orders" the second tab is hidden and the first takes weight 2 to fill
        // the row. With only "pais_order_parts" the reverse happens. With both rights or neither,
        // both tabs stay and the first is selected.
        if(rightOrders && !rightPaisOrders) {
        	findViewById(tabs[1]).setVisibility(View.GONE);
        	findViewById(tabs[0]).setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 2f));
        	selectTab(tabs[0]);
        }
        else if(rightPaisOrders && !rightOrders) {
        	findViewById(tabs[0]).setVisibility(View.GONE);
        	findViewById(tabs[1]).setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 2f));
        	selectTab(tabs[1]);
        }
        else
        	selectTab(tabs[0]);
        
		GetServiceGroups.getInstance().getServiceGroups(AppSettings.getInstance().getSessionId(), null);
	}

	/**
	 * Colors every tab and replaces the container only for the tab whose id matches. Index 0 gets
	 * MyHistoryFragment and index 1 gets MyOrdersFragment, each a new instance even when the same
	 * tab is reselected. An id matching no tab still sets mSelectedTab, but every tab is left
	 * unselected.
	 */
	final void selectTab(int select) {
        this.mSelectedTab = select;
        for (int i = 0; i < tabs.length; i++) {
            final int tab = tabs[i];
            final View view = findViewById(tab);
            if (tab == select) {
                view.setBackgroundColor(getResources().getColor(R.color.colorTabSelected));
                FragmentTransaction ft = fragmentManager.beginTransaction();
                if(i == 0)
                	ft.replace(R.id.fragmentContainerAcc, new MyHistoryFragment());
                else
                	ft.replace(R.id.fragmentContainerAcc, new MyOrdersFragment());
                ft.commit();
                // Executing the transaction at once lets findFragmentById in the refresh and
                // result handlers see the new fragment straight away.
                getSupportFragmentManager().executePendingTransactions();
                	
            } else {
            	view.setBackgroundColor(getResources().getColor(R.color.colorTabUnselected));
                
            }
        }
    }

    /**
     * Both info buttons share one dialog. Any id other than the first info button shows the orders
     * description.
     */
    final void selectTabInfo(int select) {

    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.info_title);
		if(select == tabs_info[0]) {
			builder.setMessage(R.string.ONL_CLIENT_ORDERS_descr);
		}
		else {
			builder.setMessage(R.string.PAIS_ORDERS_descr);
		}
		builder.setCancelable(true);
		builder.setPositiveButton(2131099708, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();		            					   
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
    }
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_my_acc, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			return true;
		case R.id.filter:
			// While mSelectedTab is still -1, filter and refresh do nothing and still report the
			// item as handled.
			if(mSelectedTab == tabs[0])
				startActivityForResult(new Intent(this, HistoryFilterActivity.class), 1);
			else if(mSelectedTab == tabs[1])
				startActivityForResult(new Intent(this, OrdersInSlsFilterActivity.class), 2);
			return true;
		case R.id.refresh:
			if(mSelectedTab == tabs[0]) {
				// The cast relies on selectTab having placed the history fragment for tab 0.
				MyHistoryFragment hFragment = (MyHistoryFragment) fragmentManager.findFragmentById(R.id.fragmentContainerAcc);
				hFragment.restarLoader();
			}
			if(mSelectedTab == tabs[1]) {
				MyOrdersFragment hFragment = (MyOrdersFragment) fragmentManager.findFragmentById(R.id.fragmentContainerAcc);
				hFragment.restarLoader();
			}
				
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	private <T extends BaseListFragment> void restartLoaderForFragment (T fragment) {}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reselecting the tab puts a fresh fragment in the container, even when the filter screen
		// was cancelled. The loader is restarted only on RESULT_OK, so the new filters are
		// applied.
		if (requestCode == 1) {
            try {
                selectTab(tabs[0]);
            } catch (Exception e) {
                //do nothing
            }
			if (resultCode == RESULT_OK) {
				try {
					BaseListFragment frag = (BaseListFragment) fragmentManager.findFragmentById(R.id.fragmentContainerAcc);
					frag.restarLoader();
				}
				catch (ClassCastException e) {
					if (App.DEBUG) e.printStackTrace();
				}
			}
        }
        if (requestCode == 2) {
            try {
                selectTab(tabs[1]);
            } catch (Exception e) {
                //do nothing
            }
            if (resultCode == RESULT_OK) {
                try {
                    BaseListFragment frag = (BaseListFragment) fragmentManager.findFragmentById(R.id.fragmentContainerAcc);
                    frag.restarLoader();
                }
                catch (ClassCastException e) {
                    if (App.DEBUG) e.printStackTrace();
                }
            }
        }
    }

	private final int[] tabs = { R.id.btnClietOrder, R.id.btnPaisOrder };
	private final int[] tabs_info = { R.id.btnClietOrderI, R.id.btnPaisOrderI };
	
	/**
	 * Starts at -1, which matches neither tab id, until selectTab runs.
	 */
	private int mSelectedTab = -1;
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The Up button also goes through this method, so either way out clears the filters in
		// AppSettings.
		AppSettings.getInstance().clearFilters();
	}
	
	private final View.OnClickListener mOnTabSelectListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			selectTab(v.getId());
		}
	};
	
	private final View.OnClickListener mOnTabInfoSelectListener= new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			selectTabInfo(v.getId());
		}
	};
}
