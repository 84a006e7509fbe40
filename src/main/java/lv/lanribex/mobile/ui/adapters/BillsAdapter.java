/*
 * Renders each BillData as a list row with date, number, amount, term and state, and shows a pay
 * button only when the bill's status is neither "paid" nor "pending". Tapping pay opens a progress
 * dialog and asks BillPaymentInitializer to start a payment. The Handler passed to it then either
 * shows an error dialog or opens MarketActivity with the payment and bill identifiers. Child views
 * are cached per row through ViewHolder, so recycled rows skip repeated lookups. The
 * progressDialog field is shared by all rows and holds whichever dialog was opened last.
 */
package lv.lanribex.mobile.ui.adapters;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import lv.lanribex.mobile.R;
import lv.lanribex.mobile.models.InitializePaymentResponse;
import lv.lanribex.mobile.models.data.BillData;
import lv.lanribex.mobile.ui.authorize.AuthorizeActivity;
import lv.lanribex.mobile.ui.core.BaseFragment;
import lv.lanribex.mobile.ui.market.BillPaymentInitializer;
import lv.lanribex.mobile.ui.market.MarketActivity;

public class BillsAdapter extends ArrayAdapter<BillData>
{
  BaseFragment mFragment;
  Context      mContext;
  String       mOrderId;

  ProgressDialog progressDialog;

  public BillsAdapter(Context context, BaseFragment fragment, String orderId)
  {
    // Passes 0 as the layout resource because getView inflates its own layout and never relies on
    // ArrayAdapter's default row creation.
    super(context, 0);
    mContext = context;
    mFragment = fragment;
    mOrderId = orderId;
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent)
  {
    // Reuses a recycled row when given one; a new row gets its SparseArray tag on the first
    // ViewHolder.get call below.
    if (convertView == null) {
      convertView = View.inflate(getContext(), R.layout.adapter_bill_item, null);
    }
    TextView textViewDate = ViewHolder.get(convertView, R.id.textViewDate);
    TextView textViewNumber = ViewHolder.get(convertView, R.id.textViewNumber);
    TextView textViewAmount = ViewHolder.get(convertView, R.id.textViewAmount);
    TextView textViewTerm = ViewHolder.get(convertView, R.id.textViewTerm);
    TextView textViewState = ViewHolder.get(convertView, R.id.textViewState);
    Button payButton = ViewHolder.get(convertView, R.id.buttonPay);
    final BillData item = getItem(position);
    textViewDate.setText(mContext.getString(R.string.bill_order_date, item.getDate()));
    textViewNumber.setText(mContext.getString(R.string.bill_number, getStringValue(item.getBillNumber())));
    textViewAmount.setText(mContext.getString(R.string.bill_amount, getStringValue(item.getAmount())));
    textViewTerm.setText(mContext.getString(R.string.bill_term, getStringValue(item.getTerm())));
    // A null status becomes "-" through getStringValue and matches neither string, so such bills
    // fall into the unpaid branch and get a pay button.
    if ("paid".equals(getStringValue(item.getPaidStatus())) || "pending".equals(getStringValue(item.getPaidStatus()))) {
      String message =  "paid".equals(getStringValue(item.getPaidStatus()))  ? getContext().getString(R.string.bill_state_paid) : getContext().getString(R.string.bill_state_pending);
      payButton.setVisibility(View.GONE);
      textViewState.setVisibility(View.VISIBLE);
      textViewState.setText(mContext.getString(R.string.bill_state, message));
    } else {
      // Sets the button back to VISIBLE because a recycled row may come from the paid branch,
      // which hid it.
      payButton.setVisibility(View.VISIBLE);
      textViewState.setText(mContext.getString(R.string.bill_state, getContext().getString(R.string.bill_state_not_paid)));
      payButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Stored in the field so the handler below can dismiss it when the payment call answers.
          progressDialog = ProgressDialog.show(mContext, "Lanribex.lv", mContext.getString(R.string.progress_dialog_loading), true);

          new BillPaymentInitializer(mFragment, new Handler() {
            @Override
            public void handleMessage(Message msg) {
              progressDialog.dismiss();
              final InitializePaymentResponse response = (InitializePaymentResponse) msg.obj;
              // Counts as success only when what equals 1 and the response carries a transaction
              // id; otherwise an error dialog shows the response message, or no message when the
              // response is null.
              if (msg.what != 1 || response == null || response.getTransactionId() == null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle(R.string.error_title)
                    .setMessage(response != null ? response.getMessage() : null);
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                  }
                });
                builder.setCancelable(false);
                builder.create().show();
              } else {
                // Hands MarketActivity the payment URL and transaction id together with this
                // adapter's order id, the bill id and a fromBills flag.
                Intent intent = new Intent(mContext, MarketActivity.class);
                intent.setAction(AuthorizeActivity.INTENT_TO_BUY);
                intent.putExtra("url", response.getUrl());
                intent.putExtra("transactionId", response.getTransactionId());
                intent.putExtra("fromBills", true);
                intent.putExtra("billOrderId", mOrderId);
                intent.putExtra("billId", item.getId());
                mContext.startActivity(intent);
              }
            }
          }).initPayment("viss", item.getOrderId(), item.getId());
        }
      });
    }
    return convertView;
  }

  /**
   * Substitutes "-" for null so the formatted strings show a dash instead of "null"; non-null
   * values pass through unchanged.
   */
  private Object getStringValue(Object obj)
  {
    if (obj == null) {
      return "-";
    } else {
      return obj;
    }
  }

  public static class ViewHolder
  {
    // Caches looked-up child views in the row view's tag
    @SuppressWarnings("unchecked")
    public static <T extends View> T get(View view, int id)
    {
      // The row's tag must be unset or already this SparseArray, since any other tag object fails
      // this cast.
      SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
      if (viewHolder == null) {
        viewHolder = new SparseArray<View>();
        view.setTag(viewHolder);
      }
      View childView = viewHolder.get(id);
      if (childView == null) {
        childView = view.findViewById(id);
        // A null lookup result is stored too, but it reads back as null, so the next call runs
        // findViewById again.
        viewHolder.put(id, childView);
      }
      // Unchecked cast: asking for the wrong view type fails with ClassCastException where the
      // result is assigned.
      return (T) childView;
    }
  }

}
