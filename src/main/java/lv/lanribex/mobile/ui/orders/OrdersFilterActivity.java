/*
 * Builds a search form for orders and turns the entered criteria into an Intent that opens
 * OrdersActivity with the action "search". The fragment fills a label-to-status map when its view
 * is created, shows those labels in a spinner, and wires two calendar icons to a shared
 * date-picker dialog. The dialog writes the chosen date back through two static EditText fields
 * that the fragment assigns in onViewCreated, so those fields must be set before a picker can
 * report a date. On submit, valid() checks the entries, and only non-empty criteria become Intent
 * extras.
 */
package lv.lanribex.mobile.ui.orders;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lv.lanribex.mobile.R;
import lv.lanribex.mobile.ui.core.BaseActivity;

/**
 * Activity which displays filter screen for order list
 * It starts {@link lv.lanribex.mobile.ui.orders.OrdersActivity} if a filter is set.
 */
public class OrdersFilterActivity extends BaseActivity {

	@Override
	protected void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(new OrderFilterFragment());
		setupActionBar();
	}

	/**
	 * A fragment representing filter options for the order list
	 *
	 * It starts {@link lv.lanribex.mobile.ui.orders.OrdersActivity} with parameters defined
	 */
	public static class OrderFilterFragment extends Fragment {

		EditText mOrderIndicator;

		TextView mOrderNumberView;

		private TextView mTermView, mDescriptionView, mObjectIdView;

		Spinner mOrderStatusView;

		/**
		 * Maps each localized status label shown in the spinner to the STATUS value sent as the
		 * "OrderStatus" extra; "-" maps to EMPTY and stands for no status chosen.
		 */
		final Map<String, OrdersInSlsFilterActivity.STATUS> order_status = new HashMap<>();


		@Override
		public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			// Filled here rather than at construction because the labels come from getResources(),
			// which needs the fragment attached; running onCreateView again overwrites the same
			// keys instead of adding more.
			order_status.put("-", OrdersInSlsFilterActivity.STATUS.EMPTY);
			order_status.put(getResources().getString(R.string.order_status_approved), OrdersInSlsFilterActivity.STATUS.APPROVED);
			order_status.put(getResources().getString(R.string.order_status_suspended), OrdersInSlsFilterActivity.STATUS.SUSPENDED);
			order_status.put(getResources().getString(R.string.order_status_deleted), OrdersInSlsFilterActivity.STATUS.DELETED);
			order_status.put(getResources().getString(R.string.order_status_delivered), OrdersInSlsFilterActivity.STATUS.DELIVERED);
			order_status.put(getResources().getString(R.string.order_status_ready), OrdersInSlsFilterActivity.STATUS.READY_TO_DELIVERY);
			order_status.put(getResources().getString(R.string.order_status_new), OrdersInSlsFilterActivity.STATUS.NEW);
			order_status.put(getResources().getString(R.string.order_status_accepted), OrdersInSlsFilterActivity.STATUS.ACCEPTED);
			// Inflated without a parent, so the root's XML layout params are not resolved against
			// the container.
			return inflater.inflate(R.layout.fragment_order_filter, null, false);
		}

		@Override
		public void onViewCreated (View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);
			mOrderNumberView = (TextView) view.findViewById(R.id.ordersFilterText);

			mOrderStatusView = (Spinner) view.findViewById(R.id.ordersFilterStatusSpinner);
			List<String> arrayList = new ArrayList<>();
			// HashMap key order is unspecified, so the spinner's label order can differ from the
			// order of the put calls above.
			arrayList.addAll(order_status.keySet());
			// Inserting "-" at index 0 makes it the spinner's initial selection, which valid() and
			// the submit handler treat as no status filter.
			arrayList.add(0, "-");
			ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>
					(getActivity(), android.R.layout.simple_spinner_dropdown_item, arrayList);
			mOrderStatusView.setAdapter(spinnerArrayAdapter);

			mDateFrom = (EditText) view.findViewById(R.id.ordersFilterDateFromText);
			mDateTo = (EditText) view.findViewById(R.id.ordersFilterDateToText);

			// Setup Date To picker dialog
			view.findViewById(R.id.ordersFilterDateToIcon).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick (View v) {
					// Both icons open the same dialog class; only the tag passed to show() tells
					// onDateSet which field to fill.
					DialogFragment newFragment = new DatePickerFragment();
					newFragment.show(getActivity().getSupportFragmentManager(), "datePickerTo");
				}
			});

			// Setup Date From picker dialog
			view.findViewById(R.id.ordersFilterDateFromIcon).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick (View v) {
					DialogFragment newFragment = new DatePickerFragment();
					newFragment.show(getActivity().getSupportFragmentManager(), "datePickerFrom");
				}
			});

			mOrderIndicator = (EditText) view.findViewById(R.id.ordersFilterIdentificatorText);
			mTermView = (TextView) view.findViewById(R.id.ordersFilterTermText);
			mDescriptionView = (TextView) view.findViewById(R.id.ordersFilterDescriptionText);
			mObjectIdView = (TextView) view.findViewById(R.id.ordersFilterObjectIdText);

			view.findViewById(android.R.id.button1).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick (View v) {
					if (valid()) {
						Intent intent = new Intent(getActivity(), OrdersActivity.class);
						intent.setAction("search");

						// Each criterion is added only when non-empty, so OrdersActivity receives
						// just the extras the user filled in, and an empty field adds no key at
						// all.
						if (!mOrderNumberView.getText().toString().equals(""))
							intent.putExtra("OrderNumber",
									mOrderNumberView.getText().toString());
						if (!mDateFrom.getText().toString().equals(""))
							intent.putExtra("OrderDateFrom",
									mDateFrom.getText().toString());
						if (!mDateTo.getText().toString().equals(""))
							intent.putExtra("OrderDateTo",
									mDateTo.getText().toString());
						if (!mOrderIndicator.getText().toString().equals(""))
							intent.putExtra("OrderIndentificator",
									mOrderIndicator.getText().toString());
						// The selected label is mapped back to its STATUS through order_status,
						// and the enum travels as a Serializable extra.
						if (mOrderStatusView.getSelectedItem() != null && !mOrderStatusView.getSelectedItem().equals("-"))
							intent.putExtra("OrderStatus", order_status.get(mOrderStatusView.getSelectedItem()));
						startActivity(intent);
					}
				}
			});
		}

		/**
		 * Static so that DatePickerFragment, which holds no reference to this fragment, can write
		 * into them; they point at the views of whichever fragment ran onViewCreated last.
		 */
		static EditText mDateFrom, mDateTo;

		/**
		 * Shows a Toast for the first rule that fails and returns false; it returns true only when
		 * at least one criterion is set and the lengths of the filled fields are accepted.
		 */
		final boolean valid () {
			boolean valid = false;

			// All text fields empty and status "-" together count as no filter at all.
			if (mOrderNumberView.getText().toString().equals("") &&
					mDateFrom.getText().toString().equals("") && mDateTo.getText().toString().equals("") &&
					mOrderIndicator.getText().toString().equals("") && mOrderStatusView.getSelectedItem().toString().equals("-")) {
				Toast.makeText(getActivity(), R.string.order_form_valid_empty, Toast.LENGTH_LONG).show();
			} else if (mOrderNumberView.getText().length() > 0 && mOrderNumberView.getText().length() != 6) {
				Toast.makeText(getActivity(), R.string.order_form_valid_order, Toast.LENGTH_LONG).show();
			} else if (mOrderIndicator.getText().length() > 0 &&
					(mOrderIndicator.getText().length() != 11 && mOrderIndicator.getText().length() != 14 &&
							mOrderIndicator.getText().length() != 17)) {
				// Reached when a non-empty indicator has a length other than 11, 14 or 17; a
				// 12-character value lands here, while a 14-character value passes on to valid =
				// true.
				Toast.makeText(getActivity(), R.string.order_form_valid_indicator, Toast.LENGTH_LONG).show();
			} else
				valid = true;
			return valid;
		}

		@Override
		public void onActivityCreated (Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
		}

		/**
		 * Dialog for picking a filter date.
		 */
		public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

			@Override
			public Dialog onCreateDialog (Bundle savedInstanceState) {
				// Use the current date as the default date in the picker
				final Calendar c = Calendar.getInstance();

				// Calendar.MONTH is zero-based, which matches the month argument DatePickerDialog
				// expects.
				int year = c.get(Calendar.YEAR);
				int month = c.get(Calendar.MONTH);
				int day = c.get(Calendar.DAY_OF_MONTH);

				// Create a new instance of DatePickerDialog and return it
				return new DatePickerDialog(getActivity(), this, year, month, day);
			}

			/**
			 * Set selected date into Filter variables
			 *
			 * @param view Date Picker Dialog
			 * @param year selected by user
			 * @param monthOfYear selected by user, zero-based
			 * @param dayOfMonth selected by user
			 */
			@Override
			public void onDateSet (DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// Converts the zero-based month to 1–12 and zero-pads month and day to two digits,
				// giving text of the form year-MM-dd; monthOfYear 2 and dayOfMonth 5 become "03"
				// and "05".
				String month = Integer.toString(monthOfYear + 1);
				String day = Integer.toString(dayOfMonth);
				if (monthOfYear + 1 < 10)
					month = "0" + month;
				if (dayOfMonth < 10)
					day = "0" + day;
				// The tag from the icon's show() call picks the field, and any tag other than
				// "datePickerFrom" fills the To field.
				if (getTag().equals("datePickerFrom"))
					OrderFilterFragment.mDateFrom.setText(Integer.toString(year) + "-" + month + "-" + day);
				else
					OrderFilterFragment.mDateTo.setText(Integer.toString(year) + "-" + month + "-" + day);
			}
		}
	}

}
