/*
 * Lists orders fetched by a GetOrdersInSlsListCommand that runs inside a BaseCommandListLoader.
 * The search criteria come from one of two places: the "order_id" fragment argument read in
 * onCreate, or, when that argument is absent, the non-blank filter values held in the AppSettings
 * singleton. When a load returns no rows, the empty-list message depends on whether any stored
 * filter is set. Tapping a row opens OrderInSlsDetailActivity with the order and an id string.
 * restarLoader clears the list and reloads it using the current settings.
 */
package lv.lanribex.mobile.ui.orders;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import lv.lanribex.mobile.R;
import lv.lanribex.mobile.api.GetOrdersInSlsListCommand;
import lv.lanribex.mobile.models.data.OrderInSls;
import lv.lanribex.mobile.storage.AppSettings;
import lv.lanribex.mobile.ui.adapters.SearchOrdersInSlsAdapter;
import lv.lanribex.mobile.ui.core.BaseCommandListLoader;
import lv.lanribex.mobile.ui.core.BaseListFragment;

/**
 * A fragment listing the user's orders, filtered by the stored search settings
 * or by a single order number passed as an argument.
 */
public class MyOrdersFragment extends BaseListFragment<OrderInSls> {

    /**
     * Order number taken from the fragment arguments; when non-null, it replaces every stored
     * filter in onCreateLoader.
     */
    private String searchId;

    public MyOrdersFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Bundle.getString returns null for a missing key, so searchId stays null and the
            // stored filters are used instead.
            searchId = getArguments().getString("order_id");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Done here because the adapter needs the hosting activity and the inherited listView.
        setAdapter(new SearchOrdersInSlsAdapter(getActivity(),listView));
    }

    @Override
    public Loader<List<OrderInSls>> onCreateLoader(int id, Bundle args) {
        // The loader id and args are ignored, so every restart builds its parameters from the
        // current searchId and settings, starting from the base class's onCreateParams.
        GetOrdersInSlsListCommand.Params params = new GetOrdersInSlsListCommand.Params(onCreateParams());

        params.setLanguage(getContainedActivity().getLanguage());

        // Example: with argument "123", only search[order_number]=123 is sent, even if date or
        // status filters are stored.
        if (searchId != null) {
            params.setParam("search[order_number]", searchId);
        } else {
            // Blank settings are skipped so that no empty filter is sent; each getter must return
            // non-null, because equals is called on its result.
            if (!AppSettings.getInstance().getOrderId().equals(""))
                params.setParam("search[order_number]", AppSettings.getInstance().getOrderId());
            if (!AppSettings.getInstance().getOrderDateFrom().equals(""))
                params.setParam("search[order_out_date_from]", AppSettings.getInstance().getOrderDateFrom());
            if (!AppSettings.getInstance().getOrderDateTo().equals(""))
                params.setParam("search[order_out_date_to]", AppSettings.getInstance().getOrderDateTo());
            if (!AppSettings.getInstance().getOrderObjectIdentificator().equals(""))
                params.setParam("search[service_object_identificator]", AppSettings.getInstance().getOrderObjectIdentificator());
            if (!AppSettings.getInstance().getOrderUserOrderId().equals(""))
                params.setParam("search[user_order_id]", AppSettings.getInstance().getOrderUserOrderId());
            // Status uses "-" as its "no filter" value rather than an empty string, so any other
            // value, including "", is sent.
            if (!AppSettings.getInstance().getOrderStatus().equals("-"))
                params.setParam("search[status]", AppSettings.getInstance().getOrderStatus());
        }

        return new BaseCommandListLoader<OrderInSls>(getActivity(), new GetOrdersInSlsListCommand(), params);
    }

    /**
     * Uses the same tests as onCreateLoader: true only when none of the six stored filters would
     * be sent. The searchId argument is not considered.
     */
    private boolean isFilterEmpty() {
        return AppSettings.getInstance().getOrderId().equals("") &&
               AppSettings.getInstance().getOrderDateFrom().equals("") &&
               AppSettings.getInstance().getOrderDateTo().equals("") &&
               AppSettings.getInstance().getOrderObjectIdentificator().equals("") &&
               AppSettings.getInstance().getOrderUserOrderId().equals("") &&
               AppSettings.getInstance().getOrderStatus().equals("-");
    }

    @Override
    public void onLoadFinished(Loader<List<OrderInSls>> loader, List<OrderInSls> data) {
        // data must be non-null. The empty view is installed before super.onLoadFinished receives
        // the list.
        if(data.size() == 0) {
            View emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.empty_list_view, null);
            TextView tv = (TextView) emptyView.findViewById(R.id.empty_list_message);
            // Example: all text filters blank and status "-" gives oris_empty_list; a single date
            // set gives oris_no_items_with_filter.
            tv.setText(isFilterEmpty() ? R.string.oris_empty_list : R.string.oris_no_items_with_filter);
            setEmptyView(emptyView);
        }

        super.onLoadFinished(loader, data);
    }
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        OrderInSls order = (OrderInSls) l.getItemAtPosition(position);

        Intent intent = new Intent(getActivity(), OrderInSlsDetailActivity.class);
        intent.putExtra("order", order);

        // Prefers a non-empty identificator; otherwise falls back to the order number, so
        // identificator "" with order number 57 sends "57".
        String orderId = order.getIdentificator() != null && order.getIdentificator().length()>0
                ? order.getIdentificator()
                : String.valueOf(order.getOrderNumber());
        intent.putExtra("order_id", orderId);

        startActivity(intent);
    }

    /**
     * Clears the old rows and hides the list before restarting loader 0; restartLoader calls
     * onCreateLoader again, which rereads AppSettings.
     */
    @Override
    public void restarLoader(){
        clearAdapter();
        this.setListShown(false);
        getLoaderManager().restartLoader(0, null, this);
    }
}
