/*
 * Lists the user's order history from the server, filtered by the values HistoryFilterActivity
 * saves in AppSettings. Each load builds GetUserHistoryCommand params, adding a search key only
 * for a non-empty filter text or a service group other than -1, and hands them to a
 * BaseCommandListLoader. While the fragment is resumed, a payment-success broadcast clears the
 * list and reloads it. An empty result shows a message that depends on whether any filter is set,
 * and tapping a row opens HistoryDetailsActivity for that order.
 */
package lv.lanribex.mobile.ui.orders;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import lv.lanribex.mobile.R;
import lv.lanribex.mobile.api.GetUserHistoryCommand;
import lv.lanribex.mobile.models.data.OrderData;
import lv.lanribex.mobile.storage.AppSettings;
import lv.lanribex.mobile.ui.HistoryDetailsActivity;
import lv.lanribex.mobile.ui.adapters.HistoryAdapter;
import lv.lanribex.mobile.ui.core.BaseCommandListLoader;
import lv.lanribex.mobile.ui.core.BaseListFragment;

public class MyHistoryFragment extends BaseListFragment<OrderData> {

    /**
     * Registered in onResume and unregistered in onPause, so broadcasts sent while paused are
     * missed; the two calls must stay paired, since unregistering a receiver that is not
     * registered throws IllegalArgumentException.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            restarLoader();
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(mReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().registerReceiver(mReceiver, new IntentFilter("lv.lanribex.mobile.intent.action.PAYMENT_SUCCESS_REFRESH"));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

       setAdapter(new HistoryAdapter(getActivity()));
    }

    @Override
    public Loader<List<OrderData>> onCreateLoader(int id, Bundle args) {
        GetUserHistoryCommand.Params params = new GetUserHistoryCommand.Params(onCreateParams());
        params.setLanguage(getContainedActivity().getLanguage());

        if (!AppSettings.getInstance().getHistoryEventId().equals(""))
            params.setParam("search[id]", AppSettings.getInstance().getHistoryEventId());
        if (!AppSettings.getInstance().getHistoryUser().equals(""))
            params.setParam("search[person_name]", AppSettings.getInstance().getHistoryUser());
        if (!AppSettings.getInstance().getHistoryClientId().equals(""))
            params.setParam("search[client_identificator]", AppSettings.getInstance().getHistoryClientId());
        if (!AppSettings.getInstance().getHistoryDateFrom().equals(""))
            params.setParam("search[created_at][from]", AppSettings.getInstance().getHistoryDateFrom());
        if (!AppSettings.getInstance().getHistoryDateTo().equals(""))
            params.setParam("search[created_at][to]", AppSettings.getInstance().getHistoryDateTo());
        if (!AppSettings.getInstance().getHistoryRelatedOrders().equals(""))
            params.setParam("search[pais_order_nr]", AppSettings.getInstance().getHistoryRelatedOrders());
        // -1 is the no-group value the filter screen saves, so only a chosen group adds
        // services_group_id.
        if (AppSettings.getInstance().getHistoryServiceName() != -1)
            params.setParam("search[services_group_id]", String.valueOf(AppSettings.getInstance().getHistoryServiceName()));

        return new BaseCommandListLoader<OrderData>(getActivity(), new GetUserHistoryCommand(),
                params) {
        };
    }

    /**
     * Repeats the checks of onCreateLoader, so a new filter field must be added in both places for
     * the empty message to stay right.
     */
    private boolean isFilterEmpty(){
        return (
                (AppSettings.getInstance().getHistoryEventId().equals("")) &&
                (AppSettings.getInstance().getHistoryUser().equals("")) &&
                (AppSettings.getInstance().getHistoryClientId().equals("")) &&
                        (AppSettings.getInstance().getHistoryDateFrom().equals("")) &&
                (AppSettings.getInstance().getHistoryDateTo().equals("")) &&
                (AppSettings.getInstance().getHistoryRelatedOrders().equals("")) &&
                        (AppSettings.getInstance().getHistoryServiceName() == -1)
                );
    }

    @Override
    public void onLoadFinished(Loader<List<OrderData>> loader, List<OrderData> data) {
        // if data were empty, configure special views
        if (data.size() == 0) {
            View layout = LayoutInflater.from(getActivity()).inflate(R.layout.empty_order_item, null);
            TextView empty_text = (TextView) layout.findViewById(R.id.empty_order_item_text);
            // With no filter set the text is no_history; with any value set it is
            // no_history_filtered.
            empty_text.setText(isFilterEmpty() ? R.string.no_history : R.string.no_history_filtered);
            setEmptyView(layout);
        }

        super.onLoadFinished(loader, data);
    }

    /**
     * Clears the rows and hides the list before restarting loader id 0, so old results are not
     * shown while loading; restartLoader calls onCreateLoader again, which rereads AppSettings, so
     * a changed filter takes effect.
     */
    @Override
    public void restarLoader() {
        clearAdapter();
        super.setListShown(false);
        getLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The whole order goes as EXTRA_ORDER_DATA and its id goes again under history_id.
        OrderData data = (OrderData) l.getItemAtPosition(position);
        Intent intent = new Intent(getActivity(), HistoryDetailsActivity.class);
        intent.putExtra(HistoryDetailsActivity.EXTRA_ORDER_DATA, data);
        intent.putExtra("history_id", data.getId());
        startActivity(intent);

    }
}
