/*
 * Shows a filter form for an order search, loads its values from the AppSettings singleton and
 * saves them back there, then reports back to the activity that started it. The nested fragment
 * fills text fields and a status spinner from the stored settings. The spinner's labels come from
 * a label-to-STATUS map. The confirm button writes every field back, storing the chosen label's
 * STATUS search value, then sets RESULT_OK and finishes. The clear button blanks the fields, the
 * stored settings and the cached dates. Date fields are filled by a dialog fragment that shares
 * static fields with the form, so each picker can be bounded by the date picked in the other.
 */
package lv.lanribex.mobile.ui.orders;

import android.annotation.TargetApi;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MenuItem;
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
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import lv.lanribex.mobile.R;
import lv.lanribex.mobile.storage.AppSettings;
import lv.lanribex.mobile.ui.core.BaseActivity;

/**
 * Hosts the filter fragment, sets the action bar title and treats the Up button as Back.
 */
public class OrdersInSlsFilterActivity extends BaseActivity {

    /**
     * Form fragment that reads and writes the order filter kept in AppSettings; the values persist
     * there between openings of the screen.
     */
    public static class HistoryFilterFragment extends android.support.v4.app.Fragment {
        TextView mOrderNumberView;
        TextView mOrderIdentificatorView;
        /**
         * Static so the static nested DatePickerFragment can write the picked date text; they
         * point at the views of the most recently created form.
         */
        static EditText mDateFrom;
        static EditText mDateTo;
        /**
         * Parsed dates are set only in onDateSet and nulled by the clear button, so date text
         * loaded from settings leaves them null and the pickers unbounded until a date is picked.
         */
        static Date mDateFromD;
        static Date mDateToD;
        Spinner mOrderStatusView;
        /**
         * Maps each spinner label to a STATUS. LinkedHashMap keeps insertion order, which becomes
         * the spinner order, so "-" sits at position 0. The map is static and refilled on each
         * onCreateView; putting an existing key only replaces its value, so labels are not
         * repeated.
         */
        static final Map<String, STATUS> order_status = new LinkedHashMap<>();
        TextView mRelatedOrderView;
        private TextView mUserView;
        private EditText mOrderIndicator;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            // "-" must be inserted first: it maps to EMPTY, whose search value "-" is also what
            // the clear button stores.
            order_status.put("-", STATUS.EMPTY);
            order_status.put(getResources().getString(R.string.status_approved), STATUS.APPROVED);
            order_status.put(getResources().getString(R.string.status_suspended), STATUS.SUSPENDED);
            order_status.put(getResources().getString(R.string.status_deleted), STATUS.DELETED);
            order_status.put(getResources().getString(R.string.status_delivered), STATUS.DELIVERED);
            order_status.put(getResources().getString(R.string.status_ready_for_delivery), STATUS.READY_TO_DELIVERY);
            order_status.put(getResources().getString(R.string.status_new), STATUS.NEW);
            order_status.put(getResources().getString(R.string.status_accepted), STATUS.ACCEPTED);

            return inflater.inflate(R.layout.activity_history_filter_order, null, false);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            // Each field is prefilled from the values stored by the last confirm, so the form
            // reopens showing the active filter.
            mOrderNumberView = (TextView) view.findViewById(R.id.history_filter_order);
            mOrderNumberView.setText(AppSettings.getInstance().getOrderId());

            mOrderIdentificatorView = (TextView) view.findViewById(R.id.history_filter_order_cad);
            mOrderIdentificatorView.setText(AppSettings.getInstance().getOrderObjectIdentificator());

            mRelatedOrderView = (TextView) view.findViewById(R.id.history_filter_order_related);
            mRelatedOrderView.setText(AppSettings.getInstance().getOrderUserOrderId());

            mDateFrom = (EditText) view.findViewById(R.id.history_filter_date_from);
            mDateFrom.setText(AppSettings.getInstance().getOrderDateFrom());

            mDateTo = (EditText) view.findViewById(R.id.history_filter_date_to);
            mDateTo.setText(AppSettings.getInstance().getOrderDateTo());

            mOrderStatusView = (Spinner) view.findViewById(R.id.history_filter_order_status);
            List<String> spinnerArray = new ArrayList<String>();
            spinnerArray.addAll(order_status.keySet());

            // The adapter list is built from the map's key order, so adapter positions match the
            // label order used in the lookup below.
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, spinnerArray);
            mOrderStatusView.setAdapter(adapter);
            // Defaults to "-", then picks the first label whose search value equals the stored
            // status string. For example, a stored "DELETED,STOPPED,INTERRUPTED" selects the
            // deleted label, since that string is DELETED's search value.
            String key = "-";
            for (String s : order_status.keySet()) {
                if (order_status.get(s).searchValue().equals(AppSettings.getInstance().getOrderStatus())) {
                    key = s;
                    break;
                }
            }
            mOrderStatusView.setSelection(adapter.getPosition(key));

            view.findViewById(R.id.history_filter_date_date_to).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The dialog tag tells DatePickerFragment which field to fill and
                            // which bound to apply.
                            DialogFragment newFragment = new DatePickerFragment();
                            newFragment.show(getActivity().getSupportFragmentManager(), "datePickerTo");
                        }
                    }
            );

            view.findViewById(R.id.history_filter_date_date_from).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            DialogFragment newFragment = new DatePickerFragment();
                            newFragment.show(getActivity().getSupportFragmentManager(), "datePickerFrom");
                        }
                    }
            );

            // Looks up the same id as mOrderIdentificatorView, so both fields refer to one widget;
            // valid() reads it through this field.
            mOrderIndicator = (EditText) view.findViewById(R.id.history_filter_order_cad);

            //saving every filter criteria to settings and returning the result to the caller
            view.findViewById(android.R.id.button1).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Text is stored trimmed. The status is stored as its search value,
                            // not its label.
                            AppSettings.getInstance().setOrderId(mOrderNumberView.getText().toString().trim());
                            AppSettings.getInstance().setOrderDateFrom(mDateFrom.getText().toString().trim());
                            AppSettings.getInstance().setOrderDateTo(mDateTo.getText().toString().trim());
                            AppSettings.getInstance().setOrderObjectIdentificator(mOrderIdentificatorView.getText().toString().trim());
                            // getSelectedItem returns the label string, which is the map key.
                            AppSettings.getInstance().setOrderStatus(order_status.get(mOrderStatusView.getSelectedItem()).searchValue());
                            AppSettings.getInstance().setOrderUserOrderId(mRelatedOrderView.getText().toString().trim());
                            // RESULT_OK with the "result" extra tells the starting activity that
                            // new criteria were saved.
                            Intent intent = new Intent();
                            intent.putExtra("result", "Ok");
                            getActivity().setResult(RESULT_OK, intent);
                            getActivity().finish();
                        }
                    }
            );

            view.findViewById(android.R.id.button2).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Clears the fields and the stored settings at once without finishing,
                            // and nulls the cached dates so both pickers lose their bounds.
                            mOrderNumberView.setText("");
                            AppSettings.getInstance().setOrderId("");
                            mDateFrom.setText("");
                            mDateFromD = null;
                            AppSettings.getInstance().setOrderDateFrom("");
                            mDateTo.setText("");
                            mDateToD = null;
                            AppSettings.getInstance().setOrderDateTo("");
                            mOrderIdentificatorView.setText("");
                            AppSettings.getInstance().setOrderObjectIdentificator("");
                            mRelatedOrderView.setText("");
                            AppSettings.getInstance().setOrderUserOrderId("");
                            // Position 0 is the "-" label because it was inserted into the map
                            // first.
                            mOrderStatusView.setSelection(0);
                            AppSettings.getInstance().setOrderStatus("-");
                        }
                    }
            );
        }


        //validates the filter form and shows a message for the first problem found
        private boolean valid() {
            // Checks run in order and only the first failure is shown. First, at least one field
            // must be filled, with the status counting only when it is not "-". Next, the order
            // number must be exactly 6 characters; this check applies even when only other fields
            // are filled. Last, a non-empty identificator must be 11, 14 or 17 characters. For
            // example, an empty number with a date set fails the length check.
            boolean valid = false;

            //checking if there's filled at least one field

            if (mOrderNumberView.getText().toString().equals("") &&
                    mDateFrom.getText().toString().equals("") &&
                    mDateTo.getText().toString().equals("") &&
                    mOrderIndicator.getText().toString().equals("") &&
                    mOrderStatusView.getSelectedItem().toString().equals("-")
                    ) {
                Toast.makeText(getActivity(), R.string.need_to_set_filter, Toast.LENGTH_LONG).show();
            } else if (mOrderNumberView.getText().length() != 6) {
                Toast.makeText(getActivity(), R.string.order_number_invalid, Toast.LENGTH_LONG).show();
            } else if (mOrderIndicator.getText().length() > 0 &&
                    (mOrderIndicator.getText().length() != 11 && mOrderIndicator.getText().length() != 14 && mOrderIndicator.getText().length() != 17)) {
                Toast.makeText(getActivity(), R.string.order_cad_invalid, Toast.LENGTH_LONG).show();
            } else valid = true;

            return valid;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
        }

        /**
         * A date dialog used for both date fields. A "datePickerFrom" tag selects the from-date
         * fields; any other tag selects the to-date fields.
         */
        public static class DatePickerFragment extends DialogFragment
                implements DatePickerDialog.OnDateSetListener {

            @Override
            public Dialog onCreateDialog(Bundle savedInstanceState) {
                // Use the current date as the default date in the picker
                final Calendar c = Calendar.getInstance();
                // Calendar.MONTH is zero-based, which matches what DatePickerDialog expects.
                int year = c.get(Calendar.YEAR);
                int month = c.get(Calendar.MONTH);
                int day = c.get(Calendar.DAY_OF_MONTH);

                // Create a new instance of DatePickerDialog and return it
                DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), this, year, month, day);

                // Date limits are only available on Honeycomb or newer
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                    datePickerCheckApi(datePickerDialog);
                }
                return datePickerDialog;
            }

            // this has to be wrapped out to avoid requiring minSDK of 11
            @TargetApi(android.os.Build.VERSION_CODES.HONEYCOMB)
            public void datePickerCheckApi(DatePickerDialog datePickerDialog) {
                //identifying which date picker is it and getting date restriction
                if (getTag().equals("datePickerFrom")) {
                    // Bounds use the millisecond time of the date picked in the other dialog.
                    // Nothing is set when that date is still null.
                    if (mDateToD != null) {
                        datePickerDialog.getDatePicker().setMaxDate(mDateToD.getTime());
                    }
                } else {
                    if (mDateFromD != null) {
                        datePickerDialog.getDatePicker().setMinDate(mDateFromD.getTime());
                    }
                }
            }

            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                // Zero-padded month and day for the yyyy-MM-dd text
                String m = Integer.toString(month + 1);
                // The picker reports a zero-based month, so 1 is added before formatting.
                String d = Integer.toString(day);

                // Pads to two digits: month 2 and day 5 become "03" and "05", giving text like
                // "year-03-05".
                if (month + 1 < 10)
                    m = "0" + m;
                if (day < 10)
                    d = "0" + d;

                //identifying which date picker is it and storing the chosen date
                if (getTag().equals("datePickerFrom")) {
                    // clear() zeroes every field, including the time, so the stored Date is
                    // midnight of the picked day in the default time zone. That Date serves as the
                    // other picker's min or max bound.
                    Calendar calendar = Calendar.getInstance();
                    calendar.clear();
                    calendar.set(Calendar.MONTH, month);
                    calendar.set(Calendar.YEAR, year);
                    calendar.set(Calendar.DAY_OF_MONTH, day);
                    mDateFromD = calendar.getTime();
                    mDateFrom.setText(Integer.toString(year) + "-" + m + "-" + d);
                } else {
                    // Any tag other than "datePickerFrom" writes the to-date fields.
                    Calendar calendar = Calendar.getInstance();
                    calendar.clear();
                    calendar.set(Calendar.MONTH, month);
                    calendar.set(Calendar.YEAR, year);
                    calendar.set(Calendar.DAY_OF_MONTH, day);
                    mDateToD = calendar.getTime();
                    mDateTo.setText(Integer.toString(year) + "-" + m + "-" + d);
                }

            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new HistoryFilterFragment());
        setupActionBar();
        getSupportActionBar().setTitle(R.string.title_activity_history_filter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Going back never calls setResult, unlike the confirm button, so the starting
            // activity gets RESULT_CANCELED and the stored filter is left unchanged.
            case android.R.id.home:
                // This ID represents the Home or Up button.
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Each constant pairs one status code with the comma-separated code list stored as the search
     * value. APPROVED and DELETED widen to several codes; each of the others searches only for
     * itself.
     */
    public enum STATUS {
        EMPTY("-", "-"),
        SUSPENDED("SUSPENDED", "SUSPENDED"),
        APPROVED("APPROVED", "APPROVED,EXECUTION,DONE"),
        READY_TO_DELIVERY("READY_TO_DELIVERY", "READY_TO_DELIVERY"),
        DELIVERED("DELIVERED", "DELIVERED"),
        DELETED("DELETED", "DELETED,STOPPED,INTERRUPTED"),
        ACCEPTED("ACCEPTED", "ACCEPTED"),
        NEW("NEW", "NEW");

        private final String status;
        private final String search;

        private STATUS(String v, String s) {
            status = v;
            search = s;
        }

        public final boolean equalsStatus(String otherStatus) {
            // Compares only the single status code, not the search list; a null argument gives
            // false.
            return otherStatus == null ? false : status.equals(otherStatus);
        }

        @Override
        public final String toString() {
            // Returns the single code, e.g. "APPROVED", never the search list.
            return status;
        }

        public final String searchValue() {
            return search;
        }

    }
}
