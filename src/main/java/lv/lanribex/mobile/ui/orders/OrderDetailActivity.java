/*
 * Shows an Order passed in the "order" intent extra, in public or private mode chosen by the
 * "myOrders" boolean extra. The activity creates the fragment, hands it the mode and the order
 * through setters, and only then attaches it. The fragment inflates its layout, looks up views in
 * onViewCreated, and fills them in onActivityCreated. Private mode also reveals an extra section
 * showing term, description and object id.
 */
package lv.lanribex.mobile.ui.orders;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import lv.lanribex.mobile.R;
import lv.lanribex.mobile.models.data.Order;
import lv.lanribex.mobile.ui.core.BaseActivity;

/**
 * An activity representing a single Order detail screen.
 */
public class OrderDetailActivity extends BaseActivity {

    /**
     * The intent extra holding the order to show.
     */
    public static final String EXTRA_ORDER = "order";

    /**
     * True only when the intent carried myOrders=true; the default of false gives PUBLIC mode.
     */
    public boolean mFromMyOrders;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Order order = getIntent().getParcelableExtra(EXTRA_ORDER);
        mFromMyOrders = getIntent().getBooleanExtra("myOrders", false);

        OrderDetailFragment fragment = new OrderDetailFragment();
        // Mode and order are set before setContentView attaches the fragment, so both are in place
        // when onViewCreated and onActivityCreated read them.
        fragment.setMode(mFromMyOrders ? Mode.PRIVATE : Mode.PUBLIC);
        fragment.setOrder(order);

        setContentView(fragment);

        // The action bar is set up after the content, and its title comes from a string resource
        // rather than from the order.
        setupActionBar();
        getSupportActionBar().setTitle(getResources().getString(R.string.oris_order_info_title));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // This ID represents the Home or Up button.
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * PUBLIC shows the number, date, status and identifier; PRIVATE adds the term, description and
     * object id.
     */
    enum Mode {
        PUBLIC,
        PRIVATE
    }

    /**
     * A fragment representing a single Order detail screen.
     *
     */
    public static class OrderDetailFragment extends Fragment {

        public OrderDetailFragment() {
        }

        /**
         * Defaults to PUBLIC, so a fragment never given setMode shows only the basic fields.
         */
        private Mode mMode = Mode.PUBLIC;

        private TextView mOrderNumberView;
        private TextView mOrderDateView;
        private TextView mOrderStatusView;
        private TextView mOrderIdentifier;

        // private
        private TextView mTermView;
        private TextView mDescriptionView;
        private TextView mObjectIdView;

        private Order mOrder;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {


            View rootView = inflater.inflate(R.layout.fragment_order_detail, container, false);

            return rootView;
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            mOrderNumberView = (TextView) view.findViewById(R.id.text_view_order_number);
            mOrderDateView = (TextView) view.findViewById(R.id.text_view_order_date);
            mOrderStatusView = (TextView) view.findViewById(R.id.text_view_order_status);
            mOrderIdentifier = (TextView) view.findViewById(R.id.text_view_order_identifier);

            // These three views are looked up only in PRIVATE mode and otherwise stay null;
            // onActivityCreated tests the same mode before using them, so the mode must not change
            // between the two calls.
            if (mMode == Mode.PRIVATE) {
                mTermView = (TextView) view.findViewById(R.id.text_view_order_term);
                mDescriptionView = (TextView) view.findViewById(R.id.text_view_order_description);
                mObjectIdView = (TextView) view.findViewById(R.id.text_view_order_object_id);

                // Shown only here; in PUBLIC mode this section keeps whatever visibility the
                // layout gives it.
                view.findViewById(R.id.layout_order_extra_data).setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            // mOrder must have been set through setOrder; the order number is formatted through
            // the oris_order_detail_number string resource.
            mOrderNumberView.setText(getString(R.string.oris_order_detail_number, mOrder.getOrderNumber()));

            String orderDate = mOrder.getPlannedDate();
            // Example: a null planned date is shown as "-", while the other fields are passed to
            // setText as they are.
            if (orderDate == null) orderDate = "-";

            mOrderDateView.setText(orderDate);
            mOrderStatusView.setText(mOrder.getStatus());
            mOrderIdentifier.setText(mOrder.getIdentificator());

            if (mMode == Mode.PRIVATE) {
                mTermView.setText(mOrder.getOrderOutDate());
                mDescriptionView.setText(mOrder.getServiceName());
                mObjectIdView.setText(mOrder.getServiceObjectIdentificator());
            }
        }

        /**
         * Must be called before the fragment's view is created, since onViewCreated reads mMode
         * only once.
         */
        public void setMode(Mode mode) {
            mMode = mode;
        }

        public void setOrder(Order order) {
            mOrder = order;
        }
    }
}
