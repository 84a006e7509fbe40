/*
 * Binds OrderInSls search results into order rows with the view_order_item layout. Like
 * SearchOrdersAdapter, it shows the identificator, planned date and status, but it also holds the
 * LoadMoreListView it feeds. After each row is bound, getView asks that list whether it can scroll
 * and, if so, calls its onLoadMore, so binding rows drives further loading. The list passed to the
 * constructor must be non-null.
 */
package lv.lanribex.mobile.ui.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import lv.lanribex.mobile.R;
import lv.lanribex.mobile.core.App;
import lv.lanribex.mobile.models.data.OrderInSls;
import lv.lanribex.mobile.widgets.LoadMoreListView;

/**
 * <p>
 * List adapter for {@link OrderInSls} search results
 */
public class SearchOrdersInSlsAdapter extends ArrayAdapter<OrderInSls> {

    private Context mContext;
    /**
     * This field is set once in the constructor and dereferenced on every bind for the scroll
     * check.
     */
    private LoadMoreListView mLoadMoreListView;

    public SearchOrdersInSlsAdapter(Context context, LoadMoreListView listView) {
        super(context, 0);
        this.mContext = context;
        mLoadMoreListView = listView;
    }

    @SuppressWarnings("deprecation")
    @SuppressLint({"InflateParams", "DefaultLocale"})
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.view_order_item, null);
        }

        TextView identificatorTV = ViewHolder.get(convertView, R.id.order_upperText);
        // Styling is repeated on every bind so that recycled rows match fresh ones. Padding is in
        // pixels, and 18 is in scaled pixels.
        identificatorTV.setPadding(0, 8, 8, 4);
        identificatorTV.setTextColor(Color.parseColor("#58585B"));
        identificatorTV.setTextSize(18f);
        App app = new App();
        app.TypeFace(identificatorTV, mContext.getAssets(), "fonts/Gotham-Medium.otf");
        TextView plannedDateTV = ViewHolder.get(convertView, R.id.order_lowerText);
        app = new App();
        app.TypeFace(plannedDateTV, mContext.getAssets(), "fonts/Gotham-Book.otf");
        plannedDateTV.setTextColor(Color.parseColor("#58585B"));
        plannedDateTV.setPadding(8, 4, 8, 8);
        TextView statusTV = ViewHolder.get(convertView, R.id.order_rightText);

        OrderInSls order = getItem(position);

        identificatorTV.setText(String.valueOf(order.getIdentificator()));
        String plannedDate = order.getPlannedDate();
        // A null planned date shows as "-" in the orderSearchDate format.
        if (plannedDate == null) {
            plannedDate = "-";
        }
        plannedDateTV.setText(getContext().getString(R.string.orderSearchDate, plannedDate));
        // Status uses the historyStatusTxt format that is shared with the history list.
        statusTV.setText(getContext().getString(R.string.historyStatusTxt, order.getStatus()));

        // Request more items while the list can still scroll
        if (mLoadMoreListView.canViewScroll()) {
            mLoadMoreListView.onLoadMore();
        }

        return convertView;
    }

    /**
     * <p>
     * {@link android.view.View} holder
     */
    public static class ViewHolder {

        /**
         * @param view View to hold
         * @param id   View id
         * @param <T>  Generic view type
         * @return View object
         */
        public static <T extends View> T get(View view, int id) {
            SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
            if (viewHolder == null) {
                viewHolder = new SparseArray<>();
                view.setTag(viewHolder);
            }
            View childView = viewHolder.get(id);
            if (childView == null) {
                childView = view.findViewById(id);
                viewHolder.put(id, childView);
            }
            return (T) childView;
        }
    }
}
