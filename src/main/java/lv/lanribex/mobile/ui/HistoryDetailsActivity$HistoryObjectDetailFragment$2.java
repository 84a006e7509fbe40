package lv.lanribex.mobile.ui;

import android.content.Intent;
import android.view.View;

import lv.lanribex.mobile.models.data.OrderData;

/**
 * Opens MyOrdersInSLSActivity for the related order. It is attached only when getPaisOrderNumber()
 * is non-null.
 */
class HistoryDetailsActivity$HistoryObjectDetailFragment$2
    implements View.OnClickListener
{

    final HistoryDetailsActivity$HistoryObjectDetailFragment fragment;
    final OrderData object;

    public void onClick(View view)
    {
        Intent intent = new Intent(fragment.getActivity(), MyOrdersInSLSActivity.class);
        // The "order_id" key must match the key the receiving activity reads.
        intent.putExtra("order_id", object.getPaisOrderNumber());
        fragment.startActivity(intent);
    }

    HistoryDetailsActivity$HistoryObjectDetailFragment$2(HistoryDetailsActivity$HistoryObjectDetailFragment fragment, OrderData orderdata)
    {
        this.fragment = fragment;
        object = orderdata;
    }
}
