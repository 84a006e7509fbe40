package lv.lanribex.mobile.ui;

import android.content.Intent;
import android.view.View;

import lv.lanribex.mobile.models.data.OrderData;

/**
 * Click handler for the files button. It opens FilesActivity and passes the whole order.
 */
class HistoryDetailsActivity$HistoryObjectDetailFragment$1
    implements View.OnClickListener
{

    final HistoryDetailsActivity$HistoryObjectDetailFragment fragment;
    final OrderData object;

    public void onClick(View view)
    {
        Intent intent = new Intent(fragment.getActivity(), FilesActivity.class);
        // This putExtra overload only accepts OrderData if it is Parcelable or Serializable.
        intent.putExtra(FilesActivity.EXTRA_FILES_DATA, object);
        fragment.startActivity(intent);
    }

    HistoryDetailsActivity$HistoryObjectDetailFragment$1(HistoryDetailsActivity$HistoryObjectDetailFragment fragment, OrderData orderdata)
    {
        this.fragment = fragment;
        object = orderdata;
    }
}
