/*
 * Edits the order-history search filter that is kept in AppSettings. The activity only hosts
 * HistoryFilterFragment, which fills each field from the saved values and shows the groups cached
 * in GetServiceGroups as a spinner, or a text field when none are cached. Its first button trims
 * and saves every field back, then finishes with RESULT_OK, and its second blanks the fields and
 * the saved values. Dates come from DatePickerFragment as year-MM-dd text, and the picker reaches
 * the fragment only through static fields, which also hold the picked dates that bound the other
 * picker.
 */
package lv.lanribex.mobile.ui.orders;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lv.lanribex.mobile.R;
import lv.lanribex.mobile.models.data.ServiceGroup;
import lv.lanribex.mobile.storage.AppSettings;
import lv.lanribex.mobile.ui.core.BaseActivity;

public class HistoryFilterActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new HistoryFilterFragment());

        setupActionBar();
        getSupportActionBar().setTitle(R.string.order_filter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Up goes through onBackPressed, so leaving this way skips the save in the first
                // button's listener and the saved filter keeps its earlier values.
                onBackPressed();
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    public static class HistoryFilterFragment extends Fragment{
        TextView mOrderNumberView;
        TextView mUserView;
        TextView mClientIdView;
        /**
         * Static so the nested static DatePickerFragment, which holds no reference to this
         * fragment, can write the chosen date text; they point at the views of the most recently
         * created filter screen.
         */
        static EditText mDateFrom;
        static EditText mDateTo;
        /**
         * Picked dates used only as picker bounds; only onDateSet sets them, not the saved text,
         * so bounds apply only to dates chosen in a picker, and being static they outlive the
         * screen until the clear button nulls them.
         */
        static Date mDateFromD;
        static Date mDateToD;
        TextView mRelatedOrdersView;
        private Spinner mOrderStatusView;
        private EditText mOrderIndicator;
        TextView mServiceTitle;
        private TextView mTermView;
        private TextView mDescriptionView;
        private TextView mObjectIdView;

        Spinner mServiceTitleSpinner;

        private final Map<String, String> order_status = new HashMap<String, String>();

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View layout = inflater.inflate(R.layout.fragment_history_filter, null, false);
            return layout;
        }

        @Override
        public void onViewCreated(final View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            mOrderNumberView = (TextView) view.findViewById(R.id.order_number);
            // Each field starts from the saved filter, so reopening the screen shows the filter
            // currently in force.
            mOrderNumberView.setText(AppSettings.getInstance().getHistoryEventId());

            mUserView = (TextView) view.findViewById(R.id.person_number);
            mUserView.setText(AppSettings.getInstance().getHistoryUser());

            mClientIdView = (TextView) view.findViewById(R.id.indicator_number);
            mClientIdView.setText(AppSettings.getInstance().getHistoryClientId());

            mDateFrom = (EditText) view.findViewById(R.id.date_from);
            mDateFrom.setText(AppSettings.getInstance().getHistoryDateFrom());

            mDateTo = (EditText) view.findViewById(R.id.date_to);
            mDateTo.setText(AppSettings.getInstance().getHistoryDateTo());

            mRelatedOrdersView = (TextView) view.findViewById(R.id.related_order_text);
            mRelatedOrdersView.setText(AppSettings.getInstance().getHistoryRelatedOrders());

            mServiceTitle = (EditText) view.findViewById(R.id.order_text);
            mServiceTitleSpinner = (Spinner) view.findViewById(R.id.order_text_spinner);

            // Offer a spinner of known service groups, otherwise a free-text field
            if (GetServiceGroups.getInstance().getGroups() != null && GetServiceGroups.getInstance().getGroups().size() > 0){
                mServiceTitle.setVisibility(View.GONE);
                mServiceTitleSpinner.setVisibility(View.VISIBLE);
                List<String> groups = new ArrayList<String>();
                for (ServiceGroup serviceGroup:GetServiceGroups.getInstance().getGroups()){
                    groups.add(serviceGroup.getName());
                }
                // All is inserted at position 0 after the names are added, so spinner position p
                // maps to group p - 1; with groups A and B the items are All, A, B, and choosing B
                // at position 2 means group index 1.
                groups.add(0, getString(R.string.all));
                ArrayAdapter<String> groupAdapter = new ArrayAdapter<String>(getActivity(), R.layout.custom_spinner_item, groups);
                mServiceTitleSpinner.setAdapter(groupAdapter);
                // Selects the group whose id equals the saved value, shifted by one for the All
                // entry; when none matches, as for the saved -1, the spinner stays at position 0,
                // All.
                for (int i = 0; i < GetServiceGroups.getInstance().getGroups().size(); i++) {
                    if (GetServiceGroups.getInstance().getGroups().get(i).getId() == AppSettings.getInstance().getHistoryServiceName())
                        mServiceTitleSpinner.setSelection(i + 1);
                }
            } else {
                // Without cached groups the saved id is shown as text, so the no-group value shows
                // as -1; the save button does not read this field and stores -1 while the spinner
                // is hidden.
                mServiceTitle.setText(String.valueOf(AppSettings.getInstance().getHistoryServiceName()));
                mServiceTitle.setVisibility(View.VISIBLE);
                mServiceTitleSpinner.setVisibility(View.GONE);
            }

            // Both icons open the same dialog class; its tag, datePickerFrom or datePickerTo,
            // decides which field it fills and which bound it applies, so these strings must match
            // those checked in DatePickerFragment.
            view.findViewById(R.id.date_from_icon).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogFragment newFragment = new DatePickerFragment();
                    newFragment.show(getActivity().getSupportFragmentManager(), "datePickerFrom");
                }
            });
            view.findViewById(R.id.date_to_icon).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogFragment newFragment = new DatePickerFragment();
                    newFragment.show(getActivity().getSupportFragmentManager(), "datePickerTo");
                }
            });

            mOrderIndicator = (EditText) view.findViewById(R.id.order_indicator);
            mTermView = (TextView) view.findViewById(R.id.party_role);
            mDescriptionView = (TextView) view.findViewById(R.id.customer_email);
            mObjectIdView = (TextView) view.findViewById(R.id.order_item_count);

            view.findViewById(android.R.id.button1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Text values are trimmed before saving, so a field of only spaces saves as
                    // empty, which MyHistoryFragment treats as that filter being off.
                    AppSettings.getInstance().setHistoryEventId(mOrderNumberView.getText().toString().trim());
                    AppSettings.getInstance().setHistoryUser(mUserView.getText().toString().trim());
                    AppSettings.getInstance().setHistoryClienId(mClientIdView.getText().toString().trim());
                    AppSettings.getInstance().setHistoryDateFrom(mDateFrom.getText().toString().trim());
                    AppSettings.getInstance().setHistoryDateTo(mDateTo.getText().toString().trim());
                    AppSettings.getInstance().setHistoryRelatedOrders(mRelatedOrdersView.getText().toString().trim());
                    // The service filter is saved as a group id, or as -1 when the spinner is
                    // hidden, has no selection, shows All, or its position has no group in the
                    // cached list, which the catch turns into -1. All is recognised by comparing
                    // item text, so a group whose name equals that text also counts as All.
                    if (mServiceTitleSpinner.getVisibility() == View.VISIBLE){
                        if (mServiceTitleSpinner.getSelectedItem() != null){
                            if (mServiceTitleSpinner.getSelectedItem().equals(getString(R.string.all))){
                                AppSettings.getInstance().setHistoryServiceName(-1);
                            } else {
                                // Position 0 is the "all" entry, so groups are shifted by one
                                int position = mServiceTitleSpinner.getSelectedItemPosition();
                                try {
                                    AppSettings.getInstance().setHistoryServiceName(GetServiceGroups.getInstance().getGroups().get(position - 1).getId());
                                } catch (Exception e){
                                    AppSettings.getInstance().setHistoryServiceName(-1);
                                }
                            }
                        } else {
                            AppSettings.getInstance().setHistoryServiceName(-1);
                        }
                    } else {
                        AppSettings.getInstance().setHistoryServiceName(-1);
                    }

                    // Only this button returns RESULT_OK with a result extra of Ok, and only after
                    // every value is saved.
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("result", "Ok");
                    getActivity().setResult(Activity.RESULT_OK, returnIntent);
                    getActivity().finish();
                }
            });

            // Clears the fields and their saved values at once without closing the screen; nulling
            // the static dates also removes the picker bounds, and spinner position 0 is All.
            view.findViewById(android.R.id.button2).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOrderNumberView.setText("");
                    AppSettings.getInstance().setHistoryEventId("");
                    mClientIdView.setText("");
                    AppSettings.getInstance().setHistoryClienId("");
                    mServiceTitle.setText("");
                    mServiceTitleSpinner.setSelection(0);
                    AppSettings.getInstance().setHistoryServiceName(-1);
                    mUserView.setText("");
                    AppSettings.getInstance().setHistoryUser("");
                    mUserView.setText("");
                    AppSettings.getInstance().setHistoryClienId("");
                    mDateFrom.setText("");
                    mDateFromD = null;
                    AppSettings.getInstance().setHistoryDateFrom("");
                    mDateTo.setText("");
                    mDateToD = null;
                    AppSettings.getInstance().setHistoryDateTo("");
                    mRelatedOrdersView.setText("");
                    AppSettings.getInstance().setHistoryRelatedOrders("");
                }
            });
        }

        /**
         * Returns true only when the order number has exactly 6 characters and the indicator is
         * empty or has 11, 14 or 17 characters; otherwise, or when order number, both dates and
         * indicator are empty and the status reads All, it shows a toast and returns false. For
         * example, order number 123456 with a 12-character indicator gives the indicator_error
         * toast and false.
         */
        private boolean valid(){
            boolean result = false;
            if (mOrderNumberView.getText().toString().equals("") && mDateFrom.getText().toString().equals("")
                    && mDateTo.getText().toString().equals("") && mOrderIndicator.getText().toString().equals("")
                    && mOrderStatusView.getSelectedItem().toString().equals(getString(R.string.all))){
                Toast.makeText(getActivity(), R.string.empty_order_text, Toast.LENGTH_LONG).show();
            } else {
                // Any other filter still fails here unless the order number has exactly 6
                // characters, so a date range alone gives the invalid_order toast.
                if (mOrderNumberView.getText().length() == 6){
                    if (mOrderIndicator.getText().length() > 0){
                        if (mOrderIndicator.getText().length() == 11 || mOrderIndicator.getText().length() == 14 || mOrderIndicator.getText().length() == 17) {
                            result = true;
                        } else {
                            Toast.makeText(getActivity(), R.string.indicator_error, Toast.LENGTH_LONG).show();
                        }

                    } else {
                        result = true;
                    }
                } else {
                    Toast.makeText(getActivity(), R.string.invalid_order, Toast.LENGTH_LONG).show();
                }
            }
            return result;
        }

        /**
         * Public static, as the fragment manager needs in order to recreate it; it reaches the
         * filter screen only through the outer class's static fields.
         */
        public static class DatePickerFragment extends DialogFragment
                implements DatePickerDialog.OnDateSetListener {

            @Override
            public Dialog onCreateDialog(Bundle savedInstanceState) {
                // Use the current date as the default date in the picker
                final Calendar c = Calendar.getInstance();
                int year = c.get(Calendar.YEAR);
                int month = c.get(Calendar.MONTH);
                int day = c.get(Calendar.DAY_OF_MONTH);

                // Create a new instance of DatePickerDialog and return it
                DatePickerDialog dialog = new DatePickerDialog(getActivity(), this, year, month, day);

                // getDatePicker and its min and max dates need API 11, so older devices get the
                // dialog with no bounds.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                    datePickerCheckApi(dialog);

                return dialog;
            }

            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            public void datePickerCheckApi(DatePickerDialog dialog) {
                // The From picker is capped at the picked To date and the To picker starts no
                // earlier than the picked From date, so picked ranges cannot be inverted; text
                // loaded from settings or typed into the fields is not checked here.
                if (getTag().equals("datePickerFrom")) {
                    if (mDateToD != null)
                        dialog.getDatePicker().setMaxDate(mDateToD.getTime());
                } else {
                    if (mDateFromD != null)
                        dialog.getDatePicker().setMinDate(mDateFromD.getTime());
                }
            }

            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {

                // DatePicker months are 0-based, hence the +1, and single digits get a leading
                // zero so the text reads year-MM-dd; for example month 2 and day 5 give 03 and 05.
                String n_m = Integer.toString(month + 1);
                String n_d = Integer.toString(day);

                if (month + 1 < 10) {
                    n_m = "0" + n_m;
                }
                if (day < 10) {
                    n_d = "0" + n_d;
                }
                if (getTag().equals("datePickerFrom")) {
                    // clear() zeroes every field including the time, so the stored Date is
                    // midnight of the chosen day in the default time zone; Calendar takes the same
                    // 0-based month as the picker, so there is no +1 here.
                    Calendar cal = Calendar.getInstance();
                    cal.clear();
                    cal.set(Calendar.MONTH, month);
                    cal.set(Calendar.YEAR, year);
                    cal.set(Calendar.DAY_OF_MONTH, day);
                    mDateFromD = cal.getTime();

                    mDateFrom.setText(Integer.toString(year) + "-" + n_m + "-" + n_d);
                } else {
                    Calendar cal = Calendar.getInstance();
                    cal.clear();
                    cal.set(Calendar.MONTH, month);
                    cal.set(Calendar.YEAR, year);
                    cal.set(Calendar.DAY_OF_MONTH, day);
                    mDateToD = cal.getTime();
                    mDateTo.setText(Integer.toString(year) + "-" + n_m + "-" + n_d);
                }
            }
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
        }
    }
}
