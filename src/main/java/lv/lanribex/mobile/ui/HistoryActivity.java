/*
 * Shows the signed-in user's order history, or a session-expired screen when AppSettings holds no
 * session id. The list fragment loads orders through a BaseCommandListLoader that runs
 * GetUserHistoryCommand with the session id and the activity's language. It shows them through a
 * HistoryAdapter and, on a tap, opens HistoryDetailsActivity with the chosen order.
 */
package lv.lanribex.mobile.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.List;

import lv.lanribex.mobile.R;
import lv.lanribex.mobile.api.GetUserHistoryCommand;
import lv.lanribex.mobile.models.data.OrderData;
import lv.lanribex.mobile.storage.AppSettings;
import lv.lanribex.mobile.ui.adapters.HistoryAdapter;
import lv.lanribex.mobile.ui.core.BaseActivity;
import lv.lanribex.mobile.ui.core.BaseCommandListLoader;
import lv.lanribex.mobile.ui.core.BaseFragment;
import lv.lanribex.mobile.ui.core.BaseListFragment;

public class HistoryActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle saved) {
        super.onCreate(saved);

	// A null session id selects ErrorFragment, because the history request is built from the
	// session id. The choice is made once, when the activity is created.
	Fragment fragment = AppSettings.getInstance().getSessionId() == null ? new ErrorFragment() : new UserOrderListFragment();

        setContentView(fragment);

	setupActionBar();

	String lang = getLanguage();
	String title = null;
	// Every branch, including any language other than en and ru, sets the same title.
	if (lang.equals("en")) {
	    title = "ORDERS HISTORY";
	} else if (lang.equals("ru")) {
	    title = "ORDERS HISTORY";
	} else {
	    title = "ORDERS HISTORY";
	}
	getSupportActionBar().setTitle(title);
    }

    public static class UserOrderListFragment extends BaseListFragment<OrderData> {

        @Override
        public Loader<List<OrderData>> onCreateLoader(int id, Bundle args) {
	    AppSettings settings = AppSettings.getInstance();

	    // The session id is read when the loader is created, and the language comes from the
	    // containing activity, not from AppSettings.
	    GetUserHistoryCommand.Params params = new GetUserHistoryCommand.Params(settings.getSessionId());
	    params.setLanguage(this.getContainedActivity().getLanguage());
	    return new BaseCommandListLoader<OrderData>(getActivity(), new GetUserHistoryCommand(), params){
            };
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            // The adapter is set here, once the activity exists, because HistoryAdapter is built
            // from getActivity().
            setAdapter(new HistoryAdapter(getActivity()));
	}

        @Override
        public void onLoadFinished(Loader<List<OrderData>> loader,  List<OrderData> data) {
	    super.onLoadFinished(loader, data);
	    // After the base class has handled the data, an empty result installs the state_empty
	    // layout as the list's empty view.
	    if (data.size() == 0) {
		setEmptyView( LayoutInflater.from(getActivity()).inflate(R.layout.state_empty, null) );
	    }
        }

        @Override
        public void onListItemClick(ListView l, View v, int position, long id) {
            // The clicked order is passed whole to the details screen under EXTRA_ORDER_DATA, its id
            // under EXTRA_HISTORY_ID.
            OrderData item = (OrderData) l.getItemAtPosition(position);

            Intent intent = new Intent(getActivity(), HistoryDetailsActivity.class);
            intent.putExtra(HistoryDetailsActivity.EXTRA_ORDER_DATA, item);
            intent.putExtra(HistoryDetailsActivity.EXTRA_HISTORY_ID, item.getId());
            
            startActivity(intent);
        }

        @Override
        public void restarLoader() {
        }
    }

    /**
     * Shown in place of the list when no session id is stored; it only inflates the
     * state_session_expired layout.
     */
    public static final class ErrorFragment extends BaseFragment {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.state_session_expired, null, false);
        }
    }
    
}
